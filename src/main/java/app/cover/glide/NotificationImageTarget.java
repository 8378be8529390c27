/*
 * Glide target that receives palette colours for a media item's cover and updates the playback
 * notification through MusicPlayService. Every callback is dropped when the player type is 2, or
 * when the item is no longer AudioController's current item, so a late load for an earlier track
 * cannot overwrite the notification. Failure and clearing post empty colours; success posts the
 * loaded ones.
 */
package app.cover.glide;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.notify.PlayNotificationInfo;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;

public class NotificationImageTarget extends CustomTarget<PaletteColors> {
    /**
     * The requested size is 120 dp converted to pixels once, when the class loads; at a density of
     * 3 that is 360 px.
     */
    private static final int TARGET_SIZE = DensityUtils.dp2px(ApplicationHolder.getInstance().getApplication(), 120f);

    private MusicPlayService musicService;
    private MediaItem mediaItem;

    public NotificationImageTarget(MusicPlayService musicService, MediaItem mediaItem) {
        super(TARGET_SIZE, TARGET_SIZE);
        this.musicService = musicService;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onLoadFailed(Drawable getErrorDrawable) {
        if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 2) {
            return;
        }
        // equals is called on the stored item, so the target must be constructed with a non-null
        // MediaItem.
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            musicService.updateNotification(new PlayNotificationInfo(mediaItem, AudioController.getInstance().isPlaying(), PaletteColors.empty()));
        }
    }


    /**
     * Same guards as onLoadFailed. The notification is posted with empty palette colours.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 2) {
            return;
        }
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            musicService.updateNotification(new PlayNotificationInfo(mediaItem, AudioController.getInstance().isPlaying(), PaletteColors.empty()));
        }
    }

    @Override
    public void onResourceReady(PaletteColors resource, Transition<? super PaletteColors> transition) {
        if (Logger.DEBUG) {
            Log.e("NotificationImageTarget", "onResourceReady");
        }
        if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 2) {
            return;
        }
        // The playing state is read when the result arrives, not when the load started.
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            musicService.updateNotification(new PlayNotificationInfo(mediaItem, AudioController.getInstance().isPlaying(), resource));
        }
    }


}
