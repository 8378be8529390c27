/*
 * Home-screen widget provider that draws the current track. On an update broadcast, onReceive
 * fills in the IDs of every instance of this provider. onUpdate takes the current MediaItem from
 * AudioController and has AlbumArtLoader load its art into a WidgetImageTarget that wraps a
 * WidgetBinder4x4 for those IDs.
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

import app.widget.binder.WidgetBinder4x4;
import app.widget.binder.WidgetImageTarget;

/**
 * 实现widget
 */
public class Widget2x2 extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            // AppWidgetProvider only calls onUpdate when EXTRA_APPWIDGET_IDS is present and
            // non-empty. Putting all placed IDs here makes a bare update broadcast refresh every
            // instance.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, m.getAppWidgetIds(new ComponentName(context, Widget2x2.class)));
        }
        super.onReceive(context, intent);
    }

    /**
     * 每次窗口更新
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Logger.DEBUG) {
            Log.e("Widget4x4", "onUpdate");
        }

        MediaItem item = AudioController.getInstance().getCurrentItem();
        AlbumArtLoader.loadBitmapInto(context, item, new WidgetImageTarget(new WidgetBinder4x4(context,appWidgetIds), item));
    }
}
