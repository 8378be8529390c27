/*
 * Home-screen widget provider that shows the current track in its list layout. onReceive adds the
 * IDs of every instance of this provider to update broadcasts. onUpdate gets the current MediaItem
 * from AudioController and loads its art through AlbumArtLoader into a WidgetImageTarget wrapping
 * a WidgetListBinder.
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

import app.widget.binder.WidgetImageTarget;
import app.widget.binder.WidgetListBinder;

public class WidgetList extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            // onUpdate is reached from the superclass only when this extra carries at least one
            // ID. Filling it with every placed instance makes a bare update broadcast refresh them
            // all.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, m.getAppWidgetIds(new ComponentName(context, WidgetList.class)));
        }
        super.onReceive(context, intent);
    }

    /**
     * 每次窗口更新
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Logger.DEBUG) {
            Log.e("WidgetList", "onUpdate");
        }

        MediaItem item = AudioController.getInstance().getCurrentItem();
        AlbumArtLoader.loadBitmapInto(context, item, new WidgetImageTarget(new WidgetListBinder(context,appWidgetIds), item));
    }
}
