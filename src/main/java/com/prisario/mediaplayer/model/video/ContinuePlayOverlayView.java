/*
 * Hosts a ContinuePlayOverlay created from the enclosing VideoPlayActivity and passes show, hide
 * and configuration changes on to it.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.music.activity.video.VideoPlayActivity;

public class ContinuePlayOverlayView extends FrameLayout {
    private VideoPlayActivity activity;
    private ContinuePlayOverlay overlay;

    public ContinuePlayOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContinuePlayOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be the VideoPlayActivity itself; a wrapped context makes this cast
        // fail.
        activity = (VideoPlayActivity) context;
        overlay = new ContinuePlayOverlay(activity);
    }

    public void show() {
        // Calls the overlay's onShow hook, not BaseOverlay.show2.
        overlay.onShow();
    }

    public void hide() {
        overlay.onHide();
    }
    
    public ContinuePlayOverlay getContinuePlayOverlay() {
        return overlay;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the overlay handles the change; FrameLayout's own handler is not called.
        overlay.onConfigurationChanged(newConfig);
    }
}
