/*
 * Starts video playback from several entry points by handing items to the shared
 * MediaPlayerManager singleton and, in several cases, opening VideoPlayActivity. The last-played
 * and single-item paths open the activity, install a new video queue and play the item. They then
 * set media info and save the playlist on a background executor. The two item-click paths read the
 * current queue's display platform. Unless it is 2, they defer playback and the activity launch to
 * ActivityHelper.checkAndRun; otherwise they only play. The instance method implements
 * VideoOpenCallback by forwarding to VideoPlayActivity.open.
 */
package com.prisario.music.reflect;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.activity.BaseActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.floating.VideoOpenCallback;
import com.prisario.mediaplayer.player.module.MediaItemUtils;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.music.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.Logger;

import lib.player.media.data.helper.MediaSetHelper;
import lib.player.media.executor.BackgroundExecutor;
import lib.player.media.queue.factory.PlayQueueFactory;
import lib.player.media.info.MediaInfoFactory;
import lib.player.ui.helper.ActivityHelper;

import java.util.List;

@Keep
public class VideoPlayOpener implements VideoOpenCallback {

    /**
     * 点击最近播放
     *
     * @param previewsPlayList 最近播放的PlayList实体
     * @param previewsPlayItem 最近播放的PlayItem实体
     */
    public static void doLastPlayClicked(final Context context, final List<MediaItem> previewsPlayList, final MediaItem previewsPlayItem) {
        VideoPlayActivity.open(context, true);
        // The queue is replaced before playItem, so the item plays inside a fresh video queue
        // rather than whatever queue was active.
        MediaPlayerManager.getInstance().setPlayQueue(PlayQueueFactory.createVideoQueue(null));
        MediaPlayerManager.getInstance().playItem(previewsPlayList, previewsPlayItem, 1);

        // Media info and the saved playlist are written off the calling thread, so they may finish
        // after playback has begun.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaPlayerManager.getInstance().setMediaInfo(MediaInfoFactory.create(null, previewsPlayItem));
                MediaSetHelper.savePlayList(previewsPlayList);
            }
        });
    }

    public static void doVideoAsAudioClicked(final Context context, List<MediaItem> playList, MediaItem item) {
        // Swaps in an audio queue so the video item is played through the audio path; no activity
        // is opened here.
        MediaPlayerManager.getInstance().setPlayQueue(PlayQueueFactory.createAudioQueue());
        MediaPlayerManager.getInstance().playItem(playList, item, 1);
    }

    /**
     * 当前播放平台非视频平台时，跳转VideoPlayActivity
     * 当前播放平台是视频平台时，直接播放当前视频
     */
    public static void doVideoItemClicked(final Context context, final List<MediaItem> items, final int point) {
        int displayPlatform = MediaPlayerManager.getInstance().getPlayQueue().getDisplayPlatform();
        if (displayPlatform != 2) {
            // The context is cast to BaseActivity, so callers must pass one; playback and the
            // launch wait until checkAndRun runs the runnable.
            ActivityHelper.checkAndRun((BaseActivity) context, true,
                    new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayerManager.getInstance().playPosition(items, point, 0);
                            VideoPlayActivity.open(context, true);
                            // Only launches from MainActivity set the opened-from-main flag; other
                            // callers leave it unchanged.
                            if (context instanceof MainActivity) {
                                ActivityHelper.setOpenedFromMain(true);
                            }
                        }
                    });

        } else {
            // With platform 2 the position is played in place, with 1 as the last argument instead
            // of 0, and no activity is opened.
            MediaPlayerManager.getInstance().playPosition(items, point, 1);
        }
    }


    public static void singleVideoPlayActivity(final Context context, final MediaItem item) {
        VideoPlayActivity.open(context, true);
        MediaPlayerManager.getInstance().setPlayQueue(PlayQueueFactory.createVideoQueue(null));
        // The item is wrapped in a one-element list, so the queue holds just this video.
        MediaPlayerManager.getInstance().playItem(MediaItemUtils.asList(item), item, 1);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaPlayerManager.getInstance().setMediaInfo(MediaInfoFactory.create(null, item));
                MediaSetHelper.savePlayList(MediaItemUtils.asList(item));

            }
        });
    }

    /**
     * Same branching as the position-based overload, but it selects the item itself through
     * playItem rather than by index, and logs the platform in debug builds.
     */
    public static void doVideoItemClicked(final Context context, final List<MediaItem> previewsPlayList, final MediaItem currentPlayItem) {
        int displayPlatform = MediaPlayerManager.getInstance().getPlayQueue().getDisplayPlatform();
        if (Logger.DEBUG) Log.e("VideoPlayOpener", "doVideoItemClicked displayPlatform:" + displayPlatform);
        if (displayPlatform != 2) {
            ActivityHelper.checkAndRun((BaseActivity) context, true,
                    new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayerManager.getInstance().playItem(previewsPlayList, currentPlayItem,
                                    0);
                            VideoPlayActivity.open(context, true);
                            if (context instanceof MainActivity) {
                                ActivityHelper.setOpenedFromMain(true);
                            }
                        }
                    });

        } else {
            MediaPlayerManager.getInstance().playItem(previewsPlayList, currentPlayItem,
                    1);
        }
    }

    @Override
    public void openVideoPlayActivity(Context context, boolean show, boolean isCreate) {
        // Opens the activity through the same entry point the static helpers use, passing
        // isCreate.
        VideoPlayActivity.open(context, isCreate);
    }
}
