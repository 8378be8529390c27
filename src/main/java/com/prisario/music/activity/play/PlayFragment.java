/*
 * Drives the full-screen now-playing screen by copying the AudioController's current item, play
 * state, play mode, position and playback parameters into labels, a seek bar and control icons,
 * and by sending taps back to the controller. A ViewPager holds four child pages, and it and the
 * SingleSelectGroup indicator keep each other in step. The @Subscribe handlers receive updates,
 * and initViews calls each of them once with the controller's current values so the screen does
 * not wait for an event to show state. The visualizer is enabled in onResume and disabled in
 * onPause, so it runs only while this fragment is resumed.
 */
package com.prisario.music.activity.play;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.VisualizerController;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlaybackParamUtil;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.QueueFragment;
import com.prisario.music.view.SeekBar;
import app.intent.ClickThrottle;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;

import app.overlay.MusicPreferences;
import app.playmode.PlayModeHelper;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.SourceFactory;
import app.wrap.value.StateHolder;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.ui.adapter.MusicPagerAdapter;
import app.dialog.TempoDialog;
import app.menu.media.MediaItemMenu;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Acts as the listener for its own clicks, pager changes, seek bar and indicator, so every
 * callback below is wired in initViews with this.
 */
public class PlayFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        SeekBar.SeekBarListener, SingleSelectGroup.OnSingleSelectListener {

