/*
 * Supplies the notification with content for the current media. Callers set the play state, item
 * and cover bitmap, and the binder returns them; title, artist, album and favorite are read from
 * the item, and each control builds a PendingIntent. Play/pause, previous, next, stop, favorite
 * and seek send an action string to MusicPlayService, limited to this app's package, while the
 * content, music and video intents open activities. Every request code is the current millisecond
 * clock cast to int, so calls made at different moments usually get separate PendingIntents. The
 * item getters dereference mMediaItem, so setMediaItem must be given an item before they are
 * called.
 */
package com.prisario.music.reflect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.video.WelcomeActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import common.media.music.play.notify.NotificationBinder;
import common.media.music.util.IntentUtil;
import common.media.music.util.TimeUtil;

import video.player.mediaplayer.hdvideoplayer.R;

@Keep
public class NotifyMusicBinder implements NotificationBinder {


    private boolean mPlaying;
    private MediaItem mMediaItem;
    private Bitmap mBitmap;

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    @Override
    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mMediaItem = mediaItem;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Ignores defaultResource and returns the last bitmap passed to setBitmap, which is null if
     * none was set.
     */
    @Override
    public Bitmap getImageBitmap(int defaultResource) {
        return mBitmap;
    }

    @Override
    public int getSmallIconRes() {
        return 2131231080;
    }

    @Override
    public String getTitle() {
        return mMediaItem.getTitle();
    }

    /**
     * Music items show their artist; any other item shows its formatted duration in the artist
     * line.
     */
    @Override
    public String getArtist() {
        if (mMediaItem.isMusic()) {
            return mMediaItem.getArtist();
        } else {
            return TimeUtil.formatDuration(mMediaItem.getDuration());
        }
    }

    @Override
    public String getAlbum() {
        return mMediaItem.getAlbum();
    }

    @Override
    public boolean isFavorite() {
        return mMediaItem.isFavourite();
    }

    /**
     * The target position travels as the long extra named position with the music_seek_to action.
     */
    public PendingIntent getSeekToIntent(Context context, long position) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_seek_to");
        intent.setPackage(context.getPackageName());
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The int cast keeps the low 32 bits of the millisecond clock.
        return IntentUtil.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getVideoPlayIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // Opens the video player with auto-play off; NEW_TASK is required when an activity is
        // started from a non-activity context.
        intent.putExtra("KEY_AUTO_PLAY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
    }

    public PendingIntent getContentIntent(Context context) {
        // Uses the same launch intent as the floating lyrics bar's open-app button.
        Intent intent = IntentUtil.createLaunchIntent(context, WelcomeActivity.class);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getMusicPlayIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public int getImageDefaultResource(int size) {
        if (!mMediaItem.isMusic()) {
            return R.drawable.ic_notify_default;
        }
        return R.drawable.ic_notify_default;
    }


    @Override
    public PendingIntent getFavoriteIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_change_favourite");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_play_pause");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_previous");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_next");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_stop");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtil.getService(context, (int) System.currentTimeMillis(), intent, 0);
    }
}
