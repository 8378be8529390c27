package com.lb.library;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log output of the app, written to android.util.Log only while DEBUG is on.
 */
public class Logger {

    public static boolean DEBUG = false;

    private static final String TAG = "Logger";
    private static final ThreadLocal<Long> START_TIME = new ThreadLocal<>();

    public static void debug(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, Throwable e) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(e), e);
        }
    }

    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void start() {
        START_TIME.set(System.currentTimeMillis());
    }

    public static void end(String tag) {
        Long start = START_TIME.get();
        if (DEBUG && start != null) {
            Log.i(tag, "time: " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
