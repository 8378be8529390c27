/*
 * Provides a transparent 4x1 home-screen player widget, using the widget_four_transparent layout.
 * Placement is tracked in its own preference flag, which onEnabled sets and onDisabled clears; the
 * static update returns early while the flag is false. Unlike a fallback by component name, update
 * builds and pushes views only when the manager reports at least one id for this provider.
 * onUpdate either asks the music service to refresh the widgets or draws a track-less state
 * directly.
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

public class Widget4x1Transparent extends AppWidgetProvider {

	private static final String tag = "Widget4x1Transparent";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	/**
	 * Callers pass the current track and play state. A null track leaves the title, art and play
	 * icon at the layout defaults.
	 */
	public static void update(Context context, Music music, boolean isPlaying) {
		if (MyApplication.mPreference.getWidget4x1Value()) {
			// 取AppWidgetManager对象
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			PendingIntent pending = null;
			ComponentName componentname = new ComponentName(context, Widget4x1Transparent.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentname);
			// With no placed instance nothing is built or pushed, which also skips loading the
			// album art.
			if (appWidgetIds != null && appWidgetIds.length != 0) {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_four_transparent);

				// setOnclick
				pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_play_pause"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Play/pause, previous and next each go to the service with a distinct action
				// string. The clock-based request code and FLAG_UPDATE_CURRENT govern reuse of the
				// pending intent.
				rv.setOnClickPendingIntent(R.id.btnPlay, pending);
				pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_previous"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.btnPrevious, pending);
				pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_next"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.btnNext, pending);

				pending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, MusicPlayActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The root view id is the same name as in the white layout, so both layouts must
				// declare it.
				rv.setOnClickPendingIntent(R.id.widget_four_white_layout, pending);

				if (music != null) {
					rv.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());

					ImageInfo imageInfo = new ImageInfo();
					// The cover is asked for at 360x360, keyed by the album id as text, with a
					// default image when none is found.
					int imageSize = 360;
					imageInfo.width = imageSize;
					imageInfo.height = imageSize;
					imageInfo.path = music.getAlbumId() + "";
					imageInfo.type = 1;
					imageInfo.isAdjustSource = false;
					imageInfo.defaultImageId = R.drawable.music_default_music;

					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageInfo);
					rv.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);

					// The play button shows the pause drawable while playing and the play drawable
					// otherwise.
					rv.setImageViewResource(R.id.btnPlay, isPlaying ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
				}
				// A full RemoteViews is pushed, so every handler set above must be included on
				// each call.
				appWidgetManager.updateAppWidget(appWidgetIds, rv);
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		MyApplication.mPreference.setWidget4x1Value(true);
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		MyApplication.mPreference.setWidget4x1Value(false);
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.i(tag, "onUpdate");
		// Once the app has started, the service performs the refresh with the current track.
		// Before that, only the buttons are wired.
		if (MyApplication.hasStarted) {
			MusicPlayService.doServiceOpration(context, "opraton_action_update_widget", 0);
		} else {
			update(context, null, false);
		}
	}
}
