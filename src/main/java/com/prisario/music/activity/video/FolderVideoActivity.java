/*
 * Shows the videos of one MediaSet passed in the launching intent, using a list fragment and two
 * playback-control fragments. At most one control bar is visible at a time, chosen by the current
 * playback. The toolbar title comes from the set's description, and the overflow action opens a
 * folder menu for the same set.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment2.VideoListFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.lb.library.AndroidUtil;

import app.wrap.value.MediaSetHolder;
import app.theme.ThemeManager2;
import app.subtitle.dialog.VideoFolderMenu;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class FolderVideoActivity extends BaseActivity {

    /**
     * Read from the intent in initView. It is null if the extra is absent; the title then falls
     * back and null is passed on to the list fragment and menu.
     */
    private MediaSet mediaSet;

    /**
     * The extra key must match the one initView reads.
     */
    public static void start(Context context, MediaSet set) {
        Intent intent = new Intent(context, FolderVideoActivity.class);
        intent.putExtra("key_video_set", set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.folder_list_video;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mediaSet = getIntent().getParcelableExtra("key_video_set");
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(R.string.tab_video_title), R.drawable.vector_menu_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidUtil.end(FolderVideoActivity.this);
            }
        });
        // The title is replaced by the set's description, or "Unknown" when there is no set.
        toolbarLayout.setTitle(mediaSet != null ? mediaSet.getDes() : "Unknown");
        // Only on a fresh start, because after recreation the fragment manager restores these
        // fragments itself.
        if (null == savedInstanceState) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName());
            ft.replace(R.id.main_fragment_container, VideoListFragment.newInstance(mediaSet, false), VideoListFragment.class.getName());
            ft.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
            ft.commitAllowingStateLoss();
        }
        // Syncs the control bars with the current playback status right away.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_folder_video_activity, menu);
        MenuItem moreMenu = menu.findItem(R.id.menu_more);
        View moreView = moreMenu.getActionView();
        // The action view gets its own tint and click listener. The tint is dark grey on a light
        // theme and white otherwise.
        if (moreView instanceof ImageView) {
            ((ImageView) moreView).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? 0xff404040 : 0xffffffff, 1));
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the folder menu for this activity's set, anchored to the tapped action
                    // view.
                    new VideoFolderMenu(FolderVideoActivity.this, 1, mediaSet).show(v);
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder holder) {
        View videoController = findViewById(R.id.video_controller_container);
        View mainControl = findViewById(R.id.main_control_container);
        // Returns early when either container cannot be found, so an event that arrives while the
        // views are absent does nothing instead of throwing.
        if (videoController == null || mainControl == null) {
            return;
        }
        // Type 3 shows only the video control bar, 4 shows only the main control bar, and any
        // other value hides both.
        switch (holder.getSet().getPlayerType()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }
}
