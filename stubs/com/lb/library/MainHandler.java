package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper.
 */
public class MainHandler extends Handler {

    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }
}
