package com.prisario.mediaplayer.activity;

import android.app.Application;
import android.os.Process;

import com.prisario.mediaplayer.player.module.LibraryCallback;
import com.prisario.mediaplayer.player.module.PlayerStateStore;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.lb.library.AppManager;
import com.lb.library.startup.LibraryInitializer;

public class BaseApplication extends Application {

    public void releaseResources() {
        AppManager.getInstance().release();
        MediaPlayerManager.getInstance().release();
        PlayerStateStore.getInstance().release();
    }

    @Override
    public void onCreate() {
        super.onCreate();
       // With no resources the process cannot work, so it is killed before any library is started.
       if (getResources() == null) {
            Process.killProcess(Process.myPid());
            return;
        }
        // AppManager is initialised before the callback is registered and before the library
        // initializer runs.
        AppManager.getInstance().init(this);
        AppManager.getInstance().registerCallback(new LibraryCallback());
        LibraryInitializer.initialize();
    }
}
