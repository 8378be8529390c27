/*
 * Shows a full-screen player over the keyguard. shouldSkipInit sets the window flags, then
 * initViews binds the views and pulls the current item, play state and position from
 * MediaPlayerManager. It passes them through the same @Subscribe handlers that later take bus
 * events, so the first fill and every later update share one path. A main-thread handler refreshes
 * the clock and date: it starts in onStart with its first delay set to the next whole minute, and
 * it stops in onStop. The buttons forward to MediaPlayerManager. Sliding the drag layout ends the
 * activity, and the more button offers to turn the lock screen off.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.LockScreenController;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.DragDismissLayout;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogBuilder;

import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.theme.Theme;
import core.app.music.util.DialogUtils;
import core.app.player.event.music.MusicChangeEvent;
import core.app.player.event.state.ModeChangeEvent;
import core.app.player.event.state.PlayStateEvent;
import core.app.player.event.state.ProgressEvent;
import core.app.player.mode.util.ModeUtils;
import core.app.player.prefs.PlayerPreferences;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class LockScreenActivity extends BaseMediaActivity implements DragDismissLayout.OnSlideCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Date pattern, read from a string resource in initViews.
     */
    private String dateFormat;
    private ImageView favouriteButton;

    private TextView currentTimeText;
    private TextView totalTimeText;

    private SeekBar progressBar;

    private ImageView skinImage;
    private TextView timeText;
    private TextView dateText;
    private View lineView;

    private TextView titleText;
    private TextView artistText;
    private ImageView albumImage;

    private ImageView modeButton;
    private ImageView playPauseButton;

    private MediaItem mediaItem;

    /**
     * Bound to the main looper so tickRunnable runs on the UI thread and can update the text views
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Clock mode 0 gives the 12-hour "hh:mm" pattern and any other value gives 24-hour "HH:mm". It
     * is only assigned in initViews, so a preference change shows once the activity is created
     * again.
     */
    private String timeFormat;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start this screen.
     * EXCLUDE_FROM_RECENTS keeps it out of the recents list.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        dateFormat = getString(R.string.date_format);
        timeFormat = PlayerPreferences.getInstance().getClockMode() == 0 ? "hh:mm" : "HH:mm";
        currentTimeText = findViewById(R.id.lock_curr_time);
        totalTimeText = findViewById(R.id.lock_total_time);
        progressBar = findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);

        skinImage = findViewById(R.id.lock_play_skin);
        timeText = findViewById(R.id.lock_time);
        dateText = findViewById(R.id.lock_date);

        titleText = findViewById(R.id.lock_play_title);
        artistText = findViewById(R.id.lock_play_artist);
        albumImage = findViewById(R.id.lock_play_album);

        modeButton = findViewById(R.id.control_mode);
        playPauseButton = findViewById(R.id.control_play_pause);
        favouriteButton = findViewById(R.id.lock_play_favourite);
        lineView = findViewById(R.id.lock_line);

        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        findViewById(R.id.lock_more).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        ((DragDismissLayout) findViewById(R.id.pull)).setOnSlideCompleteListener(this);

        // Building events from the player's current state and calling the handlers directly fills
        // the screen before any bus event arrives. onMusicChanged goes first because it sets
        // mediaItem, which the favourite button reads.
        onMusicChanged(MusicChangeEvent.create(MediaPlayerManager.getInstance().getCurrentItem()));
        onMusicStateChanged(PlayStateEvent.create(MediaPlayerManager.getInstance().isPlaying()));
        onMusicProgressChanged(ProgressEvent.create(MediaPlayerManager.getInstance().getPosition()));
        onMusicStateChanged(PlayStateEvent.create(MediaPlayerManager.getInstance().isPlaying()));
        // Fills the clock and date now, so they are never blank before the first tick.
        updateTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // The window is made full screen, shown over the lock screen with the keyguard dismissed,
        // and given a transparent background. All of this happens before the base class makes its
        // skip decision.
        applyFullScreenFlags(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_mode:
                MediaPlayerManager.getInstance().setMode(ModeUtils.nextMode());
                break;
            case R.id.control_previous:
                MediaPlayerManager.getInstance().previous();
                break;
            case R.id.control_play_pause:
                MediaPlayerManager.getInstance().togglePlay();
                break;
            case R.id.control_next:
                MediaPlayerManager.getInstance().next();
                break;
            case R.id.lock_more:
                showTurnOffDialog();
                break;
            case R.id.lock_play_favourite:
                // An item for which isFlagged() is true shows an error toast and is not toggled.
                // mediaItem is whatever the last onMusicChanged stored.
                if (mediaItem.isFlagged())
                    ToastUtil.show(this, R.string.add_favourite_error);
                else
                    MediaPlayerManager.getInstance().toggleFavourite(mediaItem);
                break;
        }

    }

    @Subscribe
    public void onModeChanged(ModeChangeEvent modeChange) {
        // The icon comes from the manager's current mode, not from the event's contents.
        modeButton.setImageResource(ModeUtils.getModeIcon(MediaPlayerManager.getInstance().getMode()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangeEvent playMusicEntity) {
        mediaItem = playMusicEntity.getMediaItem();
        titleText.setText(mediaItem.getTitle());
        artistText.setText(mediaItem.getArtist());
        // The bar's maximum is the track duration, in the same units as the ProgressEvent
        // positions. This keeps the thumb position and the two time labels consistent.
        progressBar.setMax(mediaItem.getDuration());
        totalTimeText.setText(TimeUtil.formatDuration(mediaItem.getDuration()));
        favouriteButton.setSelected(mediaItem.isFavourite());
        // The background and the album image use separate requests because they take different
        // placeholders, and only the background one sets a size.
        ImageRequest skinRequest = new MediaCoverRequest(mediaItem);
        skinRequest.setPlaceholder(R.drawable.default_musicplay_album);
        skinRequest.setSize(2);
        ImageLoader.loadCoverWithPalette(skinImage, skinRequest);
        ImageRequest albumRequest = new MediaCoverRequest(mediaItem);
        albumRequest.setPlaceholder(R.drawable.default_lock);
        ImageLoader.loadCoverWithPalette(albumImage, albumRequest);
    }

    @Subscribe
    public void onMusicProgressChanged(ProgressEvent progressChange) {
        // Called both from bus events and from initViews. The setProgress here reports fromUser as
        // false, so it never causes a seek.
        progressBar.setProgress(progressChange.getProgress());
        currentTimeText.setText(TimeUtil.formatDuration(progressChange.getProgress()));

    }

    @Subscribe
    public void onMusicStateChanged(PlayStateEvent stateChange) {
        playPauseButton.setSelected(stateChange.isPlaying());
    }

    @Override
    public void onSlideCompleted(View view) {
        AndroidUtil.end(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Time left until the next full minute
        long duration = 60000 - System.currentTimeMillis() % 60000;
        // Removing any queued tick first stops a second chain from starting when onStart runs
        // again. For example, at 12:00:45.300 the remainder is 45300 ms, so the delay is 14700 ms
        // and the tick lands at 12:01:00.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, duration);
        // Running the tick at once refreshes the clock as soon as the screen returns to view.
        tickRunnable.run();
    }

    @Override
    protected void onStop() {
        // Stops the minute ticks and closes any open dialog while the screen is not visible.
        handler.removeCallbacks(tickRunnable);
        CommonDialog.dismissDialogs(this);
        super.onStop();
    }

    @Override
    @Subscribe
    public void onThemeChanged(Theme themeConfig) {
        super.onThemeChanged(themeConfig);
        progressBar.setThumbOverlayColor(ColorStateList.valueOf(themeConfig.getThemeColor()));
        // The track is half-transparent white (alpha 0x80) and the filled part uses the theme
        // colour, matching the thumb overlay set above.
        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, themeConfig.getThemeColor(), 8));

    }

    @Override
    protected void release() {
        super.release();
        // Closes any dialogs still showing before clearing CommonDialog's records.
        CommonDialog.dismissDialogs(this);
        CommonDialog.clear();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before updating, so it keeps firing every 60 seconds
            // until onStop removes it.
            handler.postDelayed(this, 60000);
            updateTime();

        }
    };

    private void updateTime() {
        long now = System.currentTimeMillis();
        dateText.setText(TimeUtil.formatDate(now, dateFormat));
        timeText.setText(TimeUtil.formatDate(now, timeFormat));
        // The line under the date is as wide as the date text plus a margin
        float width = dateText.getPaint().measureText(dateText.getText().toString());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width + DensityUtils.dp2px(this, 10), 1);
        params.leftMargin = DensityUtils.dp2px(this, 10);
        params.topMargin = DensityUtils.dp2px(this, 4);
        lineView.setLayoutParams(params);
    }

    private void showTurnOffDialog() {
        // The positive button turns off the lock-screen preference and the controller, then ends
        // the activity. The negative button only closes the dialog.
        DialogBuilder.Params params = DialogUtils.createDialogParams(this);
        params.title = getString(R.string.lock_dialog_title);
        params.message = getString(R.string.lock_dialog_msg);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.turn_off);
        params.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the stored preference and the live controller are switched off, so the
                // screen neither stays active now nor comes back on the next launch.
                PlayerPreferences.getInstance().setLockScreenEnabled(false);
                LockScreenController.getInstance().setEnabled(false);
                AndroidUtil.end(LockScreenActivity.this);
                dialog.dismiss();
            }
        };
        CommonDialog dialog = DialogBuilder.build(LockScreenActivity.this, params);
        // The dialog window gets the same full-screen flags, so it lays out like the activity with
        // navigation hidden.
        applyFullScreenFlags(dialog.getWindow());
        dialog.show();
    }

    private void applyFullScreenFlags(Window window) {
        // A null window is skipped, since a dialog may not have one.
        if (window != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 22 and later the window draws a transparent status bar itself. On API 19
                // to 21 the status bar is made translucent instead.
                if (Build.VERSION.SDK_INT >= 22) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                // On API 19 and later, content extends under the system bars and the navigation
                // bar is hidden in immersive mode.
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams params = window.getAttributes();
                params.systemUiVisibility = 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                window.setAttributes(params);
            } else {
                window.getDecorView().setSystemUiVisibility(View.GONE);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. Updates made from code arrive with fromUser false.
        if (fromUser)
            MediaPlayerManager.getInstance().seekTo(progress, false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