    private TextView nameText;
    private TextView artistText;
    private ViewPager viewPager;
    private SingleSelectGroup indicator;
    private TextView currentTimeText, totalTimeText;
    private SeekBar progressBar;
    private ImageView modeIcon; // 播放模式
    private ImageView playPauseIcon; // 播放/暂停
    private ImageView tempoIcon;
    /**
     * Last non-null item received by onMusicChanged; the more-menu click reads it, and it stays
     * null until such an item arrives.
     */
    private MediaItem mediaItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(activity, false);
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        nameText = (TextView) rootView.findViewById(R.id.music_play_name);
        artistText = (TextView) rootView.findViewById(R.id.music_play_artist);
        rootView.findViewById(R.id.play_black).setOnClickListener(this);
        rootView.findViewById(R.id.menu_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.menu_list_more).setOnClickListener(this);
        indicator = (SingleSelectGroup) rootView.findViewById(R.id.play_indicator);
        indicator.setOnSingleSelectListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The add order fixes the page indices shared with the indicator and onPageSelected, so
        // index 2 is the VisualizerFragment.
        List<BaseFragment> datas = new ArrayList<>(4);
        datas.add(new PlayAlbumFragment());
        datas.add(new LyricFragment());
        datas.add(new VisualizerFragment());
        datas.add(new EqualizerFragment());
        MusicPagerAdapter adapter = new MusicPagerAdapter(getChildFragmentManager(), datas, null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        currentTimeText = (TextView) rootView.findViewById(R.id.music_play_curr_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.music_play_total_time);
        progressBar = (SeekBar) rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        tempoIcon = (ImageView) rootView.findViewById(R.id.music_play_tempo);
        modeIcon = (ImageView) rootView.findViewById(R.id.control_mode);
        playPauseIcon = (ImageView) rootView.findViewById(R.id.control_play_pause);
        modeIcon.setOnClickListener(this);
        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.control_play_queue).setOnClickListener(this);
        // The forward and backward buttons get listeners only when this preference is true
        // (default false); otherwise they are set to GONE so they take no layout space.
        boolean isShowForwardBackward = MusicPreferences.getInstance().getBoolean(
                "show_forward_backward", false);
        if (isShowForwardBackward) {
            rootView.findViewById(R.id.control_forward).setOnClickListener(this);
            rootView.findViewById(R.id.control_backward).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        // Sets the indicator directly to page 0, matching the pager's starting page.
        onPageSelected(0);
        // onMusicChanged applies the position before it sets the seek bar max, so the progress
        // call after it re-applies the position once the max is in place.
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        if (Build.VERSION.SDK_INT >= 23) {
            tempoIcon.setVisibility(View.VISIBLE);
            tempoIcon.setOnClickListener(this);
            ImageViewCompat.setImageTintList(tempoIcon, SelectorUtils.createColorStateList(
                    Color.WHITE, ThemeManager2.getInstance().getCurrentTheme().getThemeColor()));
            onEvent(PlaybackParamUtil.currentParams());
        } else {
            tempoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("playSeekBar".equals(tag)) {
            int color = theme.getThemeColor();
            SeekBar seekBar = (SeekBar) view;
            // Builds a 4dp-high progress drawable with a fixed translucent track color and the
            // theme color for progress, and colors the thumb to match.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(
                    0X4DFFFFFF, color, DensityUtils.dp2px(view.getContext(), 4.0f)));
            seekBar.setThumbColor(ColorStateList.valueOf(color));
            return true;
        }
        if ("playPauseView".equals(tag)) {
            // The shape is wrapped before tinting so the tint applies to the wrapped drawable used
            // as this view's background.
            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(view.getContext(), R.drawable.shape_play_bg));
            DrawableCompat.setTint(drawable, theme.getThemeColor());
            ViewUtils.setBackground(view,drawable);
            return true;
        }
        if ("playSelectItem".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(
                    Color.WHITE, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progressBar.isEnabled() && fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onBeforeSelect(ViewGroup parent, View child, int position) {
        return false;
    }

    @Override
    public void onItemSelected(ViewGroup parent, View child, int position) {
        viewPager.setCurrentItem(position);
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder event) {
        progressBar.setProgress(event.getIndex());
        currentTimeText.setText(TimeUtil.formatDuration(event.getIndex()));
        if (AudioController.getInstance().getQueueCount() == 0) {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
        } else {
            progressBar.setEnabled(true);
        }
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper event) {
        if (event.getItem() != null) {
            mediaItem = event.getItem();
            nameText.setText(mediaItem.getTitle());
            artistText.setText(mediaItem.getArtist());
            // getDuration() is used as the track length: it sets the total-time label and the
            // seek bar max, in the same units as the player index.
            totalTimeText.setText(TimeUtil.formatDuration(mediaItem.getDuration()));
            onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
            progressBar.setMax(mediaItem.getDuration());
        }
    }

    @Subscribe
    public void onModeChanged(SourceFactory event) {
        modeIcon.setImageResource(PlayModeHelper.getModeIcon(AudioController
                .getInstance().getPlayMode()));
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder event) {
        playPauseIcon.setSelected(event.getFlag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_tempo: {
                TempoDialog tempoDialog = new TempoDialog();
                tempoDialog.show(activity.getSupportFragmentManager(), null);
            }
            break;
            case R.id.play_black:
                goBack();
                return;
            case R.id.control_mode:
                // Moves to the mode PlayModeHelper returns as next, then reads the mode back from
                // the controller so the toast names the mode actually set.
                AudioController.getInstance().setPlayMode(
                        PlayModeHelper.getNextMode());
                ToastUtil.show(activity, PlayModeHelper.getModeTitle(AudioController
                        .getInstance().getPlayMode()));
                break;
            case R.id.control_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayback();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_forward:
                // Forward and backward move the position by 15000 in either direction from the
                // current point.
                AudioController.getInstance().seekBy(15000, false);
                break;
            case R.id.control_backward:
                AudioController.getInstance().seekBy(-15000, false);
                break;
            case R.id.control_play_queue:
                // The queue and equalizer screens open only when ClickThrottle accepts the click,
                // so fast repeated taps do not open them twice.
                if (ClickThrottle.shouldAcceptClick()) {
                    activity.replaceFragment(QueueFragment.newInstance(), true);
                }
                break;
            case R.id.menu_list_more:
                // An invalid item shows a toast and returns before any menu is built.
                if (!mediaItem.isValid()) {
                    ToastUtil.show(activity, R.string.no_audio_file_tips_main);
                    return;
                }
                MediaItemMenu menu = new MediaItemMenu(activity, mediaItem);
                menu.show(v);
                break;
            case R.id.menu_equalizer:
                if (ClickThrottle.shouldAcceptClick()) {
                    ActivityEqualizer.start(activity, true);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        indicator.setSelectIndex(arg0);
        if (arg0 == 2) {
            ((MusicPlayActivity) activity).onVisualizerPageSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        VisualizerController.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        VisualizerController.setEnabled(true);
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PlaybackParamUtil.PlaybackParams2) {
            PlaybackParamUtil.PlaybackParams2 playbackParams2 = (PlaybackParamUtil.PlaybackParams2) event;
            if (tempoIcon != null) {
                boolean isPitchChanged = Math.abs(playbackParams2.getPitch() - 0.5f) > 0.001f;
                boolean isSpeedChanged = Math.abs(playbackParams2.getSpeed() - 0.5f) > 0.001f;
                boolean isChanged = isPitchChanged || isSpeedChanged;
                tempoIcon.setSelected(isChanged);
            }
        }
    }
}
