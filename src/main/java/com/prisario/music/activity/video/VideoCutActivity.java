/*
 * Trims one video. A VideoRangePlayer previews it on a SurfaceView, and a VideoCutRangeView picks
 * start and end as fractions from 0 to 1 of the item's duration. initView loads the player and
 * thumbnails with controls disabled. The player's onItemChanged callback enables them, sets the
 * full range and sizes the surface to the video's aspect ratio. User drags turn fractions into
 * times for the player, and player progress comes back as a fraction for the strip. Save asks for
 * a name, runs a VideoCutter that reports progress and a result path, then shows a share dialog or
 * an error toast; either outcome ends the activity.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;

import app.player.VideoRangePlayer;
import module.core.media.helper.ThumbnailLoader;
import app.video.cutter.CutListener;
import app.video.cutter.VideoCutter;
import app.overlay.FormatUtils;
import app.theme.Theme;
import app.subtitle.dialog.CutVideoDialog;
import app.subtitle.dialog.CutProgressDialog;
import app.subtitle.dialog.ShareDialog;
import app.intent.UiUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnViewRangeChangedListener, VideoRangePlayer.PlaybackListener, View.OnClickListener, ThumbnailLoader.Listener, CutListener {

    /**
     * Read from the "video" extra; if missing, a category item built with 1 is used, so later code
     * can assume it is non-null.
     */
    private MediaItem mediaItem;
    private VideoRangePlayer player;
    private SurfaceView surfaceView;
    private VideoCutRangeView rangeView;
    private ThumbnailLoader thumbnailLoader;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;
    private ImageView playButton;
    private ImageView saveButton;
    private View cutContainer;
    /**
     * Created only after the user confirms a name, so it may be null when cutter callbacks arrive;
     * each use checks it.
     */
    private CutProgressDialog progressFragment;
    /**
     * Kept so onDestroy can cancel a cut that is still running.
     */
    private VideoCutter cutTask;

    public static void start(Activity activity, MediaItem mediaItem) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", mediaItem);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The screen stays on during preview and cutting; from API 21 the layout extends under the
        // status bar, and status_bar_space in initView pads for it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        mediaItem = getIntent().getParcelableExtra("video");
        if (mediaItem == null) {
            mediaItem = MediaItem.createCategoryItem(1);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(mediaItem.getTitle());
        playButton = findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);
        cutContainer = findViewById(R.id.video_cut_container);
        cutContainer.setOnClickListener(this);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        rangeView = findViewById(R.id.video_cut_range_view);
        rangeView.setOnViewRangeChangedListener(this);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        selectTimeText = findViewById(R.id.select_time);
        player = new VideoRangePlayer();
        player.setListener(this);
        player.load(mediaItem);
        // Controls stay disabled until onItemChanged enables them.
        setControlsEnabled(false);
        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.setListener(this);
        thumbnailLoader.load(rangeView, mediaItem);
    }

    /**
     * Enables or disables every interactive control together, so none can act while the others are
     * off.
     */
    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        cutContainer.setEnabled(enabled);
    }

    @Override
    public void onThumbnailLoaded(int loaderType, MediaItem mediaItem, Bitmap bitmap) {
        // Each loaded thumbnail is handed to the range strip for drawing.
        rangeView.setScrollPaintBitmap(bitmap);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player gets the surface as soon as it exists; size changes and destruction are not
        // handled here.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            // A tap on the video area toggles play and pause; the play button only starts playback
            // and is hidden while playing by onPlayingChanged.
            case R.id.video_cut_container:
                player.togglePlayPause();
                break;
            case R.id.title_save:
                saveVideo();
                break;
            case R.id.video_cut_play:
                player.play();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases player and thumbnail loader, and cancels an unfinished cut.
        player.release();
        thumbnailLoader.release();
        if (cutTask != null) {
            cutTask.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preview stops whenever the screen loses focus.
        player.pause();
    }

    @Override
    public void onRangeChanged(VideoCutRangeView rangeView, boolean fromUser, float startTime, float endTime) {
        if (Logger.DEBUG) {
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + startTime + " right:" + endTime);
        }
        // Fractions become times by multiplying by the duration and truncating: a 120000 duration
        // with 0.25 and 0.5 gives 30000 and 60000, and the selected-length label shows 30000.
        final int rangeStart = (int) (startTime * mediaItem.getDuration());
        int rangeEnd = (int) (endTime * mediaItem.getDuration());
        // Only user drags move the player's range, and each setter runs only on a real change;
        // calls with fromUser false, like the one from onItemChanged, just refresh the labels.
        if (fromUser) {
            if (player.getRangeStart() != rangeStart) {
                player.setRangeStart(rangeStart);
            }
            if (player.getRangeEnd() != rangeEnd) {
                player.setRangeEnd(rangeEnd);
            }
        }
        startTimeText.setText(FormatUtils.formatDuration(rangeStart));
        endTimeText.setText(FormatUtils.formatDuration(rangeEnd));
        selectTimeText.setText(getString(R.string.cut_video_select_time, FormatUtils.formatDuration(rangeEnd - rangeStart)));
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Light status bar mode is switched off after every theme change, whatever the new theme
        // is.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void onRangeScrolled(VideoCutRangeView rangeView, boolean fromUser, float progress) {
        // Only user scrolls seek; a 0.5 scroll on a 120000 duration seeks to 60000.
        if (fromUser) {
            int time = (int) (progress * mediaItem.getDuration());
            player.seekAndPlay(time, false);
        }
    }

    /**
     * Runs when the player has loaded the item: labels show the full range, controls are enabled
     * and the minimum range is set before the surface is resized.
     */
    @Override
    public void onItemChanged(final MediaItem mediaItem) {
        player.play();
        onRangeChanged(rangeView, false, 0, 1.0f);
        setControlsEnabled(true);
        // Minimum selectable span is 1000 divided by the duration; for a 60000 duration that is
        // about 0.0167 of the strip, which is one second if durations are milliseconds.
        rangeView.setMinRange(1000.0f / mediaItem.getDuration());
        // Posted, so the parent's width and height are read on a later pass of the main message
        // queue rather than at once.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the surface into its parent while keeping the video's aspect ratio
                View parentView = (View) surfaceView.getParent();
                int maxWidth = parentView.getWidth();
                int maxHeight = parentView.getHeight();
                int width = mediaItem.getVideoWidth();
                int height = mediaItem.getVideoHeight();
                // Cross-multiplication compares aspect ratios without dividing: a 1080x1920 parent
                // with a 1920x1080 video gives 1166400 < 3686400, so the width stays 1080 and the
                // height becomes 1080*1080/1920 = 607.
                if (maxWidth * height > maxHeight * width) {
                    maxWidth = (int) ((float) (maxHeight * width) / (float) height);
                } else {
                    maxHeight = (int) ((float) (maxWidth * height) / (float) width);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = maxWidth;
                layoutParams.height = maxHeight;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        player.pause();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onProgress(int progress) {
        // Player position becomes a strip fraction: 30000 of 120000 gives 0.25. The false flag is
        // the from-user value, and onRangeScrolled seeks only when it is true.
        float scrollProgress = (float) progress / mediaItem.getDuration();
        rangeView.setScrollProgress(scrollProgress, false);
    }

    private void saveVideo() {
        // The cut starts only from the rename callback, so closing the name dialog without
        // confirming starts nothing.
        CutVideoDialog dialog = CutVideoDialog.newInstance(mediaItem);
        dialog.setRenameCallback(new CutVideoDialog.RenameCallback() {
            @Override
            public void onRename(String saveName) {
                cutVideo(saveName);
                progressFragment = CutProgressDialog.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(progressFragment, null);
                transaction.commitAllowingStateLoss();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, null);
        transaction.commitAllowingStateLoss();
    }

    private void cutVideo(String saveFileName) {
        // The running check is static, so a second request while any cut runs is ignored.
        if (VideoCutter.isRunning()) {
            return;
        }
        // The cut uses the range view's current fractions, turned into long times the same way as
        // in onRangeChanged.
        long leftTime = (long) (rangeView.getLeftRange() * mediaItem.getDuration());
        long rightTime = (long) (rangeView.getRightRange() * mediaItem.getDuration());
        if (Logger.DEBUG) {
            Log.e("VideoCutter", "leftTime:" + TimeUtil.formatDuration(leftTime));
            Log.e("VideoCutter", "rightTime:" + TimeUtil.formatDuration(rightTime));
        }
        cutTask = new VideoCutter();
        cutTask.start(this, mediaItem, saveFileName, leftTime, rightTime, this);
        // Preview is paused while the file is being written.
        player.pause();
    }

    @Override
    public void onFinished(String path) {
        // A null path means the cut failed: an error toast is shown and the screen closes.
        if (path != null) {
            if (progressFragment != null && progressFragment.isVisible()) {
                progressFragment.dismissAllowingStateLoss();
            }
            final ShareDialog dialog = ShareDialog.newInstance(path);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
            dialog.setListener(new ShareDialog.OnShareActionListener() {
                @Override
                public void onShare(String path) {
                    // The shared file is wrapped in a bare item with category 1 and its path;
                    // sharing and deleting both end this screen afterwards.
                    MediaItem customMediaItem = new MediaItem();
                    customMediaItem.setCategory(1);
                    customMediaItem.setFilePath(path);
                    UiUtils.shareItem(VideoCutActivity.this, customMediaItem);
                    AndroidUtil.end(VideoCutActivity.this);
                }

                @Override
                public void onDelete() {
                    AndroidUtil.end(VideoCutActivity.this);
                }
            });
        } else {
            ToastUtil.show(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onProgress(float progress) {
        // Cut progress runs from 0 to 1 and is shown as a whole percentage: 0.37 becomes 37.
        // Values of 0 or less, and calls before the dialog is visible, are ignored.
        if (progressFragment != null && progressFragment.isVisible() && progress > 0.0f) {
            progressFragment.setProgress((int) (progress * 100));
        }
    }
}
