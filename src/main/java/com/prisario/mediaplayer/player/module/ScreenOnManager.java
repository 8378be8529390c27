/*
 * Keeps an ACTION_SCREEN_ON receiver registered while the lock-screen preference is on. When the
 * screen turns on and the current player type is 4, it refreshes the playback notification if
 * SdkUtil asks for it and the service runs, then opens LockScreenActivity if lock screen is
 * enabled. init re-reads the preference, rebuilds the registration and dispatches a Token event
 * through AudioController.
 */
package com.prisario.mediaplayer.player.module;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.LockScreenActivity;
import com.lb.library.ApplicationHolder;
import com.lb.library.SdkUtil;

import app.overlay.MusicPreferences;
import app.equalizer.model.Token;

/**
 * 屏幕点亮监听器
 */
public class ScreenOnManager {
    private static ScreenOnManager instance;
    private boolean lockScreenEnabled = false;//是否启用锁屏

    private ScreenOnReceiver screenReceiver;

    public static ScreenOnManager getInstance() {
        if (instance == null) {
            synchronized (ScreenOnManager.class) {
                if (instance == null) {
                    instance = new ScreenOnManager();
                }
            }
        }
        return instance;
    }

    //初始化数据
    public void init() {
        setLockScreenEnabled(MusicPreferences.getInstance().isLockScreen());
        Application app = ApplicationHolder.getInstance().getApplication();
        if (app != null) {
            // Unregistering first makes init a full refresh: when the preference is now off, the
            // receiver is removed and not added back.
            unregisterScreenReceiver(app);
            registerScreenReceiver(app);
        }
        AudioController.getInstance().dispatchEvent(new Token());
    }

    /**
     * 注册屏幕监听器
     */
    public void registerScreenReceiver(Context context) {
        // Registration reads the preference directly, while onReceive reads the cached
        // lockScreenEnabled, so the two can differ after setLockScreenEnabled.
        if (!MusicPreferences.getInstance().isLockScreen()) return;
        if (screenReceiver == null) {
            //注册屏幕接收器
            screenReceiver = new ScreenOnReceiver();
            IntentFilter screenIntent = new IntentFilter();
            screenIntent.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, screenIntent);
        }
    }

    public void setLockScreenEnabled(boolean lockScreenEnabled) {
        this.lockScreenEnabled = lockScreenEnabled;
    }

    /**
     * 反注册屏幕监听器
     */
    public void unregisterScreenReceiver(Context context) {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * 屏幕点亮处理器
     */
    private final class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            Application application = ApplicationHolder.getInstance().getApplication();
            if (application == null) return;
            int type = AudioController.getInstance().getPlaybackStatus().getPlayerType();
            // Screen-on broadcasts are ignored entirely unless the current player type is 4.
            if (type != 4) return;
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // The notification refresh is checked before the lock-screen flag, so it happens
                // even when lockScreenEnabled is false.
                if (SdkUtil.needsRefresh() && MusicPlayService.isRunning()) {
                    //更新通知
                    MusicPlayService.doAction(application, "ACTION_UPDATE_NOTIFICATION");
                }
                if (!lockScreenEnabled) return;
                LockScreenActivity.start(context);
            }
        }
    }
}
