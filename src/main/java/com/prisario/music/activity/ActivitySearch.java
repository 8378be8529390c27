/*
 * Shows search above a player control bar. A fresh start places a MainControlFragment and a
 * SearchFragment in their containers in one transaction. The control container is visible only
 * while the current set's player type is 4, and this is checked in syncState and again on every
 * MediaSetHolder event.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment.SearchFragment;
import com.lb.library.AndroidUtil;

import app.wrap.value.MediaSetHolder;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivitySearch extends BaseActivity {
    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }


    protected void initView(View view, Bundle bundle) {
        FragmentTransaction transaction;
        // A transaction runs only on a fresh start, because the fragment manager brings both
        // fragments back after recreation.
        if (bundle == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName());
            transaction.replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    protected void syncState() {
        super.syncState();
        // Runs the same visibility check as the event handler, using the controller's current
        // playback status.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder from) {
        // Any player type other than 4 hides the bar with GONE, so it also takes up no space.
        findViewById(R.id.main_control_container).setVisibility(from.getSet().getPlayerType() != 4 ? View.GONE : View.VISIBLE);
    }
}
