package com.prisario.music.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseFragment;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Page whose content comes entirely from its layout; it has no view setup.
 */
public class VisualizerFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_visualizer;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }
}
