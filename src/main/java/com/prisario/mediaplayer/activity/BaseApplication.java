package com.prisario.mediaplayer.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.prisario.mediaplayer.player.module.PlaybackStateListener;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * True while one of the app's screens exists.
     */
    public static boolean isReady() {
        return instance != null && !instance.activities.isEmpty();
    }

    /**
     * Closes every open screen and releases the player and the libraries.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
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
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
       // With no resources the process cannot work, so it is killed before any library is started.
       if (getResources() == null) {
            Process.killProcess(Process.myPid());
            return;
        }
        // AppManager is initialised before the callback is registered and before the library
        // initializer runs.
        ApplicationHolder.getInstance().init(this);
        ApplicationHolder.getInstance().addListener(new PlaybackStateListener());
        ApplicationHolder.getInstance().initialize();
    }
}
