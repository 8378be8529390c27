/*
 * Full-screen player shown over the lock screen, with title, artist, cover, progress, play mode,
 * favourite and a clock. initData sets the window flags, and initView wires the controls and fills
 * them once by calling the @Subscribe handlers with AudioController's current state. After that,
 * those handlers keep the views in step with playback events. A main-looper handler updates the
 * clock once a minute between onStart and onStop. Back is ignored; the screen closes by sliding
 * the drag layout or by turning the lock screen off from the menu.
 */
package com.prisario.music.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.ScreenOnManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SkinImageView;
import com.lb.library.AndroidUtil;
import com.lb.library.Logger;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;
import android.app.Dialog;

import com.squareup.otto.Subscribe;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.SourceFactory;
import app.wrap.value.StateHolder;
import app.cover.glide.ImageLoader;
import app.playmode.PlayModeHelper;
import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.intent.PulseAnimator;
import app.theme.Theme;

import java.text.SimpleDateFormat;
import java.util.Date;

import video.player.mediaplayer.hdvideoplayer.R;

public class LockScreenActivity extends BaseActivity implements DragDismissLayout.OnSlideCompleteListener, View.OnClickListener, SeekBar.SeekBarListener {
    private TextView currentTimeView, totalTimeView, artistView, timeView, dateView;


    private TextView titleView;
    private ImageView albumImage, playPauseImage, modeImage, favouriteImage;
    private SkinImageView albumSkinView;
    private SeekBar progressBar;
    /**
     * Bound to the main looper, so posted clock ticks update views on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private SimpleDateFormat timeFormat, clockFormat;
    private MediaItem currentMediaItem;
    /**
     * Reposts itself before updating, so it keeps firing every 60 s until onStop removes it.
     */
    private Runnable minuteTicker = new Runnable() {
        @Override
        public void run() {
            uiHandler.postDelayed(this, 60000L);
            updateTime();
        }
    };

