/*
 * Last page of the video player help overlay: a tap on the finish button or anywhere on the page
 * root asks VideoPlayActivity to remove the controller fragment, closing the guide.
 */
package com.prisario.music.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoHelpFragment2 extends BaseFragment implements View.OnClickListener {

    public static VideoHelpFragment2 newInstance() {
        return new VideoHelpFragment2();
    }

    /**
     * Called from the framework initViews override; this overload only wires the two click
     * targets.
     */
    private void initViews(View view) {
        view.findViewById(R.id.finish).setOnClickListener(this);
        view.findViewById(R.id.fragment_video_player_guide2).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help2;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
            case R.id.fragment_video_player_guide2:
                ((VideoPlayActivity) activity).removeControllerFragment();
                break;
        }
    }
}
