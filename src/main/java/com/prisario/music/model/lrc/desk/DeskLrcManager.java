/*
 * Keeps one app-wide desktop lyrics state and decides whether the floating lyrics window is on
 * screen. The window is shown only while the user setting is on and showing is allowed for the
 * current playback, and hidden as soon as either is false. Enable and lock changes are saved to
 * preferences, passed to registered listeners, and followed by a notification refresh when the
 * play service is running.
 */
package com.prisario.music.model.lrc.desk;

import android.content.res.Configuration;

import app.overlay.MusicPreferences;
import app.lyric.desk.preset.DeskLrcController;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.lb.library.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

public class DeskLrcManager {
    public interface DeskLrcListener {
        void onLockChanged(boolean locked);

        void onVisibilityChanged(boolean enabled);
    }

    private static DeskLrcManager instance;
    /**
     * Starts from the saved preference; showAllowed starts false, so nothing appears until
     * updateHideState allows it.
     */
    private boolean enabled;
    private final List<DeskLrcListener> listeners = new ArrayList<>();
    private final DeskLrcController deskLrcWindow = new DeskLrcController();
    private boolean showAllowed;

    private DeskLrcManager() {
        enabled = MusicPreferences.getInstance().isShowDesktopLyrics();
    }

    private void updateWindow() {
        // Both conditions are needed to show; show and hide are skipped when the window is already
        // in the wanted state.
        if (enabled && showAllowed) {
            if (!deskLrcWindow.isShowing()) {
                deskLrcWindow.show(ApplicationHolder.getInstance().getContext());
            }
        } else if (deskLrcWindow.isShowing()) {
            deskLrcWindow.hide();
        }
    }

    public static DeskLrcManager getInstance() {
        if (instance == null) {
            synchronized (DeskLrcManager.class) {
                if (instance == null) {
                    // Checked again inside the lock, so two threads racing here still create one
                    // instance.
                    instance = new DeskLrcManager();
                }
            }
        }
        return instance;
    }

    private void notifyLockChanged(boolean locked) {
        for (DeskLrcListener listener : listeners) {
            if (listener != null) {
                listener.onLockChanged(locked);
            }
        }
    }

    private void notifyVisibilityChanged(boolean enabled) {
        for (DeskLrcListener listener : listeners) {
            if (listener != null) {
                listener.onVisibilityChanged(enabled);
            }
        }
    }

    public void addListener(DeskLrcListener listener) {
        // Duplicate listeners are ignored, so each one is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (deskLrcWindow.isShowing()) {
            deskLrcWindow.onConfigurationChanged(newConfig);
        }
    }

    public void removeListener(DeskLrcListener listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateWindow();
        notifyVisibilityChanged(enabled);
        MusicPreferences.getInstance().setShowDesktopLyrics(enabled);
        // The play service notification is rebuilt so it reflects the new setting.
        if (MusicPlayService.isRunning())
            MusicPlayService.doAction(ApplicationHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
    }

    public void updateHideState(boolean hide) {
        MediaItem current = AudioController.getInstance().getCurrentItem();
        // Showing is allowed only when hide is true and the current item is not a video: hide true
        // with a video playing gives false and the window is hidden.
        this.showAllowed = !(current != null && current.isVideo()) && hide;
        updateWindow();
    }

    public void setLocked(boolean locked) {
        // The window is updated only while it is showing, but listeners and the saved preference
        // change either way.
        if (deskLrcWindow.isShowing()) {
            deskLrcWindow.setLocked(locked, true);
            // Locking also hides the window's controls; unlocking leaves them as they are.
            if (locked) deskLrcWindow.setControlsVisible(false);
        }
        notifyLockChanged(locked);
        MusicPreferences.getInstance().setDeskLrcLock(locked);
        if (MusicPlayService.isRunning())
            MusicPlayService.doAction(ApplicationHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
    }

    public void toggle() {
        // Flips the saved lock state, not any state held by the window.
        setLocked(!MusicPreferences.getInstance().isDeskLrcLock());
    }
}
