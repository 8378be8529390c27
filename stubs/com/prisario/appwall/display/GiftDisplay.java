package com.prisario.appwall.display;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

/**
 * Stand-in for the app wall's gift display: no gift is shown, so what was to follow runs at once.
 */
public class GiftDisplay {

    public static void open(Activity activity, GiftEntity gift, Runnable next) {
        if (next != null) {
            next.run();
        }
    }
}
