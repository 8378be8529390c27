/*
 * Shows a full-screen driving view of the playing track: title, artist, a circular progress ring,
 * and buttons for play/pause, previous, next, favourite, play mode and the queue. initViews binds
 * the views, then calls the four @Subscribe handlers itself with the player's current track,
 * state, mode and progress, so the screen matches the player before any bus event arrives. Each
 * handler redraws only its own widgets. Clicks call the MediaPlayerManager singleton and leave the
 * redrawing to the handlers. When drive reminders are enabled, a dialog that cannot be dismissed
 * makes the user either confirm or leave.
 */
package com.prisario.music.activity.music;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.activity.BaseFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CircleProgressView;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import com.squareup.otto.Subscribe;
import app.theme.Theme;
import app.theme.ThemeManager2;
import lib.media.music.util.LyricColors;
import lib.media.music.util.UiHelper;
import lib.media.player.control.mode.PlayModeHelper;
import lib.media.player.data.store.MediaSetHelper;
import lib.media.player.event.content.MusicChangedEvent;
import lib.media.player.event.playback.MusicProgressEvent;
import lib.media.player.event.playback.MusicStateEvent;
import lib.media.player.event.playback.PlayModeEvent;
import lib.media.player.setting.ScreenHelper;
import lib.media.player.setting.SettingManager;
import app.media.playlist.BackgroundExecutor;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityDriveMode extends BaseMediaActivity implements View.OnClickListener {

    /**
     * Track shown on screen. It is replaced on every music-changed event, and becomes a category
     * item from MediaItem.createCategoryItem(0) when the player reports media id -1.
     */
    private MediaItem currentMedia;
    private TextView titleView;
    private TextView artistView;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private ImageView favoriteButton;
    private CircleProgressView progressView;

    /**
     * Colours the progress ring from the theme when the view's tag is "CircleProgressView".
     * Returns false for every tag, including that one.
     */
    @Override
    public boolean applyTheme(Theme themeConfig, Object tag, View view) {
        if ("CircleProgressView".equals(tag)) {
            CircleProgressView circleProgressView = (CircleProgressView) view;
            circleProgressView.setBackgroundColor(themeConfig.getImageBackgroundColor());
            circleProgressView.setProgressColor(themeConfig.getThemeColor());
        }
        return false;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Runs before the handlers called below, because onMusicChanged reads the current theme.
        ThemeManager2.getInstance().init();

        titleView = (TextView) view.findViewById(R.id.drive_mode_title);
        artistView = (TextView) view.findViewById(R.id.drive_mode_artist);
        previousButton = (ImageView) view.findViewById(R.id.drive_mode_previous);
        playPauseButton = (ImageView) view.findViewById(R.id.drive_mode_play_pause);
        nextButton = (ImageView) view.findViewById(R.id.drive_mode_next);
        progressView = (CircleProgressView) view.findViewById(R.id.drive_mode_progress);
        favoriteButton = (ImageView) view.findViewById(R.id.drive_mode_favorite);
        modeButton = (ImageView) view.findViewById(R.id.drive_mode);

        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        // Feeds the player's current values through the bus handlers, because events only report
        // later changes. onMusicChanged runs before onMusicProgressChanged, so the ring's max is
        // set from the track's duration before the progress is applied.
        onMusicChanged(MusicChangedEvent.of(MediaPlayerManager.getInstance().getPlayingMusic()));
        onMusicStateChanged(MusicStateEvent.of(MediaPlayerManager.getInstance().isPlaying()));
        onModeChanged(PlayModeEvent.of(MediaPlayerManager.getInstance().getPlayMode()));
        onMusicProgressChanged(MusicProgressEvent.of(MediaPlayerManager.getInstance().getProgress()));
        // The reminder dialog appears on each creation until its OK button turns the setting off.
        if (SettingManager.getInstance().isDriveRemindEnabled()) {
            showDriveRemindDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Screen and translucency setup run before the base class decides whether to skip init, so
        // they apply on every creation path.
        ScreenHelper.setup(this);
        UiHelper.setTranslucent(this, true);
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this);
                break;
            // 上一首
            case R.id.drive_mode_previous:
                MediaPlayerManager.getInstance().previous();
                break;
            // 下一首
            case R.id.drive_mode_next:
                MediaPlayerManager.getInstance().next();
                break;
            // 播放/暂停
            case R.id.drive_mode_play_pause:
                // In state 0 the button does not toggle. Instead it builds a list from the default
                // set on the background executor and starts playback at index 0. Any other state
                // toggles play/pause.
                if (MediaPlayerManager.getInstance().getState() == 0) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<MediaItem> musicList = MediaSetHelper.getMusicList(0, LyricColors.getDefaultSet(ActivityDriveMode.this, 0), true);
                            MediaPlayerManager.getInstance().playList(musicList, 0);
                        }
                    });
                } else {
                    MediaPlayerManager.getInstance().playPause();
                }
                break;
            case R.id.drive_mode_favorite:
                // An item whose isFlagged() is true gets the favourite error toast. An item with
                // media id -1 gets the empty-list toast. Any other item has its favourite flag
                // toggled through the player.
                if (currentMedia.isFlagged()) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                } else if (currentMedia == null || currentMedia.getMediaId() == -1) {
                    ToastUtil.show(this, R.string.list_is_empty);
                } else {
                    MediaPlayerManager.getInstance().toggleFavourite(currentMedia);
                }
                break;
            case R.id.drive_mode:
                // Only the mode is changed here; the button icon is redrawn in onModeChanged.
                MediaPlayerManager.getInstance().setPlayMode(PlayModeHelper.getNextMode());
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(BaseFragment fragment, boolean anim) {
        // The fragment's class name is used as its tag, and the transaction goes on the back
        // stack only when anim is true.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations, so the fragment slides in from the right
        // and slides back out when popped.
        ft.setCustomAnimations(R.anim.right_in, R.anim.fade_out, R.anim.fade_in, R.anim.right_out);
        ft.add(android.R.id.content, fragment, fragment.getClass().getName());
        if (anim) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Subscribe
    public void onModeChanged(PlayModeEvent event) {
        // The icon comes from the player's mode as read now, not from the event's payload.
        modeButton.setImageResource(PlayModeHelper.getModeIcon(MediaPlayerManager.getInstance().getPlayMode()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        currentMedia = event.getMusic();
        // Media id -1 means there is no playable track, so a category item with id 0 is shown
        // instead.
        if (currentMedia.getMediaId() == -1) {
            currentMedia = MediaItem.createCategoryItem(0);
        }
        titleView.setText(currentMedia.getTitle());
        artistView.setText(currentMedia.getArtist());

        // When selected, the icon is left untinted. When unselected, it is tinted black on a light
        // theme and white on a dark one. The branch below replaces the lighting filter set on the
        // line above.
        favoriteButton.setSelected(currentMedia.isFavourite());
        favoriteButton.setColorFilter(!favoriteButton.isSelected() ? new LightingColorFilter(0xde000000, 1) : null);
        if (favoriteButton.isSelected()) {
            favoriteButton.clearColorFilter();
        } else {
            favoriteButton.setColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? Color.BLACK : Color.WHITE);
        }
        // A media id of -1 gives the ring a max of 0. Otherwise its range is the track duration.
        progressView.setMax(currentMedia.getMediaId() == -1 ? 0 : currentMedia.getDuration());
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        progressView.setProgress(event.getProgress());
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        // The selected state of the play/pause button marks that playback is running.
        playPauseButton.setSelected(event.isPlaying());
    }

    /**
     * Back and outside touches are disabled, so the user must choose. OK turns off future
     * reminders and keeps the screen. Cancel dismisses the dialog and ends this activity.
     */
    private void showDriveRemindDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_drive_remind, null);
        DialogUtils.Params params = UiHelper.newDialogParams(this);
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        params.contentView = contentView;
        params.positiveText = getString(R.string.ok).toUpperCase();
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissAll();
                SettingManager.getInstance().setDriveRemind(false);
            }
        };
        params.negativeText = getString(R.string.cancel).toUpperCase();
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissAll();
                AndroidUtil.end(ActivityDriveMode.this);
            }
        };
        ThemeManager2.getInstance().applyTheme(contentView);
        DialogUtils.show(this, params);
    }
}
