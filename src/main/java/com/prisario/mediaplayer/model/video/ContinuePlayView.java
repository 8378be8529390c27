/*
 * Overlay frame that inflates a continue-play panel, shows it for three seconds at a time and
 * sizes its inner row to the screen orientation. Its two buttons either ask the AudioController
 * singleton to seek to 0 and then hide, or just hide. The row is looked up only in
 * onFinishInflate, so refreshLayout works only after inflation. setActivity lets a forced portrait
 * layout override the device orientation.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.mediaplayer.player.module.AudioController;

import com.prisario.music.activity.video.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

import com.lb.library.ScreenUtils;
import com.lb.library.DensityUtils;

public class ContinuePlayView extends FrameLayout implements View.OnClickListener {
    private VideoPlayActivity activity;
    private LinearLayout continuePlayLayout;

    /**
     * Posted by show and cancelled by hide, so at most one auto-hide is pending at a time.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            setVisibility(View.GONE);

        }
    };

    public void hide() {
        setVisibility(View.GONE);
        removeCallbacks(hideRunnable);
    }

    public void show() {
        // Dropping the pending hide first means a repeated show restarts the 3000 ms timer instead
        // of hiding at the earlier deadline.
        removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        postDelayed(hideRunnable, 3000);
    }

    public ContinuePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContinuePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void updateLayoutParams(boolean isLandscape) {
        Context context = getContext();
        // Portrait uses the shorter screen side and landscape the longer one. Example at density
        // 3: a 1080 px short side gives 48 px padding and a row width of 1080 − 96 = 984, while
        // landscape keeps the full long side with 144 px margins.
        int screenWidth = !isLandscape ? ScreenUtils.getScreenMinSide(context)
                : ScreenUtils.getScreenMaxSide(context);
        // The cast requires the row's parent in the overlay layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) continuePlayLayout
                .getLayoutParams();
        int padding = DensityUtils.dp2px(getContext(),
                isLandscape ? 48.0f : 16.0f);
        layoutParams.width = !isLandscape ? screenWidth - 2 * padding
                : screenWidth;
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        continuePlayLayout.setLayoutParams(layoutParams);
    }

    public void setActivity(VideoPlayActivity activity) {
        this.activity = activity;
    }

    public void refreshLayout() {
        boolean isLandscape = (activity == null || !activity.isForcePortraitLayout())
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutParams(isLandscape);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start_over) {
            AudioController.getInstance().seekTo(0, true);
            hide();
        }
        else if (v.getId() == R.id.continue_close) {
            hide();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = LinearLayout.inflate(getContext(), R.layout.layout_video_overlay_continue_play, null);
        addView(view);
        view.findViewById(R.id.tv_start_over).setOnClickListener(this);
        view.findViewById(R.id.continue_close).setOnClickListener(this);
        continuePlayLayout = view.findViewById(R.id.layout_continue_play);
    }
}
