package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's configuration: analytics are never started.
 */
public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
