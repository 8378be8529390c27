/*
 * Hosts the play queue: the screen's only content is a QueueFragment placed in the main fragment
 * container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.QueueFragment;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityQueue extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityQueue.class));
    }


    protected void initView(View view, Bundle bundle) {
        FragmentTransaction transaction;
        // A null bundle means a fresh start. After recreation, the fragment manager restores the
        // fragment that is already there, so the transaction is skipped.
        if (bundle == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, new QueueFragment(), QueueFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }
}
