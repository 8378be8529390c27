/*
 * Shows a drive-mode playback screen: the current item's title, artist, position and total time,
 * play state, play mode and favourite state, with large buttons that forward each action to
 * AudioController. Bus subscriptions keep these views in step with the controller. initView also
 * calls each handler once with the controller's current values, so the screen is correct before
 * any event arrives. The screen is kept on while the activity is shown.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.StatusBarUtil;

import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.SourceFactory;
import app.wrap.value.StateHolder;
import app.playmode.PlayModeHelper;
import app.overlay.MusicPreferences;
import app.theme.Theme;
import app.intent.PulseAnimator;
import app.intent.UiUtils;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Implements SeekBarListener so that drags on the progress bar become seeks.
 */
public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {

    private TextView titleText;
    private TextView artistText;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private ImageView favoriteButton;
    private SeekBar progressBar;
    private TextView currTimeText;
    private TextView totalTimeText;

    /**
     * The item last shown. onMusicChanged uses it to detect a track change, and the favourite
     * button acts on it.
     */
    private MediaItem currentMusic;

    public static void start(Context context) {
        // While the drive-warning preference is set, the reminder screen opens instead; confirming
        // there clears the preference and opens this activity.
        Class<?> activity = MusicPreferences.getInstance().isDriveWarning() ? ActivityDriveRemind.class : ActivityDriveMode.class;
        AndroidUtil.start(context, activity);
    }

    /**
     * Sizes are in dp and converted to pixels. A view without layout params keeps its size but
     * still gets the padding; for example, 88 and 24 give an 88dp square with 24dp padding on each
     * side.
     */
    private void setButtonSizeAndPadding(View view, int size, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = lp.width = DensityUtils.dp2px(this, size);
            view.setLayoutParams(lp);
        }
        view.setPadding(DensityUtils.dp2px(this, left), DensityUtils.dp2px(this, top), DensityUtils.dp2px(this, right), DensityUtils
                .dp2px(this, bottom));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Sets up the status bar and keeps the screen on for as long as this activity runs.
        StatusBarUtil.setupStatusBar(this);
        UiUtils.setKeepScreenOn(this, true);
        return super.initData(savedInstanceState);
    }

    /**
     * Nothing happens when a drag starts; seeking is driven entirely by onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Nothing happens when a drag ends, because each move has already been sent as a seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves seek, so the progress that onMusicProgressChanged sets from code is not
        // sent back to the player as a seek.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }

    }

    /**
     * Styles views by tag. The previousView and nextView tags are set only in initView when the
     * skip buttons are hidden; otherwise those two views get no styling of their own here.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            // The track colour follows the theme's dark style, and the thumb and filled part use
            // the theme colour.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isDarkStyle() ? 0x26000000 : 0x80ffffff, theme.getThemeColor(), 20));
            return true;
        }
        if ("playPauseButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(theme.getThemeColor(), 0x26ffffff));
            return true;
        }

        if ("favorite".equals(tag)) {
            // The tint switches between the primary text colour and a fixed red, following the
            // selected state that onMusicChanged sets from isFavourite.
            ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(theme.getPrimaryTextColor(), 0xffff5a5a));
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getImageBackgroundColor()));
            return true;
        }

        if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getImageBackgroundColor()));
            return true;
        }
        if ("previousView".equals(tag) || "nextView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createSelector(theme.isDarkStyle() ? 0x1a000000 : 0x1affffff, theme.getImageBackgroundColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleText = view.findViewById(R.id.drive_mode_title);
        artistText = view.findViewById(R.id.drive_mode_artist);
        playPauseButton = view.findViewById(R.id.drive_mode_play_pause);
        modeButton = view.findViewById(R.id.drive_mode);
        favoriteButton = view.findViewById(R.id.drive_mode_favorite);
        progressBar = view.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);

        currTimeText = view.findViewById(R.id.drive_mode_curr_time);
        totalTimeText = view.findViewById(R.id.drive_mode_total_time);

        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);

        View previousView = view.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = view.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);
        // The show_forward_backward preference defaults to false. When it is off, the skip buttons
        // are hidden and previous, play/pause and next are enlarged to 88dp and tagged so that
        // applyTheme restyles them.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            view.findViewById(R.id.drive_mode_forward).setOnClickListener(this);
            view.findViewById(R.id.drive_mode_backward).setOnClickListener(this);
        } else {
            view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            setButtonSizeAndPadding( previousView, 88, 24, 24, 24, 24);
            setButtonSizeAndPadding( playPauseButton, 88, 24, 24, 24, 24);
            setButtonSizeAndPadding( nextView, 88, 24, 24, 24, 24);
            previousView.setTag("previousView");
            nextView.setTag("nextView");
        }
        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        // Brings every view in line with the controller's current state, because the bus only
        // delivers later changes.
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.drive_mode_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_backward:
                // The backward and forward buttons jump 15000 back or ahead of the current
                // position rather than to a fixed point.
                AudioController.getInstance().seekBy(-15000, false);
                break;
            case R.id.drive_mode_forward:
                AudioController.getInstance().seekBy(15000, false);
                break;
            case R.id.drive_mode_play_pause:
                AudioController.getInstance().togglePlayback();
                break;
            case R.id.drive_mode:
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.drive_mode_queue:
                ActivityQueue.start(this);
                break;
            case R.id.drive_mode_favorite:
                // A missing or invalid item shows one toast and a flagged item shows another; only
                // other items reach toggleFavorite.
                if (currentMusic == null || !currentMusic.isValid()) {
                    ToastUtil.show(this, R.string.no_audio_file_tips_main);
                    return;
                } else if (currentMusic.isFlagged()) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                    return;
                }
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    // The pulse plays only when toggleFavorite returns true.
                    PulseAnimator.getInstance().startPulse(v);
                }
                break;
        }
    }

    @Subscribe
    public void onModeChanged(SourceFactory sourceFactory) {
        // The icon is read from the controller's current mode, not from the event, so the
        // null-free initial call from initView works the same way.
        modeButton.setImageResource(PlayModeHelper.getModeIconWhite(AudioController.getInstance().getPlayMode()));
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper item) {
        // The comparison runs before currentMusic is overwritten, so changed is true only when a
        // different item arrives.
        boolean changed = !ListUtil.isEqual(currentMusic, item.getItem());
        currentMusic = item.getItem();
        // A video item with media id -1 is replaced by createCategoryItem(0) before display.
        if (currentMusic.getMediaId() == -1 && currentMusic.isVideo()) {
            currentMusic = MediaItem.createCategoryItem(0);
        }
        titleText.setText(currentMusic.getTitle());
        artistText.setText(currentMusic.getArtist());
        favoriteButton.setSelected(currentMusic.isFavourite());
        // The position resets to zero only on a real track change; a repeat event for the same
        // item keeps the current position.
        if (changed) {
            progressBar.setProgress(0);
            currTimeText.setText(TimeUtil.formatDuration(0L));
        }
        totalTimeText.setText(TimeUtil.formatDuration(currentMusic.getDuration()));
        // The seek bar range and total time both come from getDuration, so progress values are
        // read on the same scale.
        progressBar.setMax(currentMusic.getDuration());
        // Seeking is disabled while the item's media id is -1.
        progressBar.setEnabled(currentMusic.getMediaId() != -1);
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder progress) {
        currTimeText.setText(TimeUtil.formatDuration(progress.getIndex()));
        // While the user holds the bar, position updates change only the time text, so the thumb
        // is not pulled away mid-drag.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress.getIndex());
        }
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder isPlaying) {
        // The selected state of the play/pause button swaps its icon to match the playing flag.
        playPauseButton.setSelected(isPlaying.getFlag());
    }

}
