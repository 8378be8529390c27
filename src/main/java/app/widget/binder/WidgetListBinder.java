/*
 * Rebuilds the list-style home screen widget from one media item and its palette, then pushes the
 * same RemoteViews to every id in appWidgetIds. bindViews wires each button to a player action,
 * applies the skin stored for layout id 6, fills in title, artist and queue position, and attaches
 * WidgetMusicService as the list's remote adapter. bind is the entry point used by image targets,
 * and getCellWidth and getCellHeight give those targets a square request size of a quarter of the
 * screen width.
 */
package app.widget.binder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.service.WidgetMusicService;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.intent.UiUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class WidgetListBinder implements WidgetBinder {
	private Context context;
	private int itemWidth;
	private int appWidgetIds[];

	public WidgetListBinder(Context context, int appWidgetIds[]) {
		this.context = context;
		this.appWidgetIds = appWidgetIds;
		// Computed once at construction, e.g. a 1080 px wide screen gives 270 px cells.
		itemWidth = ScreenUtils.getScreenWidth(context) / 4;
	}

	private void bindViews(MediaItem item, Bitmap bitmap, int dominantColor) {
		if (Logger.DEBUG) {
			Log.e("WidgetBinderList", "bind");
		}

		// 201326592 = FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);
		// Each pending intent uses the current time truncated to int as its request code.
		views.setOnClickPendingIntent(R.id.btnPlay,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(),
						UiUtils.createActivityIntent(context, "music_action_play_pause"),201326592));
		views.setOnClickPendingIntent(R.id.btnPrevious,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(),
						UiUtils.createActivityIntent(context, "music_action_previous"),201326592));
		views.setOnClickPendingIntent(R.id.btnNext,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(),
						UiUtils.createActivityIntent(context, "music_action_next"),201326592));
		views.setOnClickPendingIntent(R.id.btnMode,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(),
						UiUtils.createActivityIntent(context, "opraton_action_change_mode"),201326592));
		views.setOnClickPendingIntent(R.id.btnFavourite,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(),
						UiUtils.createActivityIntent(context, "opraton_action_change_favourite"),201326592));
		// The extra 6 matches the layout id passed to the WidgetHelper lookups below.
		Intent intent = UiUtils.createActivityIntent(context, "music_action_change_widget_skin");
		intent.putExtra("music_action_data", 6);
		views.setOnClickPendingIntent(R.id.btnSkin,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(), intent,201326592));
		views.setOnClickPendingIntent(R.id.widget_layout,
				PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
						UiUtils.createWelcomeIntent(context),201326592));

		int bgRes = WidgetHelper.getWidgetBackground(6);
		// Light here means either white background; it selects dark text and a dark image for the
		// empty list.
		boolean isLight = bgRes == R.drawable.widget_bg_w || bgRes == R.drawable.widget_bg_w_t;

		views.setInt(R.id.widget_layout, "setBackgroundResource", bgRes);
		views.setInt(R.id.widget_top_layout, "setBackgroundColor",
				dominantColor);
		views.setTextViewText(R.id.widget_tv_small_music_title, item.getTitle());
		views.setTextViewText(R.id.widget_tv_small_music_artist,
				item.getArtist() + " • " + item.getAlbum());
		views.setTextViewText(R.id.widget_tv_small_music_index, WidgetHelper.getPlayIndexText());
		// A recycled bitmap cannot be drawn, so both null and recycled fall back to the small
		// default album image for layout 6.
		if (bitmap != null && !bitmap.isRecycled()) {
			views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
		} else {
			views.setImageViewResource(R.id.widget_iv_album_pic,
					WidgetHelper.getDefaultAlbumImage(6, bgRes));
		}
		// The list widget always uses the light icon set, passing false for dark.
		views.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseIcon(false));
		views.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousIcon(false));
		views.setImageViewResource(R.id.btnNext, WidgetHelper.getNextIcon(false));
		views.setImageViewResource(R.id.btnMode, WidgetHelper.getPlayModeIcon(false));
		views.setImageViewResource(R.id.btnFavourite,
				WidgetHelper.getFavouriteIcon(false, item.isFavourite()));
		views.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelector(false));

		Intent serviceIntent = new Intent(context, WidgetMusicService.class);
		// Encoding the intent into its own data URI makes intents with different extras unequal,
		// so the system does not reuse an adapter bound to another set of widget ids.
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
		views.setRemoteAdapter(R.id.widget_listview, serviceIntent);

		Intent musicServiceIntent = new Intent(context, MusicPlayService.class);
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The template must be mutable so the fill-in intent of a tapped row can be merged into
		// it.
		views.setPendingIntentTemplate(R.id.widget_listview,
				UiUtils.createPendingService(context, (int) System.currentTimeMillis(), musicServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
		views.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
		// half-transparent black on light backgrounds, half-transparent white otherwise
		views.setTextColor(R.id.list_empty_text, isLight ? 0x80000000 : 0x80FFFFFF);
		views.setImageViewResource(R.id.image_empty,
				isLight ? R.drawable.widget_music_empty_image_black : R.drawable.widget_music_empty_image);

		// notifyAppWidgetViewDataChanged runs after the update so the list asks the service for
		// fresh rows; any failure is dropped and only logged in debug builds.
		try {
			AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Log.e("IWidgetBinder", e.getMessage());
			}
		}
	}

	@Override
	public int getCellWidth() {
		return itemWidth;
	}

	/**
	 * Returns the width as well, keeping cells square.
	 */
	@Override
	public int getCellHeight() {
		return itemWidth;
	}

	@Override
	public void bind(MediaItem item, PaletteColors colors) {
		bindViews(item, colors.getBitmap(), colors.getDominantColor());
	}

}
