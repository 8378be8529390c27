/*
 * Builds the RemoteViews for the larger one-row music widget, keyed 2 in WidgetHelper, and sends
 * them to its widget ids. Unlike the plain one-row binder, it wires no mode button. It also shows
 * the title and an "artist • album" line in separate views, and gives the second line its own
 * color constants. The buttons use pending intents from UiUtils, and the root layout opens the
 * welcome activity. The WidgetHelper background decides whether text and icons are dark or light.
 * The album art is the palette bitmap or a default image matched to the key and background.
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

public class WidgetBinder4x1Large implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    /**
     * Set once in the constructor; both size getters return it.
     */
    private int cellSize;

    public WidgetBinder4x1Large(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Integer quarter of the screen width: a 720-pixel screen gives 180. The larger layout
        // reports the same cell as the plain one-row widget.
        cellSize = ScreenUtils.getScreenWidth(context) / 4;
    }

    @Override
    public int getCellWidth()
    {
        return cellSize;
    }

    @Override
    public int getCellHeight()
    {
        // Same value as the width, so the cell is square.
        return cellSize;
    }

    @Override
    public void bind(MediaItem mMediaItem, PaletteColors paletteColors)
    {
        if(Logger.DEBUG)
            Log.e("WidgetBinder4x1Large", "bind");
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x1_large);
        // The request code is the current time cast to int, taken again for each button. The
        // action string chooses the command.
        views.setOnClickPendingIntent(R.id.btnPlay, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_play_pause"), 201326592));
        views.setOnClickPendingIntent(R.id.btnPrevious, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_previous"), 201326592));
        views.setOnClickPendingIntent(R.id.btnNext, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_next"), 201326592));
        // Only play, previous, next, favourite and skin get click intents here. This layout has no
        // mode button to wire.
        views.setOnClickPendingIntent(R.id.btnFavourite, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "opraton_action_change_favourite"), 201326592));
        Intent skinIntent = UiUtils.createActivityIntent(this.context, "music_action_change_widget_skin");
        // The value 2 matches the key used below for the background and the default album image.
        skinIntent.putExtra("music_action_data", 2);
        views.setOnClickPendingIntent(R.id.btnSkin, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), skinIntent, 201326592));
        // A tap on the root layout opens the welcome activity rather than sending a service
        // command.
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), UiUtils.createWelcomeIntent(this.context), 201326592));
        int background = WidgetHelper.getWidgetBackground(2);
        // white backgrounds need dark text and icons
        boolean useDarkColor = background == R.drawable.widget_bg_w || background == R.drawable.widget_bg_w_t;
        views.setInt(R.id.widget_layout, "setBackgroundResource", background);
        // The title gets its own view. Artist and album share the second view, joined with a
        // bullet, and a null part prints as null.
        views.setTextViewText(R.id.widget_tv_small_music_title, mMediaItem.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, mMediaItem.getArtist() + " • " + mMediaItem.getAlbum());
        views.setTextColor(R.id.widget_tv_small_music_title, useDarkColor ? Color.BLACK : Color.WHITE);
        // The secondary line uses fixed ARGB constants rather than pure black or white: the first
        // when useDarkColor is true, the second otherwise.
        views.setTextColor(R.id.widget_tv_small_music_artist, useDarkColor ? -2147483648 : -2130706433);
        if(paletteColors.hasBitmap())
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteColors.getBitmap());
        else {
            // With no bitmap, the fallback image is chosen from the layout key and the chosen
            // background together.
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumImage(2, background));
        }
        views.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseIcon(useDarkColor));
        views.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousIcon(useDarkColor));
        views.setImageViewResource(R.id.btnNext, WidgetHelper.getNextIcon(useDarkColor));
        // The favourite icon follows both the color flag and the item's current favourite state.
        views.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteIcon(useDarkColor, mMediaItem.isFavourite()));
        views.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelector(useDarkColor));
        try
        {
            // Failures in the update are swallowed. They are logged only when Logger.DEBUG is set.
            AppWidgetManager.getInstance(this.context).updateAppWidget(this.appWidgetIds, views);
        } catch (Exception e)
        {
            if(Logger.DEBUG)
                Log.e("IWidgetBinder", e.getMessage());
        }
    }
}
