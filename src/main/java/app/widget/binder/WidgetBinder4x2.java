/*
 * Builds the RemoteViews for the two-row music widget, keyed 3 in WidgetHelper, and pushes them to
 * its widget ids. bind wires all six buttons, including mode, to pending intents from UiUtils, and
 * the root layout opens the welcome activity. It sets the root background resource, and also gives
 * the inner widget_linear view a color that WidgetHelper supplies for the same key. Besides the
 * title and the "artist • album" line, it shows an index text from WidgetHelper. Text and icon
 * colors follow the background: dark on the white backgrounds, light otherwise. The album art is
 * the palette bitmap or a default image for the key and background.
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

public class WidgetBinder4x2 implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    /**
     * Computed once from the screen width in the constructor and returned by both size getters.
     */
    private int cellSize;

    public WidgetBinder4x2(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Integer quarter of the screen width, as in the one-row binders: 1440 pixels gives 360.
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
        // Height equals width, so the cell is treated as square.
        return cellSize;
    }

    @Override
    public void bind(MediaItem mMediaItem, PaletteColors paletteColors)
    {
        if(Logger.DEBUG)
            Log.e("WidgetBinder4x2", "bind");
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x2);
        // Each PendingIntent gets the current time cast to int as its request code. The action
        // string picks the command.
        views.setOnClickPendingIntent(R.id.btnPlay, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_play_pause"), 201326592));
        views.setOnClickPendingIntent(R.id.btnPrevious, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_previous"), 201326592));
        views.setOnClickPendingIntent(R.id.btnNext, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "music_action_next"), 201326592));
        // This layout does have a mode button, so it is wired here along with favourite.
        views.setOnClickPendingIntent(R.id.btnMode, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "opraton_action_change_mode"), 201326592));
        views.setOnClickPendingIntent(R.id.btnFavourite, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(this.context, "opraton_action_change_favourite"), 201326592));
        Intent skinIntent = UiUtils.createActivityIntent(this.context, "music_action_change_widget_skin");
        // The value 3 is the same key this binder passes to each WidgetHelper call that takes one.
        skinIntent.putExtra("music_action_data", 3);
        views.setOnClickPendingIntent(R.id.btnSkin, UiUtils.createPendingService(this.context, (int) System.currentTimeMillis(), skinIntent, 201326592));
        // The root layout opens the welcome activity directly instead of going through a service
        // intent.
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), UiUtils.createWelcomeIntent(this.context), 201326592));
        int background = WidgetHelper.getWidgetBackground(3);
        // white backgrounds need dark text and icons
        boolean useDarkColor = background == R.drawable.widget_bg_w || background == R.drawable.widget_bg_w_t;
        views.setInt(R.id.widget_layout, "setBackgroundResource", background);
        // The inner view's color comes from WidgetHelper for key 3 and is applied whether or not
        // album art is present.
        views.setInt(R.id.widget_linear, "setBackgroundColor", WidgetHelper.getWidgetBackgroundColor(3));
        views.setTextViewText(R.id.widget_tv_small_music_title, mMediaItem.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, mMediaItem.getArtist() + " • " + mMediaItem.getAlbum());
        // The index text comes from WidgetHelper, not from the media item passed in.
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetHelper.getPlayIndexText());
        views.setTextColor(R.id.widget_tv_small_music_title, useDarkColor ? Color.BLACK : Color.WHITE);
        views.setTextColor(R.id.widget_tv_small_music_artist, useDarkColor ? -2147483648 : -2130706433);
        // The index line uses the same two secondary color constants as the artist line.
        views.setTextColor(R.id.widget_tv_small_music_index, useDarkColor ? -2147483648 : -2130706433);
        // With a bitmap from the palette it is shown as is. Otherwise a default image is picked
        // from key 3 and the chosen background.
        if(paletteColors.hasBitmap())
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteColors.getBitmap());
        else
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumImage(3, background));

        views.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseIcon(useDarkColor));
        views.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousIcon(useDarkColor));
        views.setImageViewResource(R.id.btnNext, WidgetHelper.getNextIcon(useDarkColor));
        views.setImageViewResource(R.id.btnMode, WidgetHelper.getPlayModeIcon(useDarkColor));
        // The favourite icon reflects both the color flag and the item's favourite flag at the
        // time of binding.
        views.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteIcon(useDarkColor, mMediaItem.isFavourite()));
        views.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelector(useDarkColor));
        try
        {
            // Exceptions from the manager are caught and logged only when Logger.DEBUG is set.
            AppWidgetManager.getInstance(this.context).updateAppWidget(this.appWidgetIds, views);
        } catch (Exception e)
        {
            if(Logger.DEBUG)
                Log.e("IWidgetBinder", e.getMessage());
        }
    }
}
