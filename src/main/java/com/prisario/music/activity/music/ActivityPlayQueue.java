/*
 * Shows the current play queue full screen by hosting PlayQueueFragment in the layout's container.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.R;
import com.prisario.music.activity.base.BaseMediaActivity;

import app.media.music.ui.fragment.main.PlayQueueFragment;

/**
 * 正在播放列表界面
 */
public class ActivityPlayQueue extends BaseMediaActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityPlayQueue.class));
    }

    @Override
    protected int getLayoutId() {
        return video.player.mediaplayer.hdvideoplayer.R.layout.activity_play_queue;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a second copy. The container id comes from the imported material R
        // class, while the layout comes from the app's R.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container, PlayQueueFragment.newInstance(true), PlayQueueFragment.class.getName());
            transaction.commit();
        }
    }
}
