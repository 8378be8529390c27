/*
 * Starts video playback through the AudioController singleton from five entry points that differ
 * in three ways: whether they open VideoPlayActivity, which SurfaceOutput they apply, and whether
 * they go through AdHelper.showFeatureAd first. Every method queues its items with playInListMode
 * or playQueue using mode 1. Every method also ends by handing MediaDatabase.hasAnyItem to the
 * TaskExecutor pool, so that call runs off the caller's thread and is not ordered against the
 * playback calls. playVideoAtIndex and doVideoItemClicked read the player type first, and any type
 * other than 2 defers both playback and the activity launch to the ad callback.
 */
package app.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.intent.AdHelper;
import app.media.playlist.MediaDatabase;
import app.player.bass.SurfaceOutput;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.Logger;
import com.lb.library.thread.TaskExecutor;

import java.util.List;

public class VideoPlayOpener {

    /**
     * Opens VideoPlayActivity before touching the controller, then applies a surface output built
     * from null and starts list playback at mediaItem. The play source title is computed on the
     * background thread, so it may be set after playback has been requested.
     */
    public static void playVideoAfterAd(Context context, List<MediaItem> list, MediaItem mediaItem) {
        VideoPlayActivity.startVideoPlay(context, true, false);
        AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurface(null));
        AudioController.getInstance().playInListMode(list, mediaItem, 1);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(null, mediaItem));
                MediaDatabase.hasAnyItem(list);
            }
        });
    }


    /**
     * Same list playback as playVideoAfterAd, but with a mirror output, without launching
     * VideoPlayActivity and without setting a play source.
     */
    public static void playVideoList(Context context, List<MediaItem> list, MediaItem mediaItem) {
        AudioController.getInstance().applyPlayingState(SurfaceOutput.createMirror());
        AudioController.getInstance().playInListMode(list, mediaItem, 1);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.hasAnyItem(list);
            }
        });
    }


    public static void playVideoAtIndex(Context context, List<MediaItem> list, int position) {
        // The type is read once, before any ad is shown. Any value other than 2 goes through the
        // feature ad, whose Runnable queues the list from position and opens VideoPlayActivity
        // only when AdHelper invokes it.
        final int displayPlatform = AudioController.getInstance().getPlaybackStatus().getPlayerType();
        if (displayPlatform != 2) {
            AdHelper.showFeatureAd((BaseActivity) context, true, new Runnable() {
                @Override
                public void run() {
                    AudioController.getInstance().playQueue(list, position, 1);
                    VideoPlayActivity.startVideoPlay(context, true, false);
                    if (context instanceof MainActivity) {
                        // Only a MainActivity caller marks an ad as pending. The cast above throws
                        // ClassCastException if context is not a BaseActivity.
                        AdHelper.setAdPending(true);
                    }
                }
            });
        } else {
            // With type 2 no activity is launched. Playback restarts only when a current item
            // exists and its path differs from the target's. With no current item nothing is
            // played, and two null paths count as equal under TextUtils.equals.
            MediaItem currentItem = AudioController.getInstance().getCurrentItem();
            MediaItem targetItem = list.get(position);
            if (currentItem != null && !TextUtils.equals(currentItem.getFilePath(), targetItem.getFilePath())) {
                AudioController.getInstance().playInListMode(list, targetItem, 1);
            }
        }
        // Runs on both branches, and in the ad branch it is submitted before the ad callback has
        // run.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.hasAnyItem(list);
            }
        });
    }

    public static void doVideoItemClicked(Context context, List<MediaItem> list, MediaItem mediaItem) {

        // Follows the same steps as playVideoAtIndex but selects the item by reference, so the ad
        // branch uses playInListMode rather than playQueue.
        final int displayPlatform = AudioController.getInstance().getPlaybackStatus().getPlayerType();
        if (Logger.DEBUG) {
            Log.e ("VideoPlayOpener", "doVideoItemClicked displayPlatform:"+displayPlatform);
        }
        if (displayPlatform != 2) {
            AdHelper.showFeatureAd((BaseActivity) context, true, new Runnable() {
                @Override
                public void run() {
                    AudioController.getInstance().playInListMode(list, mediaItem, 1);
                    VideoPlayActivity.startVideoPlay(context, true, false);
                    if (context instanceof MainActivity) {
                        AdHelper.setAdPending(true);
                    }
                }
            });
        } else {
            MediaItem currentItem = AudioController.getInstance().getCurrentItem();
            if (currentItem != null && !TextUtils.equals(currentItem.getFilePath(), mediaItem.getFilePath())) {
                AudioController.getInstance().playInListMode(list, mediaItem, 1);
            }
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.hasAnyItem(list);
            }
        });
    }


    /**
     * Plays one item as a one-element list. The background task builds a second singleton list for
     * hasAnyItem rather than reusing the first.
     */
    public static void playSingleVideo(Context context, MediaItem mediaItem) {
        VideoPlayActivity.startVideoPlay(context, true, false);
        AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurface(null));
        AudioController.getInstance().playInListMode(MusicUtil.singletonList(mediaItem), mediaItem, 1);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(null, mediaItem));
                MediaDatabase.hasAnyItem(MusicUtil.singletonList(mediaItem));
            }
        });
    }
}
