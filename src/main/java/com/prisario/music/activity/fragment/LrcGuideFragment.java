/*
 * Shows a full-screen guide overlay that plays a looping two-frame animation and lines its content
 * up with the activity's view pager. The content position is computed after layout, posted from
 * initViews and again on each configuration change. Tapping anywhere sets a preference flag to
 * false and closes the fragment. The animation runs only between onResume and onPause.
 */
package com.prisario.music.activity.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.overlay.MusicPreferences;

import video.player.mediaplayer.hdvideoplayer.R;

public class LrcGuideFragment extends BaseFragment {
    private AnimationDrawable animation;

    /**
     * The top margin is the status bar height, plus 64 dp in portrait only. The content takes
     * view_pager's current size, so this must run after layout. Example: a 72 px status bar and 64
     * dp at density 3 (192 px) give 264 px in portrait and 72 px in landscape. Any exception, such
     * as a missing view_pager, is logged and the layout is left unchanged.
     */
    private void updateGuideMargin(boolean horizontal) {
        try {
            View viewPager = ((BaseActivity) this.activity).findViewById(R.id.view_pager);
            int pager_height = ScreenUtils.getStatusBarHeight(this.activity);
            if (!horizontal) {
                pager_height += DensityUtils.dp2px(this.activity, 64.0f);
            }
            FrameLayout contentView = (FrameLayout) this.rootView.findViewById(R.id.fragment_lrc_gide_content);
            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(viewPager.getWidth(), viewPager.getHeight());
            rl.topMargin = pager_height;
            contentView.setLayoutParams(rl);
        } catch (Exception e) {
            Logger.error(LrcGuideFragment.class.getSimpleName(), e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lrc_guide;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.lrc_gide_image);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LrcGuideFragment.this.updateGuideMargin(ScreenUtils.isLandscape(LrcGuideFragment.this.activity));
            }
        });
        Drawable gide_1 = this.activity.getResources().getDrawable(R.drawable.lrc_gide_1);
        Drawable gide_2 = this.activity.getResources().getDrawable(R.drawable.lrc_gide_2);
        // Loops two frames: the second image for 800 ms, then the first for 400 ms. The loop
        // repeats because setOneShot is false.
        this.animation = new AnimationDrawable();
        this.animation.addFrame(gide_2, 800);
        this.animation.addFrame(gide_1, 400);
        this.animation.setOneShot(false);
        imageView.setImageDrawable(this.animation);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference flag is set to false before the fragment closes.
                MusicPreferences.getInstance().setLrcGide(false);
                LrcGuideFragment.this.closeFragment();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.rootView != null) {
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the orientation from the new configuration rather than from the
                    // activity, after the posted layout pass.
                    LrcGuideFragment.this.updateGuideMargin(ScreenUtils.isLandscape(newConfig));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animation is stopped here and restarted in onResume; the null checks cover calls
        // before initViews has created it.
        if (this.animation != null) {
            this.animation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.animation != null) {
            this.animation.start();
        }
    }
}
