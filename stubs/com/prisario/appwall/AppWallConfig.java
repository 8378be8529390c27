package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app wall's config: there is no app wall, so it counts no apps and opens nothing.
 */
public class AppWallConfig {

    public void setDebug(boolean debug) {
    }

    public static String getTitleNum(Context context) {
        return "0";
    }

    public static void IntentActivity(Activity activity) {
    }
}
