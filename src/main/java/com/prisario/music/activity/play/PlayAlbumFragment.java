/*
 * Runs the album page of the player: rotating album art, a spectrum effect drawn around it, a
 * lyric line, and favourite and effect buttons. Current track, play state, position and effect
 * group are pushed in once during initViews by calling the handlers directly, and afterwards
 * arrive as Otto events or through onEvent. While resumed the fragment is registered with
 * VisualizerController, whose FFT data feeds the effect view; effectMode, reread from
 * MusicPreferences on each resume, decides whether the art is drawn in effect mode.
 */
package com.prisario.music.activity.play;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.VisualizerController;
import com.prisario.mediaplayer.equalizer.effect.EffectGroupHolder;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.image.palette.AlbumArtLoader;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import app.theme.ThemeManager2;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.StateHolder;
import app.overlay.MusicPreferences;
import app.ui.artwork.RotationalViewTarget;
import app.equalizer.model.LyricStyleChangedEvent;
import app.lyric.loader.LyricLoader;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlayAlbumFragment extends BaseFragment implements View.OnClickListener, VisualizerController.VisualizerListener {
    private RotationalView rotationalView;
    private EffectView effectView;
    private LyricView lyricView;
    private ImageView effectButton;
    private ImageView favouriteButton;
    // -1 while the visual effect is switched off
    private int effectMode;
    private MediaItem mediaItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_album;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // -1 when effects are disabled in preferences; otherwise the stored effect type, which is
        // handed to the effect view as its drawable choice.
        effectMode = MusicPreferences.getInstance().isEffectEnable() ? MusicPreferences.getInstance().getEffectType() : -1;

        lyricView = view.findViewById(R.id.music_play_lrc);
        effectView = view.findViewById(R.id.effectView);
        rotationalView = view.findViewById(R.id.musicplay_info_album);
        favouriteButton = view.findViewById(R.id.music_play_favourite);
        effectButton = view.findViewById(R.id.music_play_effect);
        favouriteButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);

        rotationalView.setEffectMode(effectMode != -1);
        effectView.setEffectDrawable(effectMode);

        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        onEvent(new EffectGroupHolder(Equalizer2.getInstance().getEffectGroup()));
        updateLyricColor();

        // Posted so the check runs after layout; the visualizer is only started when an effect is
        // on and MusicPlayActivity reports the album page as visible.
        rotationalView.post(new Runnable() {
            @Override
            public void run() {
                if (effectMode != -1 && ((MusicPlayActivity) activity).isAlbumPageVisible()) {
                    VisualizerController.setRunning(true);
                }
            }
        });
    }

    public void updateEffect() {
        // This local shadows the field so the new value can be compared with the one in use; views
        // are only touched when the mode actually changed.
        int effectMode;
        if (MusicPreferences.getInstance().isEffectEnable()) {
            effectMode = MusicPreferences.getInstance().getEffectType();
        } else {
            effectMode = -1;
        }
        if (effectMode != this.effectMode) {
            this.effectMode = effectMode;
            rotationalView.setEffectMode(effectMode != -1);
            effectView.setEffectDrawable(this.effectMode);
        }
    }

    public int getEffectMode() {
        return effectMode;
    }


    public void updateLyricColor() {
        if (lyricView != null) {
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onFftData(float[] fftData, float[] waveData) {
        // Only the FFT array is handed to the effect view.
        effectView.setSpectrumData(fftData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_favourite:
                // Three outcomes: a valid, unflagged item toggles its favourite state; a valid
                // flagged item shows the add-favourite error; a missing or invalid item falls
                // through to the no-audio toast.
                if (!(mediaItem == null || !mediaItem.isValid())) {
                    if (!mediaItem.isFlagged()) {
                        AudioController.getInstance().toggleFavorite(mediaItem);
                        break;
                    } else {
                        ToastUtil.show(activity, R.string.add_favourite_error);
                        break;
                    }
                }
                ToastUtil.show(activity, R.string.no_audio_file_tips_main);
                break;
            case R.id.music_play_effect:
                AndroidUtil.start(activity, ActivityEffectGroup.class);
                break;
        }

    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper song) {
        // A null item leaves the previous track's art, favourite state and lyrics on screen.
        if (song.getItem() != null) {
            mediaItem = song.getItem();
            AlbumArtLoader.loadPaletteInto(activity, mediaItem, new RotationalViewTarget(rotationalView, effectView, this));
            rotationalView.setMediaItem(mediaItem);
            // The heart is only lit for a valid item that is a favourite.
            favouriteButton.setSelected(mediaItem.isValid() && mediaItem.isFavourite());

            LyricLoader.loadOrDownload(lyricView, mediaItem);
            lyricView.setCurrentTime(AudioController.getInstance().getPlayerIndex());
        }

    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        lyricView.setCurrentTime(holder.getIndex());
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder holder) {
        rotationalView.setRotateEnabled(holder.getFlag());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume so FFT callbacks reach the effect view only while
        // the page is in the foreground.
        VisualizerController.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEffect();
        VisualizerController.addListener(this);
    }

    @Override
    public void onEvent(Object w) {
        if (w instanceof EffectGroupHolder) {
            // A group id of -1 means no effect group is active, so the button stays white; any
            // other id tints it with the theme colour.
            boolean hasEffect = ((EffectGroupHolder) w).getEffectGroup().getId() != -1;
            ImageViewCompat.setImageTintList(effectButton, ColorStateList.valueOf(hasEffect ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE));
        } else if (w instanceof LyricStyleChangedEvent) {
            updateLyricColor();
        }
    }
}
