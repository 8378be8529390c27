/*
 * Shows a seek preview made of a frame image, a progress bar and a time label while the user drags
 * across the video. show2 attaches the view to the activity's thumbnail container and records the
 * playback position at that moment as the anchor. updateProgress then labels each dragged position
 * with its signed distance from that anchor, moveIndicator slides the preview box or its pointer,
 * and setFrameBitmap fills in decoded frames. remove clears the anchor and puts the loading image
 * back, so the next drag starts blank.
 */
package com.prisario.mediaplayer.model.video;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.overlay.FormatUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class FramePreviewOverlay extends BaseOverlay {

    private ImageView frameImage;
    private ProgressBar frameProgress;
    private TextView frameText;
    private LinearLayout thumbLayout;
    private View rootView;
    private AppCompatImageView indicator;
    /**
     * Playback position read when the preview was shown, in the same units as the progress passed
     * to updateProgress; remove resets it to 0.
     */
    private int anchorPosition;
    private RelativeLayout thumbRoot;

    public FramePreviewOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void setFrameBitmap(Bitmap bitmap) {
        // Frames that arrive after the preview was detached, or before it was ever created, are
        // dropped.
        if (bitmap != null && view != null && view.getParent() != null) {
            frameImage.setImageBitmap(bitmap);
        }
    }

    /**
     * xSlide is the touch x in pixels. The 180dp box follows the finger while it fits on screen;
     * near either edge the box keeps its last translation and only the pointer shifts. Example
     * with a 1080px screen and a 540px box: x=500 moves the box by 230, x=100 moves the pointer by
     * -170, and x=1000 moves the pointer by 730-540=190.
     */
    public void moveIndicator(float xSlide) {
        int width = ScreenUtils.getScreenWidth(activity);
        float offset = xSlide - DensityUtils.dp2px(activity, 180f) / 2f;
        if (xSlide < DensityUtils.dp2px(activity, 180f) / 2f) {
            if (indicator != null) {
                indicator.setTranslationX(offset);
            }
        } else if (xSlide + DensityUtils.dp2px(activity, 180f) / 2f >= width) {

            if (indicator != null) {
                indicator.setTranslationX(offset - (width - DensityUtils.dp2px(activity, 180f)));
            }
        } else {
            if (thumbRoot != null) {
                thumbRoot.setTranslationX(offset);
            }
        }
    }

    @Override
    protected void addToLayout() {
        FrameLayout layout = activity.findThumbView();
        // Inserting at the end of the child list makes the preview draw above the container's
        // other children.
        layout.addView(view, layout.getChildCount());
    }

    @Override
    public void show2() {
        if (view == null) {
            view = createView();
            if (needsTouchBlock()) {
                // Consumes every touch, so touches on the preview do not reach views beneath it.
                view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        if (view.getParent() == null) {
            addToLayout();
        }
        // This is read again on every call, so the anchor is the position at the latest show2 and
        // not at the first view build.
        anchorPosition = AudioController.getInstance().getPlayerIndex();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.video_frame_pop, null);
        frameImage = rootView.findViewById(R.id.video_frame_image);
        frameText = rootView.findViewById(R.id.video_frame_text);
        frameProgress = rootView.findViewById(R.id.video_frame_progress);
        thumbLayout = rootView.findViewById(R.id.ll_thumb);
        thumbRoot = rootView.findViewById(R.id.rl_thumb);
        indicator = rootView.findViewById(R.id.indicatie);
        indicator.setColorFilter(new LightingColorFilter(activity.getResources().getColor(R.color.black_90), 1));
        return rootView;
    }

    @Override
    public void remove() {
        super.remove();
        anchorPosition = 0;
        if (frameImage != null) {
            frameImage.setImageResource(R.drawable.player_frame_loading);
        }
    }

    @Override
    protected int getViewHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getViewWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    public void setControllerVisible(boolean visible) {
        if (rootView != null) {
            rootView.findViewById(R.id.video_overlay_bottom_controller).setVisibility(visible ? View.GONE : View.INVISIBLE);
        }
    }

    public void resetIndicator() {
        if (indicator != null) {
            indicator.setTranslationX(0);
        }
        if (thumbRoot != null) {
            thumbRoot.setTranslationX(0);
        }
    }

    public void updateProgress(MediaItem item, int progress) {
        if (view != null && view.getParent() != null) {
            // The maximum follows the item's duration on each call. With anchor 60000 and progress
            // 75000 the label is formatDuration(75000) + "[+" + formatDuration(15000) + "]"; at
            // progress 45000 it uses "-" with the same 15000.
            frameProgress.setMax(item.getDuration());
            frameProgress.setProgress(progress);
            StringBuffer buffer = new StringBuffer();
            buffer.append(FormatUtils.formatDuration(progress));
            buffer.append("[");
            if (progress >= anchorPosition) {
                buffer.append("+").append(FormatUtils.formatDuration(progress - anchorPosition));
            } else {
                buffer.append("-").append(FormatUtils.formatDuration(anchorPosition - progress));
            }
            buffer.append("]");
            frameText.setText(buffer.toString());
        }
    }
}
