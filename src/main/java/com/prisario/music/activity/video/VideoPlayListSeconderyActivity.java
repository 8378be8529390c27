/*
 * Shows the videos of one playlist. The MediaSet arrives as the parcelable extra "key_video_set",
 * names the toolbar, and is passed to VideoListFragment and to the playlist menu behind the more
 * icon. The video controller container is visible only for player type 3, set from the playback
 * status at start and from bus events after that.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.fragment2.VideoListFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.activity.base.BaseActivity;

import com.squareup.otto.Subscribe;
import app.theme.ThemeManager2;
import app.wrap.value.MediaSetHolder;
import app.subtitle.dialog.VideoPlaylistMenu;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoPlayListSeconderyActivity extends BaseActivity implements View.OnClickListener {


    private MediaSet mediaSet;

    /**
     * The set travels inside the Intent, and initView reads it back with getParcelableExtra under
     * the same key.
     */
    public static void start(Context context, MediaSet videoPlaylist) {
        Intent intent = new Intent(context, VideoPlayListSeconderyActivity.class);
        intent.putExtra("key_video_set", videoPlaylist);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Null when the extra is absent. The title then falls back to "Unknown", while the
        // fragment and the menu receive the null set.
        mediaSet = getIntent().getParcelableExtra("key_video_set");

        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // The back icon runs onBackPressed.
        toolbarLayout.setupToolbar(this, getString(R.string.tab_video_title), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarLayout.setTitle(mediaSet != null ? mediaSet.getName() : "Unknown");
        // A single transaction places both the list fragment and the controller fragment, and only
        // on first creation, because the fragment manager restores them after recreation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, VideoListFragment.newInstance(mediaSet, false), VideoListFragment.class.getName());
            transaction.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
            transaction.commitAllowingStateLoss();
        }
        // Reuses the bus handler to set the controller container from the current playback status.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_video_play_list_secendery_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_more:
                new VideoPlaylistMenu(this, mediaSet).show3(view);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_list_secendery, menu);
        View moreView = menu.findItem(R.id.menu_more).getActionView();
        if (moreView instanceof ImageView) {
            int base = ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme() ? -12566464 : -1;
            ((ImageView) moreView).setColorFilter(new LightingColorFilter(base, 1));
            moreView.setOnClickListener(this);
        }

        AppWallView mAppwallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager2.getInstance().applyTheme(mAppwallView);
        if (mAppwallView != null)
            mAppwallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppwallView.refresh();
                }
            }, 100);

        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onMediaDisplayChanged(final MediaSetHolder holder) {
        findViewById(R.id.video_controller_container).setVisibility(holder.getSet().getPlayerType() != 3 ? View.GONE : View.VISIBLE);
    }


}
