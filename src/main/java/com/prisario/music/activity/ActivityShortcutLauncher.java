/*
 * Routes launcher and shortcut intents for the music screen. Shuffle and play actions start audio
 * through the AudioController singleton and close the activity at once. Any other intent chooses
 * which fragment fills the main container. On a first creation initView adds the main and video
 * control fragments and passes the launch intent to handleIntent. On every creation it then sets
 * the visible control container from the current playback status and attaches the floating button
 * and location view to the fragment in the main container. Later intents arrive through
 * onNewIntent and take the same handleIntent path.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.AlbumMusicFragment;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment.SearchFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.ApplicationHolder;

import app.theme.ThemeManager2;
import app.wrap.value.MediaSetHolder;
import app.intent.MediaSetUtil;
import app.intent.AdHelper;
import com.squareup.otto.Subscribe;

import com.prisario.adv.AdvManager;
import app.media.sync.MediaScanManager;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityShortcutLauncher extends BaseActivity {

    /**
     * Floating button that updateFloatingView hands to the current main fragment, or detaches when
     * that container is empty.
     */
    private CustomFloatingActionButton fabButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    protected boolean isLauncherActivity() {
        return true;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Shuffle plays a songs set built with argument 0, and play resumes playback. Both finish
        // the activity and return true without calling super.initData, so none of the one-time
        // setup below runs for them.
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playSet(MediaSetUtil.createSongsSet(this, 0), null);
            finish();
            return true;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().startPlayback();
            finish();
            return true;
        }
        // The flag is set before the setup calls, so the theme, ads, ad requests and media scan
        // start only while the flag is still false, even if this activity is created again.
        if (!ApplicationHolder.getInstance().isInitialized()) {
            ApplicationHolder.getInstance().setInitialized(true);
            ThemeManager2.getInstance().getCurrentTheme();
            AdHelper.initAppWallAndAds(getApplicationContext());
            AdvManager.getInstance().setRequestAllowed(this, true);
            MediaScanManager.getInstance().refresh();
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        fabButton = rootView.findViewById(R.id.main_float_button);
        // Starts with the button detached and the location view hidden; updateFloatingView later
        // attaches both to the main fragment if one exists.
        fabButton.attachRecyclerView(null, null);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        // On a restore the FragmentManager brings back the earlier fragments, so adding them and
        // handling the launch intent happen only on a first creation.
        if (savedInstanceState == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName());
            beginTransaction.replace(R.id.video_control_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getSimpleName());
            beginTransaction.commitAllowingStateLoss();
            handleIntent(getIntent());
        }
        // Runs on restores too, so the visible control container always matches the player type of
        // the current playback status.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
        updateFloatingView();
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder info) {
        switch (info.getSet().getPlayerType()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_control_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_control_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_control_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void updateFloatingView() {
        // Posting defers the lookup until after this call returns, which gives a fragment just
        // committed with commitAllowingStateLoss the chance to be in the container first.
        fabButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (null != baseFragment) {
                    baseFragment.attachFloatingViews(fabButton, locationView);
                } else {
                    fabButton.attachRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }


    private void handleIntent(Intent intent) {
        BaseFragment fragment = null;
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playSet(MediaSetUtil.createSongsSet(this, 0), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().startPlayback();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = AlbumMusicFragment.newInstance(MediaSetUtil.createRecentAddSet(this, 0));
        } else {
            // Any other action, including none, opens an album list. An extra_type of "music_set"
            // makes extra_data be parsed into a set; any other type, or a null parse result, falls
            // back to the recently added set.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MediaSet set = null;
            if ("music_set".equals(type)) {
                set = MediaSetUtil.parseSet(data);
            }
            fragment = AlbumMusicFragment.newInstance(set == null ? MediaSetUtil.createRecentAddSet(this, 0) : set);
        }
        // Not put on the back stack, so the launch fragment replaces whatever was in the container
        // with no way back to it.
        replaceFragment(fragment, false);
    }

    @Override
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        // The simple class name is the tag, so two fragments of the same class share a tag.
        String fragmentTag = fragment.getClass().getSimpleName();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.main_fragment_container, fragment, fragmentTag);
        if (addToBackStack) {
            beginTransaction.addToBackStack(null);
        }
        // State loss is allowed so the replace still goes through if it is called after the
        // activity's state has been saved.
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance handles the new intent just like a first launch; shuffle and play
        // still finish the activity.
        handleIntent(intent);
    }
}
