package com.prisario.music.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.visualizer.VisualizerView;

import app.overlay.MusicPreferences;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Visualizer page of the player: the visualizer view takes its data from VisualizerController
 * itself and draws in the effect type chosen on the effect screen.
 */
public class VisualizerFragment extends BaseFragment {
    private VisualizerView visualizerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_visualizer;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        visualizerView = view.findViewById(R.id.visualizer_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The effect screen may have changed the type meanwhile.
        visualizerView.setRender(visualizerView.createRender(MusicPreferences.getInstance().getEffectType()));
    }
}
