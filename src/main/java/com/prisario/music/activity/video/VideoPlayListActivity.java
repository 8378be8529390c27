/*
 * Hosts the video playlist fragment and a video-to-audio control fragment. The static starters can
 * stash media items in SharedPrefs under "key_video_items", and initData reads them back into
 * mediaItems. When mediaItems is present, the screen is titled as an add-to-list screen and hides
 * its more and app-wall menu items. The video controller container is shown only for player type
 * 3, set from the current playback status at start and from bus events after that.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.fragment2.VideoPlayListFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;
import com.lb.library.SharedPrefs;

import com.squareup.otto.Subscribe;
import app.theme.ThemeManager2;
import app.wrap.value.MediaSetHolder;
import app.dialog.NewPlaylistDialog;
import app.subtitle.dialog.ListMenuDialog;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoPlayListActivity extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbarLayout;
    private List<MediaItem> mediaItems;

    public static void start(Context context) {
        AndroidUtil.start(context, VideoPlayListActivity.class);
    }

    /**
     * A single item is wrapped in a list, so initData always reads back a list.
     */
    public static void startWithItem(Context context, MediaItem mediaItem) {
        SharedPrefs.put("key_video_items", ListUtil.asList(mediaItem));
        AndroidUtil.start(context, VideoPlayListActivity.class);
    }

    public static void startWithItems(Context context, List<MediaItem> mediaItems) {
        SharedPrefs.put("key_video_items", mediaItems);
        AndroidUtil.start(context, VideoPlayListActivity.class);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // The title is the playlist name unless items were passed in, in which case the
        // add-to-list title is used.
        toolbarLayout.setTitleWithBack(this, mediaItems == null ? getResources().getString(R.string.video_play_list) : getResources().getString(R.string.add_to_list));
        FragmentTransaction transaction;
        // Both fragments are added only on first creation. On recreation, the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rl_container, VideoPlayListFragment.newInstance(), VideoPlayListFragment.class.getName());
            transaction.commitAllowingStateLoss();

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
            transaction.commitAllowingStateLoss();
        }
        // Reuses the bus handler to set the controller container from the current playback status.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_play_list;
    }

    /**
     * Add opens a new-playlist dialog tagged with this class name. More opens the list menu
     * anchored to the tapped view.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_add:
                NewPlaylistDialog.newInstance(3, 1).show(getSupportFragmentManager(),
                        VideoPlayListActivity.class.getName());
                break;
            case R.id.menu_more:
                new ListMenuDialog(this).show3(view);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_play_list_activity, menu);
        View moreView = menu.findItem(R.id.menu_more).getActionView();
        if (moreView instanceof ImageView) {
            int base = ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme() ? -12566464 : -1;
            ((ImageView) moreView).setColorFilter(new LightingColorFilter(base, 1));
            moreView.setOnClickListener(this);
        }
        menu.findItem(R.id.menu_more).setVisible(mediaItems == null);

        AppWallView mAppwallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager2.getInstance().applyTheme(mAppwallView);
        if (mAppwallView != null)
            mAppwallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppwallView.refresh();
                }
            }, 100);

        menu.findItem(R.id.menu_appwall).setVisible(mediaItems == null);

        View addView = menu.findItem(R.id.menu_add).getActionView();
        if (addView instanceof ImageView) {
            int base = ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme() ? -12566464 : -1;
            ((ImageView) addView).setColorFilter(new LightingColorFilter(base, 1));
            addView.setOnClickListener(this);
        }
        menu.findItem(R.id.menu_add).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onMediaDisplayChanged(final MediaSetHolder holder) {
        findViewById(R.id.video_controller_container).setVisibility(holder.getSet().getPlayerType() != 3 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean initData(Bundle extras) {
        // Reads the items stored by startWithItem or startWithItems. A null result leaves the
        // screen in plain playlist mode.
        mediaItems = (List<MediaItem>) SharedPrefs.get("key_video_items", false);
        return super.initData(extras);
    }
}
