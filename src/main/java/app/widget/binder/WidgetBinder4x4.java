/*
 * Builds the RemoteViews for the four-by-four music widget, keyed 5 in WidgetHelper, and pushes
 * them to its widget ids. bind wires all six buttons to pending intents from UiUtils, and the root
 * layout opens the welcome activity. It sets the root background and an inner widget_linear color
 * from WidgetHelper. The WidgetHelper background decides whether text and icons are dark or light.
 * It shows the title and an "artist • album" line. The album art is the palette bitmap or a
 * default image for the key and background. The whole bind is timed, and the elapsed milliseconds
 * are logged when Logger.DEBUG is set.
 */
package app.widget.binder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import app.intent.UiUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class WidgetBinder4x4 implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    /**
     * Computed in the constructor and shared by both size getters.
     */
    private int cellSize;

    public WidgetBinder4x4(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Full screen width, like the large two-row binder: a 720-pixel screen reports 720 for
        // both dimensions.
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
        // elapsedRealtime is monotonic, so the measured duration is not affected by wall-clock
        // changes, unlike the currentTimeMillis values used for request codes.
        long startTime = SystemClock.elapsedRealtime();
        if(Logger.DEBUG)
            Log.e("WidgetBinder4x4", "bind");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);
        // Each button's PendingIntent uses the current time cast to int as its request code. Its
        // action string picks the command.
        views.setOnClickPendingIntent(R.id.btnPlay, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "music_action_play_pause"), 201326592));
        views.setOnClickPendingIntent(R.id.btnPrevious, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "music_action_previous"), 201326592));
        views.setOnClickPendingIntent(R.id.btnNext, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "music_action_next"), 201326592));
        views.setOnClickPendingIntent(R.id.btnMode, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "opraton_action_change_mode"), 201326592));
        views.setOnClickPendingIntent(R.id.btnFavourite, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), UiUtils.createActivityIntent(context, "opraton_action_change_favourite"), 201326592));
        Intent skinIntent = UiUtils.createActivityIntent(context, "music_action_change_widget_skin");
        // The value 5 is the same key passed below to the WidgetHelper background, color and
        // default image calls.
        skinIntent.putExtra("music_action_data", 5);
        views.setOnClickPendingIntent(R.id.btnSkin, UiUtils.createPendingService(context, (int) System.currentTimeMillis(), skinIntent, 201326592));
        // The root layout opens the welcome activity, while the buttons go through
        // createPendingService.
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), UiUtils.createWelcomeIntent(context), 201326592));
        int background = WidgetHelper.getWidgetBackground(5);
        // white backgrounds need dark text and icons
        boolean useDarkColor = background == R.drawable.widget_bg_w || background == R.drawable.widget_bg_w_t;
        views.setInt(R.id.widget_layout, "setBackgroundResource", background);
        // The inner view's color comes from WidgetHelper for key 5, whether or not album art is
        // present.
        views.setInt(R.id.widget_linear, "setBackgroundColor", WidgetHelper.getWidgetBackgroundColor(5));
        views.setTextViewText(R.id.widget_tv_small_music_title, mMediaItem.getTitle());
        // Artist and album are joined with a bullet; a null part prints as null.
        views.setTextViewText(R.id.widget_tv_small_music_artist, mMediaItem.getArtist() + " • " + mMediaItem.getAlbum());
        views.setTextColor(R.id.widget_tv_small_music_title, useDarkColor ? Color.BLACK : Color.WHITE);
        // The secondary line uses fixed ARGB constants: the first on a white background, the
        // second otherwise.
        views.setTextColor(R.id.widget_tv_small_music_artist, useDarkColor ? -2147483648 : -2130706433);
        // The palette bitmap is preferred. The fallback image depends on both key 5 and the chosen
        // background.
        if(paletteColors.hasBitmap())
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteColors.getBitmap());
        else
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumImage(5, background));

        views.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseIcon(useDarkColor));
        views.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousIcon(useDarkColor));
        views.setImageViewResource(R.id.btnNext, WidgetHelper.getNextIcon(useDarkColor));
        views.setImageViewResource(R.id.btnMode, WidgetHelper.getPlayModeIcon(useDarkColor));
        // The favourite icon is picked from the color flag and the item's favourite state at bind
        // time.
        views.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteIcon(useDarkColor, mMediaItem.isFavourite()));
        views.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelector(useDarkColor));
        try
        {
            // Exceptions are caught and logged only when Logger.DEBUG is set, so the timing log
            // below still runs.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
        } catch (Exception e)
        {
            if(Logger.DEBUG)
                Log.e("IWidgetBinder", e.getMessage());
        }
        // Logged after the update attempt, even when it failed, so the figure covers building the
        // views and the manager call.
        if(Logger.DEBUG)
            Log.e("WidgetBinder4x4", "bind:" + (SystemClock.elapsedRealtime() - startTime));
    }
}
