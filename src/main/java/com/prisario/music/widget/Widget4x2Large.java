/*
 * Home-screen widget provider that draws the current track. On an update broadcast, onReceive
 * fills in the IDs of every instance of this provider. onUpdate takes the current MediaItem from
 * AudioController and has AlbumArtLoader load its art into a WidgetImageTarget around a
 * WidgetBinder4x2Large for those IDs.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.image.palette.AlbumArtLoader;
import com.lb.library.Logger;

import app.widget.binder.WidgetBinder4x2Large;
import app.widget.binder.WidgetImageTarget;

public class Widget4x2Large extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            // AppWidgetProvider forwards to onUpdate only when EXTRA_APPWIDGET_IDS is a non-empty
            // array. Replacing it with all placed IDs lets a broadcast that names no widget still
            // refresh each instance.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, m.getAppWidgetIds(new ComponentName(context, Widget4x2Large.class)));
        }
        super.onReceive(context, intent);
    }

    /**
     * 每次窗口更新
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Logger.DEBUG) {
            Log.e("Widget4x2 large", "onUpdate");
        }

        MediaItem item = AudioController.getInstance().getCurrentItem();
        AlbumArtLoader.loadBitmapInto(context, item, new WidgetImageTarget(new WidgetBinder4x2Large(context,appWidgetIds), item));
    }
}
