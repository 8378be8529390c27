package com.prisario.music.reflect;

import android.app.Application;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import common.media.video.module.image.ImageLoader;
import common.media.video.module.image.ImageRequest;
import common.media.video.module.image.MediaImageRequest;
import common.media.video.module.image.NotificationTarget;
import common.media.video.module.image.RemoteControlTarget;

@Keep
public class ServiceTargetLoader implements MusicPlayService.TargetLoader {

    @Override
    public void loadNotificationImage(MusicPlayService musicPlayService, MediaItem mediaItem) {
        NotificationTarget notifyTarget = new NotificationTarget(musicPlayService, mediaItem);
        ImageRequest request = new MediaImageRequest(mediaItem);
        // Caching is turned off in memory and on disk, so each request loads the artwork again.
        request.setCacheInMemory(false);
        request.setCacheOnDisk(false);
        ImageLoader.load(musicPlayService, notifyTarget, request);
    }


    @Override
    public void loadRemoteImage(MusicPlayService musicPlayService, MediaItem mediaItem) {
        Application app = musicPlayService.getApplication();
        RemoteControlTarget remoteControlTarget = new RemoteControlTarget(musicPlayService, mediaItem);
        ImageRequest request = new MediaImageRequest(mediaItem);
        request.setCacheInMemory(false);
        request.setCacheOnDisk(false);
        // Loads with the application context rather than the service for the remote-control
        // artwork.
        ImageLoader.load(app, remoteControlTarget, request);
    }

}
