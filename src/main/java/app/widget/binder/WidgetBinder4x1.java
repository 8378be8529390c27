/*
 * Builds the RemoteViews for the one-row music widget and pushes them to the widget ids it was
 * created with. bind wires the play/pause, previous, next, mode, favourite and skin buttons to
 * pending intents made by UiUtils, and makes the root layout open the welcome activity. It then
 * asks WidgetHelper for the background under the key 1. That background decides whether text and
 * icons are dark or light. The album art is the palette bitmap when there is one, otherwise a
 * default image chosen for that background. The cell size is computed once in the constructor and
 * not changed afterwards.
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

public class WidgetBinder4x1 implements WidgetBinder
{

    /**
     * Used for the package name, for building every intent and for the AppWidgetManager lookup.
     */
    private Context context;
    /**
     * All these widget instances get the same RemoteViews in a single update call.
     */
    private int[] appWidgetIds;
    private int cellSize;

    public WidgetBinder4x1(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Integer quarter of the screen width that ScreenUtils reports: 1080 pixels gives 270, and
        // 1081 also gives 270.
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
        // Returns the same value as the width, so the cell is reported as square.
        return cellSize;
    }

    @Override
    public void bind(MediaItem mMediaItem, PaletteColors paletteColors)
    {
        if(Logger.DEBUG)
            Log.e("WidgetBinder4x1", "bind");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        // Each button gets its own PendingIntent whose request code is the current time cast to
        // int. The action string given to createActivityIntent selects the command the tap
        // triggers.
        views.setOnClickPendingIntent(R.id.btnPlay, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "music_action_play_pause"), 201326592));
        views.setOnClickPendingIntent(R.id.btnPrevious, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "music_action_previous"), 201326592));
        views.setOnClickPendingIntent(R.id.btnNext, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "music_action_next"), 201326592));
        views.setOnClickPendingIntent(R.id.btnMode, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "opraton_action_change_mode"), 201326592));
        views.setOnClickPendingIntent(R.id.btnFavourite, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "opraton_action_change_favourite"), 201326592));


        Intent skinIntent = UiUtils.createActivityIntent(context, "music_action_change_widget_skin");
        // The value 1 is also the key this binder passes to each WidgetHelper call that takes one.
        skinIntent.putExtra("music_action_data", 1);
        views.setOnClickPendingIntent(R.id.btnSkin, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), skinIntent, 201326592));

        // A tap on the root layout starts an activity directly, unlike the buttons, whose intents
        // go through createPendingService.
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), UiUtils.createWelcomeIntent(context), 201326592));
        int background = WidgetHelper.getWidgetBackground(1);
        // white backgrounds need dark text and icons
        boolean useDarkColor = background == R.drawable.widget_bg_w || background == R.drawable.widget_bg_w_t;
        views.setInt(R.id.widget_layout, "setBackgroundResource", background);
        // Title and artist share one line, joined by a dash. A null title or artist is printed as
        // the text null by string concatenation.
        views.setTextViewText(R.id.widget_tv_small_music_title, mMediaItem.getTitle() + " - " + mMediaItem.getArtist());
        views.setTextColor(R.id.widget_tv_small_music_title, useDarkColor ? Color.BLACK : Color.WHITE);
        // The default image depends on both the layout key and the background resource, not only
        // on the layout.
        if(paletteColors.hasBitmap())
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteColors.getBitmap());
        else
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumImage(1, background));

        views.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseIcon(useDarkColor));
        views.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousIcon(useDarkColor));
        views.setImageViewResource(R.id.btnNext, WidgetHelper.getNextIcon(useDarkColor));
        views.setImageViewResource(R.id.btnMode, WidgetHelper.getPlayModeIcon(useDarkColor));
        // The favourite icon uses both the color flag and the item's favourite state, so it is
        // re-evaluated on every bind.
        views.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteIcon(useDarkColor, mMediaItem.isFavourite()));
        views.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelector(useDarkColor));
        try
        {
            // Any exception from the update is caught and logged only when Logger.DEBUG is set, so
            // bind does not throw from this step.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
        } catch (Exception e)
        {
            if(Logger.DEBUG)
                Log.e("IWidgetBinder", e.getMessage());
        }
    }
}
