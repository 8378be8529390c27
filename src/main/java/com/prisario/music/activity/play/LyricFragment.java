/*
 * Shows the current track's lyrics, kept in step with the playback position, plus buttons for
 * searching lyrics and changing their style. initViews seeds the view by calling the same Otto
 * subscribers that later handle track and progress events, with values read straight from
 * AudioController, so it is correct before the first event arrives. Style changes come in through
 * onEvent and are re-read from MusicPreferences.
 */
package com.prisario.music.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.ToastUtil;

import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.overlay.MusicPreferences;
import app.dialog.LyricSearchDialog;
import app.dialog.LyricSettingDialog;
import app.equalizer.model.LyricStyleChangedEvent;
import app.lyric.loader.LyricLoader;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class LyricFragment extends BaseFragment implements View.OnClickListener {
    private LyricView lyricView;
    private ImageView searchButton;
    /**
     * Track last reported by onMusicChanged; may be null, which the search button checks before
     * opening a dialog.
     */
    private MediaItem currentMedia;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_lyric;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        lyricView = (LyricView) view.findViewById(R.id.music_play_lrc);
        searchButton = (ImageView) view.findViewById(R.id.music_play_search);
        view.findViewById(R.id.music_lyric_setting).setOnClickListener(this);
        searchButton.setOnClickListener(this);

        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        updateLyricStyle();

    }

    public void updateLyricStyle() {
        // lyricView is null until initViews has run, so calls made earlier do nothing.
        if (lyricView != null) {
            lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
    }

    @Override
    public void onClick(View v) {
        BaseDialog dialog;
        FragmentManager fragmentManager;
        switch (v.getId()) {
            case R.id.music_play_search:
                if (currentMedia == null || !currentMedia.isValid()) {
                    ToastUtil.show(activity, R.string.unsupport_media_file);
                    return;
                } else {
                    dialog = LyricSearchDialog.newInstance(currentMedia);
                    // The search dialog is hosted by this fragment's child manager, while the
                    // settings dialog below goes to the activity's manager.
                    fragmentManager = getChildFragmentManager();
                    break;
                }
            case R.id.music_lyric_setting:
                dialog = LyricSettingDialog.newInstance();
                fragmentManager = activity.getSupportFragmentManager();
                break;
            default:
                return;
        }
        dialog.show(fragmentManager, null);
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper song) {
        currentMedia = song.getItem();
        // The position is set after loading so the newly loaded lyrics start where playback
        // already is rather than at the top.
        LyricLoader.loadOrDownload(lyricView, currentMedia);
        lyricView.setCurrentTime(AudioController.getInstance().getPlayerIndex());
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        lyricView.setCurrentTime(holder.getIndex());
    }

    @Override
    public void onEvent(Object w) {
        // The base handler runs first; only a lyric style change is handled here in addition.
        super.onEvent(w);
        if (w instanceof LyricStyleChangedEvent) {
            updateLyricStyle();
        }
    }
}
