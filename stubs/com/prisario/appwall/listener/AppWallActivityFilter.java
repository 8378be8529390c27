package com.prisario.appwall.listener;

import android.app.Activity;

/**
 * Stand-in for the app wall's activity filter: says on which activities the app wall may appear.
 */
public abstract class AppWallActivityFilter implements AppWallListener {

    public abstract boolean accept(Activity activity);
}
