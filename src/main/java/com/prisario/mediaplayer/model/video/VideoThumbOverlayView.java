/*
 * Wraps a FramePreviewOverlay built from the VideoPlayActivity and passes show, hide, controller
 * visibility and configuration changes through to it.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.music.activity.video.VideoPlayActivity;

public class VideoThumbOverlayView extends FrameLayout {
    private VideoPlayActivity activity;
    private FramePreviewOverlay thumbnailOverlay;

    public VideoThumbOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the activity itself, or this cast fails.
        activity = (VideoPlayActivity) context;
        thumbnailOverlay = new FramePreviewOverlay(activity);
    }

    public void show() {
        thumbnailOverlay.onShow();
    }

    public void hide() {
        thumbnailOverlay.onHide();
    }
    
    public void setOverlayShown(boolean show) {
        if (thumbnailOverlay != null) {
            // Passes the flag straight to the overlay's setControllerVisible.
            thumbnailOverlay.setControllerVisible(show);
        }
    }
    
    public FramePreviewOverlay getThumbnailOverlay() {
        return thumbnailOverlay;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the overlay receives the change; FrameLayout's own onConfigurationChanged is not
        // called.
        thumbnailOverlay.onConfigurationChanged(newConfig);
    }
}
