/*
 * Filters close-system-dialogs broadcasts by their reason extra and posts a Marker on the shared
 * EventBus only for the home and recent-apps reasons.
 */
package com.prisario.mediaplayer.model.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.equalizer.model.Marker;
import app.event.EventBus;

/**
 * Hears the system dialogs closing when the user presses Home or opens the recent apps, and posts
 * a Marker so the video player applies its background-play setting.
 */
public class HomeReceiver extends BroadcastReceiver {

    private static final String KEY_REASON = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(KEY_REASON);
        // Any other reason, or a missing extra, posts nothing.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            EventBus.getInstance().post(new Marker());
        }
    }
}
