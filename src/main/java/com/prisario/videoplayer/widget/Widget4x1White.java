/*
 * Provides a white 4x1 home-screen player widget, drawn from the widget_four_white layout. Its own
 * preference flag is set by onEnabled and cleared by onDisabled, and update does nothing while the
 * flag is false. update rebuilds the whole RemoteViews: service intents for the three transport
 * buttons, an activity intent on the widget body, and the title, album art and play icon when a
 * track is given. Views are pushed only if the manager lists at least one instance of this
 * provider.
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

public class Widget4x1White extends AppWidgetProvider {

	private static final String tag = "Widget4x1White";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	/**
	 * The music argument may be null, in which case only the click handlers are set.
	 */
	public static void update(Context context, Music music, boolean isPlaying) {
		if (MyApplication.mPreference.getWidget4x1WhiteValue()) {
			// 取AppWidgetManager对象
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			PendingIntent pending = null;
			ComponentName componentname = new ComponentName(context, Widget4x1White.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentname);
			// An empty id list means no instance is on screen, so the method ends without any
			// pushing.
			if (appWidgetIds != null && appWidgetIds.length != 0) {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);

				// setOnclick
				pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_play_pause"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The three service intents differ by action string, which keeps them apart as
				// pending intents even when they get equal time-based request codes.
				rv.setOnClickPendingIntent(R.id.btnPlay, pending);
				pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_previous"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.btnPrevious, pending);
				pending = PendingIntent.getService(context, (int) System.currentTimeMillis(), widgetUtil.getIncludeStoppedIntent(context, "music_action_next"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.btnNext, pending);

				pending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, MusicPlayActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Tapping anywhere on the root layout starts MusicPlayActivity.
				rv.setOnClickPendingIntent(R.id.widget_four_white_layout, pending);

				if (music != null) {
					rv.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());

					ImageInfo imageInfo = new ImageInfo();
					// Art is requested at a fixed 360x360 size by album id text, with a fallback
					// drawable when nothing loads.
					int imageSize = 360;
					imageInfo.width = imageSize;
					imageInfo.height = imageSize;
					imageInfo.path = music.getAlbumId() + "";
					imageInfo.type = 1;
					imageInfo.isAdjustSource = false;
					imageInfo.defaultImageId = R.drawable.music_default_music;

					// The bitmap comes back from this call itself, so it is ready before the views
					// are pushed.
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageInfo);
					rv.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);

					rv.setImageViewResource(R.id.btnPlay, isPlaying ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
				}
				appWidgetManager.updateAppWidget(appWidgetIds, rv);
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		// The flag is what update checks first. Without it, the service's refresh calls skip this
		// widget.
		MyApplication.mPreference.setWidget4x1WhiteValue(true);
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		MyApplication.mPreference.setWidget4x1WhiteValue(false);
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.i(tag, "onUpdate");
		// If the app is running, the service refreshes every widget. Otherwise an empty state with
		// working buttons is drawn.
		if (MyApplication.hasStarted) {
			MusicPlayService.doServiceOpration(context, "opraton_action_update_widget", 0);
		} else {
			update(context, null, false);
		}
	}
}
