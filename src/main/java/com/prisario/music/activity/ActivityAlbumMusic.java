/*
 * Shows the tracks of one media set in an AlbumMusicFragment, above a control area that switches
 * between a main controller and a video-to-audio controller according to the player type. The set
 * comes from the launching intent, either as a parsed string or as a parcelable, and falls back to
 * a songs set. All three fragments are added only on first creation. After that, the floating
 * button and index location view are handed to whatever fragment fills the main container.
 */
package com.prisario.music.activity;

import android.content.Context;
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
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.intent.MediaSetUtil;
import app.wrap.value.MediaSetHolder;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityAlbumMusic extends BaseActivity {

    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;


    /**
     * Stores the set under "KEY_MUSIC_SET", which resolveMediaSet reads as its second choice.
     */
    public static void start(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", mediaSet);
        context.startActivity(intent);
    }

    /**
     * A "music_set" string in extra_data is tried first. If the type differs or parsing gives
     * null, the parcelable is used. If that is also missing, the result is createSongsSet(this,
     * 0), so the result is never null.
     */
    private MediaSet resolveMediaSet(Intent intent) {
        String scheme = intent.getStringExtra("extra_type");
        String data = intent.getStringExtra("extra_data");
        MediaSet set = "music_set".equals(scheme) ? MediaSetUtil.parseSet(data) : null;
        if (set == null)
            set = intent.getParcelableExtra("KEY_MUSIC_SET");
        return set != null ? set : MediaSetUtil.createSongsSet(this, 0);
    }

    /**
     * Posted so the fragment lookup runs later than the transaction committed in initView. With no
     * fragment, the button is detached from any list and the location view is hidden.
     */
    @Override
    public void updateFloatingView() {
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null)
                    fragment.attachFloatingViews(floatingButton, locationView);
                else {
                    floatingButton.attachRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        floatingButton = rootView.findViewById(R.id.main_float_button);
        floatingButton.attachRecyclerView(null, null);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        // With a saved bundle, the fragment manager restores the three fragments itself; replacing
        // them here would create fresh instances on each recreation.
        if (bundle == null) {
            MediaSet set = resolveMediaSet(getIntent());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(set), AlbumMusicFragment.class.getSimpleName());
            transaction.replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName());
            transaction.replace(R.id.video_control_container, new VideoToAudioControlFragment(),VideoToAudioControlFragment.class.getSimpleName());
            transaction.commit();
        }
        // Called directly once so the control areas match the current playback status before any
        // bus event arrives.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
        updateFloatingView();
    }


    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder event) {
        // Type 3 shows only the video control, type 4 shows only the main control, and any other
        // type hides both. Placing default between the cases does not change which case matches.
        switch (event.getSet().getPlayerType()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_control_container).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_control_container).setVisibility(View.GONE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_control_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }
}
