/*
 * Loads an item's cover image for the play service in two forms: one into a target for the
 * notification and one into a target for remote media controls. Each method builds a cover request
 * from the item and hands it to ImageLoader, using the service as context for the notification
 * load and the application for the remote load.
 */
package com.prisario.music.reflect;

import android.app.Application;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.cover.glide.NotificationImageTarget;
import app.mediasession.RemoteImageTarget;

@Keep
public class ServiceTargetLoader implements MusicPlayService.TargetLoader {

    @Override
    public void loadNotificationImage(MusicPlayService musicPlayService, MediaItem mediaItem) {
        NotificationImageTarget notifyTarget = new NotificationImageTarget(musicPlayService, mediaItem);
        ImageRequest request = new MediaCoverRequest(mediaItem);
        ImageLoader.loadCoverIntoTarget(musicPlayService, notifyTarget, request);
    }


    @Override
    public void loadRemoteImage(MusicPlayService musicPlayService, MediaItem mediaItem) {
        Application app = musicPlayService.getApplication();
        RemoteImageTarget remoteControlTarget = new RemoteImageTarget(musicPlayService, mediaItem);
        ImageRequest request = new MediaCoverRequest(mediaItem);
        ImageLoader.loadCover(app, remoteControlTarget, request);
    }

}
