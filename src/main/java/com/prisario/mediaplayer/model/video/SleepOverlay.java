/*
 * Covers the screen area under this overlay with opaque black for sleep mode; a tap anywhere on it
 * removes it, and removing it while attached shows a closing toast.
 */
package com.prisario.mediaplayer.model.video;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ToastUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class SleepOverlay extends BaseOverlay implements View.OnClickListener{


    public SleepOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_video_overlay_sleep, null);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void remove() {
        // The toast appears only while the view is attached, so calling remove on an overlay that
        // is already gone stays silent.
        if(isAttached()) {
            ToastUtil.show(activity, R.string.sleep_close);
        }
        super.remove();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xff000000);
    }

    @Override
    protected boolean needsTouchBlock() {
        return false;
    }

    @Override
    public void onClick(View v) {
        remove();
    }
}
