/*
 * Runs the sleep timer on the main handler: startTimer sets an end time and posts a ticker that,
 * once a second, tells listeners the state and the milliseconds left until the time is up. At that
 * point onTimeUp either hands over to the controller's track-end sleep or runs the sleep action at
 * once. timerMinutes and endTime hold the countdown, with endTime 0 meaning no countdown. The
 * wait-for-track-end state lives in AudioController, which is why getSleepState asks it first.
 */
package com.prisario.mediaplayer.player.module;

import android.content.Context;

import com.lb.library.MainHandler;

import java.util.ArrayList;
import java.util.List;

import app.overlay.MusicPreferences;

/**
 * The sleep timer. State 0 counts down, state 1 waits for the current track to end, state 2 is
 * off. When the time is up playback stops or the player exits, as the sleep action says; with
 * "after the track" set, the current track is finished first.
 */
public class PlayerListenerHub {

    public static final int STATE_COUNTING = 0;
    public static final int STATE_TRACK_END = 1;
    public static final int STATE_OFF = 2;

    private static PlayerListenerHub instance;

    private final List<PlayerStateListener> listeners = new ArrayList<>();
    private int timerMinutes;
    private long endTime;

    /**
     * Reschedules itself each second while time remains; the run that finds 0 left stops the chain
     * by not posting again.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (getSleepRemaining() <= 0) {
                onTimeUp();
            } else {
                notifyListeners();
                MainHandler.getInstance().postDelayed(this, 1000);
            }
        }
    };

    public static synchronized PlayerListenerHub getInstance() {
        if (instance == null) {
            instance = new PlayerListenerHub();
        }
        return instance;
    }

    public void addListener(PlayerStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts counting the given minutes from now; 0 or less turns the timer off.
     */
    public void startTimer(Context context, int minutes) {
        // Drops any ticker already queued, so starting again never leaves two tickers running.
        MainHandler.getInstance().removeCallbacks(ticker);
        timerMinutes = Math.max(0, minutes);
        // Multiplies as a long so large minute counts do not overflow an int; for 30 minutes the
        // end is now plus 1,800,000 ms.
        endTime = timerMinutes > 0 ? System.currentTimeMillis() + timerMinutes * 60000L : 0;
        if (endTime > 0) {
            MainHandler.getInstance().postDelayed(ticker, 1000);
        }
        notifyListeners();
    }

    public void setSleepAtTrackEnd() {
        // Clears any countdown first, so the two timer modes are never on at once.
        release();
        AudioController.getInstance().enableSleepTimer();
        notifyListeners();
    }

    public int getTimerMinutes() {
        return endTime > 0 ? timerMinutes : 0;
    }

    public int getSleepState() {
        if (AudioController.getInstance().isSleepTimerOn()) {
            return STATE_TRACK_END;
        }
        return endTime > 0 ? STATE_COUNTING : STATE_OFF;
    }

    public long getSleepRemaining() {
        return endTime > 0 ? Math.max(0, endTime - System.currentTimeMillis()) : 0;
    }

    public void notifyListeners() {
        int state = getSleepState();
        long remaining = getSleepRemaining();
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        for (PlayerStateListener listener : new ArrayList<>(listeners)) {
            listener.onSleepStateChanged(state, remaining);
        }
    }

    public void notifySleepCanceled() {
        notifyListeners();
    }

    /**
     * The track the timer waited for has ended: the sleep action runs now.
     */
    public void notifySleepFired() {
        runSleepAction();
        notifyListeners();
    }

    public void release() {
        MainHandler.getInstance().removeCallbacks(ticker);
        timerMinutes = 0;
        endTime = 0;
    }

    private void onTimeUp() {
        release();
        // With the delay preference set and music playing, the current track is allowed to finish;
        // otherwise, or when nothing plays, the action runs now.
        if (MusicPreferences.getInstance().isSleepDelayed() && AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().enableSleepTimer();
        } else {
            runSleepAction();
        }
        notifyListeners();
    }

    private void runSleepAction() {
        if (MusicPreferences.getInstance().getSleepAction() == 0) {
            AudioController.getInstance().pausePlayback();
        } else {
            AudioController.getInstance().exitApp();
        }
    }

    public interface PlayerStateListener {

        void onSleepStateChanged(int state, long remaining);
    }
}
