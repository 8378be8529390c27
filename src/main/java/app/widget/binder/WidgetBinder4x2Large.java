/*
 * Builds the RemoteViews for the large two-row music widget, keyed 4 in WidgetHelper, and sends
 * them to its widget ids. Buttons and the root layout are wired as in the other binders. Here,
 * though, album art changes the color scheme. Dark text and icons are used only on a white
 * background when the palette has no bitmap. With a bitmap, the inner widget_linear view gets a
 * fixed color constant. Without one, it gets WidgetHelper's color for key 4 and a default album
 * image. The reported cell is the full screen width.
 */
package app.widget.binder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import app.intent.UiUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class WidgetBinder4x2Large implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    /**
     * Set only in the constructor; returned by both getters.
     */
    private int cellSize;

    public WidgetBinder4x2Large(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Full screen width, not a quarter: a 1080-pixel screen reports 1080 for both width and
        // height.
        cellSize = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public int getCellWidth()
    {
        return cellSize;
    }

    @Override
    public int getCellHeight()
    {
        return cellSize;
    }

    @Override
    public void bind(MediaItem mMediaItem, PaletteColors paletteColors)
    {
        if(Logger.DEBUG)
            Log.e("WidgetBinder4x2Large", "bind");
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x2_large);
        // The request codes are the current time cast to int, one per button. Each action string
        // selects its command.
        views.setOnClickPendingIntent(R.id.btnPlay, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_play_pause"), 201326592));
        views.setOnClickPendingIntent(R.id.btnPrevious, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_previous"), 201326592));
        views.setOnClickPendingIntent(R.id.btnNext, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_next"), 201326592));
        views.setOnClickPendingIntent(R.id.btnMode, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "opraton_action_change_mode"), 201326592));
        views.setOnClickPendingIntent(R.id.btnFavourite, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "opraton_action_change_favourite"), 201326592));
        Intent skinIntent = UiUtils.createActivityIntent(this.context, "music_action_change_widget_skin");
        // The value 4 is the same key used below for the background, the inner color and the
        // default image.
        skinIntent.putExtra("music_action_data", 4);
        views.setOnClickPendingIntent(R.id.btnSkin, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), skinIntent, 201326592));
        // A tap on the root layout starts the welcome activity.
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), UiUtils.createWelcomeIntent(this.context), 201326592));
        int background = WidgetHelper.getWidgetBackground(4);
        // dark text and icons only on a white background without album art
        boolean useDarkColor = !paletteColors.hasBitmap() && (background == R.drawable.widget_bg_w || background == R.drawable.widget_bg_w_t);
        views.setInt(R.id.widget_layout, "setBackgroundResource", background);
        // Artist and album are joined with a bullet; either being null prints as the text null.
        views.setTextViewText(R.id.widget_tv_small_music_title, mMediaItem.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, mMediaItem.getArtist() + " • " + mMediaItem.getAlbum());
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetHelper.getPlayIndexText());
        // Example: on a white background with album art, useDarkColor is false, so the title is
        // white. On the same background without art it is true and the title is black.
        views.setTextColor(R.id.widget_tv_small_music_title, useDarkColor ? Color.BLACK : Color.WHITE);
        views.setTextColor(R.id.widget_tv_small_music_artist, useDarkColor ? -2147483648 : -2130706433);
        // The index line shares the secondary color constants with the artist line.
        views.setTextColor(R.id.widget_tv_small_music_index, useDarkColor ? -2147483648 : -2130706433);
        if(paletteColors.hasBitmap())
        {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteColors.getBitmap());
            // With album art, the inner view gets this fixed color constant whatever the skin is.
            views.setInt(R.id.widget_linear, "setBackgroundColor", 452984831);
        } else
        {
            // Without art, the inner color comes from WidgetHelper for key 4, as in the plain
            // two-row binder.
            views.setInt(R.id.widget_linear, "setBackgroundColor", WidgetHelper.getWidgetBackgroundColor(4));
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumImage(4, background));
        }

        // Icons follow useDarkColor too, so album art forces the light icon set even on a white
        // skin.
        views.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseIcon(useDarkColor));
        views.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousIcon(useDarkColor));
        views.setImageViewResource(R.id.btnNext, WidgetHelper.getNextIcon(useDarkColor));
        views.setImageViewResource(R.id.btnMode, WidgetHelper.getPlayModeIcon(useDarkColor));
        // The favourite icon depends on the color flag and on the item's favourite state.
        views.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteIcon(useDarkColor, mMediaItem.isFavourite()));
        views.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelector(useDarkColor));
        try
        {
            // Update failures are caught and logged only when Logger.DEBUG is set.
            AppWidgetManager.getInstance(this.context).updateAppWidget(this.appWidgetIds, views);
        } catch (Exception e)
        {
            if(Logger.DEBUG)
                Log.e("IWidgetBinder", e.getMessage());
        }
    }
}
