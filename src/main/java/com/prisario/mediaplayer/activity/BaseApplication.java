/*
 * Application entry that records its single instance, sets up ApplicationHolder with a
 * playback-state listener and installs a language provider backed by player preferences. exit
 * finishes each tracked activity and then releases the holder, stops playback and releases the
 * listener hub.
 */
package com.prisario.mediaplayer.activity;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Process;

import com.prisario.mediaplayer.player.module.PlaybackStateListener;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ApplicationHolder;

import app.locale.LanguageHelper;
import app.overlay.PlayerPrefs;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * True while one of the app's screens exists.
     */
    public static boolean isReady() {
        // False before onCreate has run or while the holder reports no top activity.
        return instance != null && ApplicationHolder.getInstance().getTopActivity() != null;
    }

    /**
     * Closes every open screen and releases the player and the libraries.
     */
    public void exit() {
        for (Activity activity : ApplicationHolder.getInstance().getActivities()) {
            activity.finish();
        }
        releaseResources();
    }

    public void releaseResources() {
        ApplicationHolder.getInstance().release();
        AudioController.getInstance().stopPlayback();
        PlayerListenerHub.getInstance().release();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
       // With no resources the process is killed at once and none of the setup below runs.
       if (getResources() == null) {
            Process.killProcess(Process.myPid());
            return;
        }
        ApplicationHolder.getInstance().init(this);
        ApplicationHolder.getInstance().addListener(new PlaybackStateListener());
        ApplicationHolder.getInstance().initialize();
        // The screens use English while the "Use English" switch of the settings is on.
        LanguageHelper.setEnglishProvider(new LanguageHelper.EnglishProvider() {
            @Override
            public boolean isEnglish() {
                // Read on each call, so flipping the switch takes effect without installing a new
                // provider.
                return PlayerPrefs.getInstance().isLanguageSwitchOn();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes each configuration change on to LanguageHelper.
        LanguageHelper.onApplicationConfigurationChanged(this, newConfig);
    }
}
