package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent: nothing is recorded or sent.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
