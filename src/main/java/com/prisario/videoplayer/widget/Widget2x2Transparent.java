/*
 * Provides a 2x2 home-screen player widget. A preference flag records whether any instance is
 * placed: onEnabled sets it, onDisabled clears it, and the static update does nothing while it is
 * false. update builds a fresh RemoteViews with click handlers for play/pause, previous, next and
 * opening the player screen. When a track is given, it also fills in the title, the album art and
 * the play button icon, then pushes the result. onUpdate hands the refresh to the music service
 * once the app has started, and otherwise draws the widget with no track.
 */
package com.prisario.videoplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.prisario.videoplayer.activity.MusicPlayActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.widgetUtil;
import com.lb.library.Logger;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import video.player.mediaplayer.hdvideoplayer.R;

public class Widget2x2Transparent extends AppWidgetProvider {

    private static final String tag = "Widget2x2Transparent";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        MyApplication.mPreference.setWidget2x2Value(false);
        super.onDisabled(context);
    }

    /**
     * With a null music only the click handlers are set, so the title, the art and the play icon
     * fall back to the layout's own values. isPlaying is read only when music is non-null.
     */
    public static void update(Context context, Music music, boolean isPlaying) {
        if (MyApplication.mPreference.getWidget2x2Value()) {
            // 取AppWidgetManager对象
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            PendingIntent pending = null;
            ComponentName componentname = new ComponentName(context, Widget2x2Transparent.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentname);
            // updateAppWidget replaces the whole view, so every handler and text must be set again
            // on each call.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);

            // setOnclick
            pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_play_pause"), PendingIntent.FLAG_UPDATE_CURRENT);
            // Each service intent gets a time-based request code and its own action string, which
            // keeps play/pause, previous and next as separate pending intents.
            rv.setOnClickPendingIntent(R.id.btnPlay, pending);
            pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_previous"), PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btnPrevious, pending);
            pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_next"), PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btnNext, pending);

            pending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, MusicPlayActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping the widget body opens MusicPlayActivity.
            rv.setOnClickPendingIntent(R.id.widget_four_white_layout, pending);

            if (music != null) {
                rv.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());

                ImageInfo imageInfo = new ImageInfo();
                // Album art is requested as a 360x360 image, keyed by the album id turned into
                // text, with music_default_music as the fallback image.
                int imageSize = 360;
                imageInfo.width = imageSize;
                imageInfo.height = imageSize;
                imageInfo.path = music.getAlbumId() + "";
                imageInfo.type = 1;
                imageInfo.isAdjustSource = false;
                imageInfo.defaultImageId = R.drawable.music_default_music;

                // The bitmap is returned directly by this call, so loading finishes before the
                // views are pushed.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageInfo);
                rv.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);

                rv.setImageViewResource(R.id.btnPlay, isPlaying ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
            }
            // If no ids are found, the views are still pushed by component name rather than
            // dropped.
            if (appWidgetIds != null && appWidgetIds.length != 0) {
                Logger.i(tag, "appWidgetIds不为空");
                appWidgetManager.updateAppWidget(appWidgetIds, rv);
            } else {
                Logger.i(tag, "appWidgetIds为空");
                appWidgetManager.updateAppWidget(new ComponentName(context, Widget2x2Transparent.class), rv);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // The system calls onEnabled for the first placed instance and onDisabled after the last
        // is removed, so the flag tracks whether any instance exists.
        MyApplication.mPreference.setWidget2x2Value(true);
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.i(tag, "onUpdate");
        // Before the app has started there is no track to show, so the widget is drawn with
        // buttons only.
        if (MyApplication.hasStarted) {
            MusicPlayService.doServiceOpration(context, "opraton_action_update_widget", 0);
        } else {
            update(context, null, false);
        }
    }

}
