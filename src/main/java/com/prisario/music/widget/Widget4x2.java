/*
 * Home-screen widget provider that draws the current track. onReceive puts the IDs of all this
 * provider's instances into each update broadcast. onUpdate gets the current MediaItem from
 * AudioController and loads its art via AlbumArtLoader into a WidgetImageTarget that wraps a
 * WidgetBinder4x2 for those IDs.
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

import app.widget.binder.WidgetBinder4x2;
import app.widget.binder.WidgetImageTarget;

public class Widget4x2 extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            // The superclass skips onUpdate when EXTRA_APPWIDGET_IDS is missing or empty. Setting
            // it to every placed instance makes a generic update broadcast refresh all of them.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, m.getAppWidgetIds(new ComponentName(context, Widget4x2.class)));
        }
        super.onReceive(context, intent);
    }

    /**
     * 每次窗口更新
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Logger.DEBUG) {
            Log.e("Widget4x2", "onUpdate");
        }

        MediaItem item = AudioController.getInstance().getCurrentItem();
        AlbumArtLoader.loadBitmapInto(context, item, new WidgetImageTarget(new WidgetBinder4x2(context,appWidgetIds), item));
    }
}
