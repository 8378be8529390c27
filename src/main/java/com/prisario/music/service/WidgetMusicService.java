/*
 * Supplies the rows for a home-screen list widget that shows the audio playback queue.
 * onGetViewFactory hands the platform a factory. Its onCreate fixes the highlight color and then
 * calls onDataSetChanged, which reloads the queue from AudioController and picks text and
 * background colors from the widget's background setting. getViewAt then builds one row per queue
 * entry, highlights the row whose index equals the controller's current queue position, and
 * attaches a click intent that carries that index.
 */
package com.prisario.music.service;

import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;

import app.widget.binder.WidgetHelper;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MusicRemoteViewsFactory();
    }

    private class MusicRemoteViewsFactory implements RemoteViewsFactory {

        /**
         * Snapshot of the queue taken in onDataSetChanged; getCount reports 0 while it is still
         * null.
         */
        private List<MediaItem> items;
        private int backgroundColor;
        private int selectedColor;
        private int normalColor;
        private int unselectedExtraColor;


        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain queue positions.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(getPackageName(), R.layout.widget_list_item);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_list_item);
            MediaItem item = null;
            // A null list or an out-of-range position throws here; the catch fills in a
            // placeholder row titled "unknown", so the widget still gets a view for that slot.
            try {
                item = items.get(position);
            } catch (Exception e) {
                item = MediaItem.createCategoryItem(0);
                item.setTitle("unknown");
                item.setArtist("unknown");
            }

            remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", backgroundColor);
            // Positions are shown 1-based, so queue index 0 reads as "1".
            remoteViews.setTextViewText(R.id.music_item_position, Integer.toString(position + 1));
            remoteViews.setTextViewText(R.id.music_item_title, item.getTitle());
            remoteViews.setTextViewText(R.id.music_item_extra, item.getArtist());
            // Compared against the live queue position each time a row is built, so the highlight
            // only moves when the widget rebuilds its rows.
            if (position == AudioController.getInstance().getQueuePosition()) {
                remoteViews.setTextColor(R.id.music_item_position, selectedColor);
                remoteViews.setTextColor(R.id.music_item_title, selectedColor);
                remoteViews.setTextColor(R.id.music_item_extra, selectedColor);
            } else {
                remoteViews.setTextColor(R.id.music_item_position, normalColor);
                remoteViews.setTextColor(R.id.music_item_title, normalColor);
                remoteViews.setTextColor(R.id.music_item_extra, unselectedExtraColor);
            }

            // The platform merges this fill-in intent into the list's click PendingIntent
            // template; the action and the position extra tell the receiver which queue index was
            // tapped.
            Intent fillInIntent = new Intent();
            fillInIntent.setAction("music_action_change_music");
            fillInIntent.putExtra("music_action_data", position);
            fillInIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            remoteViews.setOnClickFillInIntent(R.id.widget_list_item, fillInIntent);
            return remoteViews;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            // The highlight color is set once, while the other colors are recomputed on every data
            // change.
            selectedColor = 0xFF0CCF8D;
            onDataSetChanged();
        }

        @Override
        public void onDataSetChanged() {
            AudioController audioController = AudioController.getInstance();
            items = audioController.getQueueItems(true);
            int drawbleId = WidgetHelper.getWidgetBackground(6);

            // With either of these two background drawables the text is black (half-transparent
            // black for the artist line); any other background gets white text.
            boolean dark = drawbleId == R.drawable.widget_bg_w || drawbleId == R.drawable.widget_bg_w_t;
            normalColor = dark ? Color.BLACK : Color.WHITE;
            unselectedExtraColor = dark ? 0x80000000 : 0x80ffffff;

            backgroundColor = WidgetHelper.getWidgetBackgroundColor(6);
        }

        @Override
        public void onDestroy() {

        }

    }

}
