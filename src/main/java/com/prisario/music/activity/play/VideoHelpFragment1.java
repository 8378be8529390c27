/*
 * First page of the video player help overlay: it lays out its hint views for the current
 * orientation and, on a tap on the next button or anywhere on the page root, asks
 * VideoPlayActivity to show the second help page. Orientation handling is shared by initial setup
 * and onConfigurationChanged, so rotating while the page is open reflows it.
 */
package com.prisario.music.activity.play;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoHelpFragment1 extends BaseFragment implements View.OnClickListener {
    private FrameLayout volumeLayoutParent;
    private LinearLayout progressLayout;
    private ImageView rewindIcon;
    private ImageView speedIcon;

    public static VideoHelpFragment1 newInstance() {
        return new VideoHelpFragment1();
    }

    private void initViews(View view) {
        view.findViewById(R.id.next).setOnClickListener(this);
        view.findViewById(R.id.fragment_video_player_guide1).setOnClickListener(this);
        progressLayout = view.findViewById(R.id.help_progress_layout);
        volumeLayoutParent = view.findViewById(R.id.help_volume_layout_parent);
        rewindIcon = view.findViewById(R.id.player_help_rewind);
        speedIcon = view.findViewById(R.id.player_help_speed);
        // Applied once here because onConfigurationChanged only covers later rotations.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    private void updateLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rewindIcon.setVisibility(View.GONE);
            speedIcon.setVisibility(View.GONE);
        } else {
            rewindIcon.setVisibility(View.VISIBLE);
            speedIcon.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams progressLayoutParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
        FrameLayout.LayoutParams volumeLayoutParams = (FrameLayout.LayoutParams) volumeLayoutParent.getLayoutParams();
        // Portrait pushes the progress hint 100dp down and insets the volume hint 60dp from each
        // side with 100dp below it; landscape drops the progress margin, widens the side insets to
        // 120dp and removes the bottom one, and only landscape shows the rewind and speed hints.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            progressLayoutParams.setMargins(0, DensityUtils.dp2px(activity, 100f), 0, 0);
            volumeLayoutParams.setMargins(DensityUtils.dp2px(activity, 60f), 0, DensityUtils.dp2px(activity, 60f), DensityUtils.dp2px(activity, 100f));
        } else {
            progressLayoutParams.setMargins(0, 0, 0, 0);
            volumeLayoutParams.setMargins(DensityUtils.dp2px(activity, 120f), 0, DensityUtils.dp2px(activity, 120f), DensityUtils.dp2px(activity, 0f));
        }
        // The params are set back so the changed margins trigger a new layout pass.
        progressLayout.setLayoutParams(progressLayoutParams);
        volumeLayoutParent.setLayoutParams(volumeLayoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help1;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            // Both ids lead to the same step, so the whole page acts as a next button.
            case R.id.fragment_video_player_guide1:
                ((VideoPlayActivity) activity).showController(VideoHelpFragment2.newInstance());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(getResources().getConfiguration());
    }
}