    private void applyLockScreenFlags() {
        // From API 27 the activity method replaces the window flag. On API 26+ the keyguard is
        // asked to dismiss only when it is not secure, so a PIN, pattern or password lock stays in
        // place and any failure is just logged. Older versions use the dismiss flag.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (!km.isKeyguardSecure()) {
                    km.requestDismissKeyguard(this, null);
                }
            } catch (Exception e) {
                Logger.error(LockScreenActivity.class.getSimpleName(), e);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * 设置沉浸式模式
     */
    private void applyFullscreenFlags(Window window) {
        // A null window returns at once. Below API 19 only the fullscreen flag is set. From API 22
        // the app draws a transparent status bar, and API 19 to 21 use a translucent one. In every
        // case from 19 up, the layout extends under the system bars and navigation is hidden in
        // immersive mode.
        if (window == null) return;
        if (Build.VERSION.SDK_INT < 19) {
            window.getDecorView().setSystemUiVisibility(View.GONE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= 22) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(0x00000000);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setAttributes(params);
        }
    }

    public static void start(Context context) {
        Intent i = new Intent(context, LockScreenActivity.class);
        // NEW_TASK allows starting from a non-activity context; the screen is also kept out of the
        // recents list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(i);
    }

    private void updateTime() {
        // Date and clock are both formatted from the same instant, so they always agree.
        Date date = new Date(System.currentTimeMillis());
        dateView.setText(timeFormat.format(date));
        timeView.setText(clockFormat.format(date));
    }

    private void showLockMenu() {
        DialogUtils.Params builder = DialogBuilder.create(this);
        builder.title = getString(R.string.lock_dialog_title);
        builder.message = getString(R.string.lock_dialog_msg);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.turn_off);
        // Confirming turns the lock-screen preference off, then calls ScreenOnManager.init after
        // that change and closes this activity.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MusicPreferences.getInstance().setLockScreenEnabled(false);
                ScreenOnManager.getInstance().init();
                AndroidUtil.end(LockScreenActivity.this);
                dialog.dismiss();
            }
        };
        Dialog dialog = DialogUtils.createDialog(this, builder);
        // The dialog gets the same immersive flags as the activity, so the system bars stay hidden
        // while it shows.
        applyFullscreenFlags(dialog.getWindow());
        dialog.show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int soFar, boolean byUser) {
        // Only changes flagged byUser seek the player, so progress set from playback events does
        // not trigger a seek.
        if (byUser) AudioController.getInstance().seekTo(soFar, false);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Both the thumb and the android.R.id.progress layer are tinted with the theme colour; the
        // progress drawable is cast to LayerDrawable for this.
        progressBar.setThumbColor(theme.getThemeColor());
        ((LayerDrawable) progressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(theme.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        currentTimeView = findViewById(R.id.lock_curr_time);
        totalTimeView = findViewById(R.id.lock_total_time);
        progressBar = findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumSkinView = findViewById(R.id.lock_play_skin);
        albumSkinView.setBackgroundResource(R.drawable.default_musicplay_album);
        timeView = findViewById(R.id.lock_time);
        dateView = findViewById(R.id.lock_date);
        titleView = findViewById(R.id.lock_play_title);
        artistView = findViewById(R.id.lock_play_artist);
        albumImage = findViewById(R.id.lock_play_album);
        modeImage = findViewById(R.id.control_mode);
        playPauseImage = findViewById(R.id.control_play_pause);
        favouriteImage = findViewById(R.id.lock_play_favourite);
        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        findViewById(R.id.lock_more).setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        favouriteImage.setOnClickListener(this);
        modeImage.setOnClickListener(this);

        Configuration cfg = getResources().getConfiguration();
        timeFormat = new SimpleDateFormat(getString(R.string.date_format), cfg.locale);
        // A preference value of 0 gives the 12-hour "hh:mm" clock and any other value the 24-hour
        // "HH:mm"; both use the configuration locale.
        clockFormat = MusicPreferences.getInstance().getLockTimeFormat() == 0 ? new SimpleDateFormat("hh:mm", cfg.locale) : new SimpleDateFormat("HH:mm", cfg.locale);
        ((DragDismissLayout) findViewById(R.id.pull)).setOnSlideCompleteListener(this);

        // Calls the event handlers directly with the controller's current state, so the screen is
        // filled before any event arrives.
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayback();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_mode:
                // Cycles to the next mode; the icon is updated by onModeChanged, not here.
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.lock_more:
                showLockMenu();
                break;
            case R.id.lock_play_favourite:
                if (currentMediaItem == null | !currentMediaItem.isValid()) {
                    ToastUtil.show(this, R.string.no_audio_file_tips_main);
                } else if (currentMediaItem.isFlagged()) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                } else {
                    if (AudioController.getInstance().toggleFavorite(currentMediaItem)) {
                        PulseAnimator.getInstance().startPulse(v);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes open DialogUtils dialogs, such as the lock menu, before the activity is
        // destroyed.
        DialogUtils.dismissAll();
        super.onDestroy();
    }

    @Subscribe
    public void onModeChanged(SourceFactory event) {
        // The icon is taken from the controller's current mode rather than from the event.
        modeImage.setImageResource(PlayModeHelper.getModeIconWhite(AudioController.getInstance().getPlayMode()));
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper event) {
        // Keeps the item for the favourite button, then refreshes text, duration, favourite state,
        // the blurred background and the cover, with default_lock as the fallback.
        currentMediaItem = event.getItem();
        titleView.setText(currentMediaItem.getTitle());
        artistView.setText(currentMediaItem.getArtist());
        // The bar max and total time both use getDuration, the same unit as the player index used
        // for progress.
        progressBar.setMax(currentMediaItem.getDuration());
        totalTimeView.setText(TimeUtil.formatDuration(currentMediaItem.getDuration()));
        favouriteImage.setSelected(currentMediaItem.isFavourite());
        ImageLoader.loadBlurredCover(albumSkinView, currentMediaItem);
        ImageLoader.loadMediaItemCover(albumImage, currentMediaItem, R.drawable.default_lock);
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder event) {
        // Progress bar and elapsed text use the same index, in the unit of the bar's max set in
        // onMusicChanged.
        progressBar.setProgress(event.getIndex());
        currentTimeView.setText(TimeUtil.formatDuration(event.getIndex()));
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder event) {
        playPauseImage.setSelected(event.getFlag());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the show-when-locked and keyguard handling again whenever a new intent reaches
        // the running activity.
        applyLockScreenFlags();
    }

    @Override
    public void onSlideCompleted(View view) {
        // Sliding the drag layout all the way closes the screen.
        AndroidUtil.end(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first tick waits for the next whole minute, then repeats every 60 s; e.g. at 45.000
        // s past the minute the remainder is 45000 ms and the delay 15000 ms. Removing first
        // prevents two tickers if onStart runs again.
        long delay = 60000L - (System.currentTimeMillis() % 60000L);
        uiHandler.removeCallbacks(minuteTicker);
        uiHandler.postDelayed(minuteTicker, delay);
        updateTime();
    }

    @Override
    protected void onStop() {
        // Stops the ticker while the screen is not visible.
        uiHandler.removeCallbacks(minuteTicker);
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Prepares the activity, applies the immersive and lock-screen window flags and makes the
        // window background transparent before the base class continues.
        AndroidUtil.prepare(this);
        applyFullscreenFlags(getWindow());
        applyLockScreenFlags();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.initData(savedInstanceState);
    }
}
