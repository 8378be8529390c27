/*
 * A static-only helper whose private constructor prevents instances. It themes from the window's
 * decor view, the root of every view in that window.
 */
package com.prisario.music.activity.base;

import android.app.Activity;

import app.theme.ThemeManager2;

/**
 * Applies the current theme to a whole activity window.
 */
public class ActivityThemeHelper {

    private ActivityThemeHelper() {
    }

    public static void applyActivityTheme(Activity activity) {
        ThemeManager2.getInstance().applyTheme(activity.getWindow().getDecorView());
    }
}
