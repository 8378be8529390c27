/*
 * Shows the continue-play view as an overlay: createView inflates it and hands it the activity,
 * and show2 lets the base class attach it before the view lays itself out and shows. remove both
 * detaches the overlay and hides the view. When the view reports that it has hidden itself, onHide
 * removes the overlay, so the view and the overlay always go away together.
 */
package com.prisario.mediaplayer.model.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.music.activity.video.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The "start over" offer shown when a video resumes where it was left: a ContinuePlayView over the
 * video, which hides itself after 3 seconds.
 */
public class ContinuePlayOverlay extends BaseOverlay {

    private ContinuePlayView continuePlayView;

    public ContinuePlayOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        continuePlayView = (ContinuePlayView) activity.getLayoutInflater().inflate(R.layout.layout_video_continue_play_view, null);
        continuePlayView.setActivity(activity);
        return continuePlayView;
    }

    @Override
    public void show2() {
        super.show2();
        continuePlayView.refreshLayout();
        continuePlayView.show();
    }

    /**
     * Counts as attached only while the view is visible, so an overlay whose view has hidden but
     * is still in place reads as not attached.
     */
    @Override
    public boolean isAttached() {
        return super.isAttached() && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void remove() {
        super.remove();
        // The view exists only after createView has run, so a remove before the first show skips
        // the hide.
        if (continuePlayView != null) {
            continuePlayView.hide();
        }
    }

    @Override
    public void onHide() {
        remove();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected int getViewHeight() {
        return android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
    }
}
