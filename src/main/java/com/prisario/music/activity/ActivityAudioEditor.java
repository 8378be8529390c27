/*
 * Lets the user trim an audio file by loading it into a waveform view, previewing the chosen range
 * and writing that range to a new file. initView wires the views, pauses the app-wide player,
 * opens a SoundPlayer for the file and decodes a SoundFile on a background executor. Controls stay
 * disabled until that decoding succeeds. Clip bounds flow both ways between the wave view, the two
 * time fields, the plus and minus buttons and the player's start and end, and the length label is
 * recomputed on every change. Saving goes through checkAndSave, an optional warning, then a name
 * dialog, after which a SaveClipTask writes the frames and closes the editor on success.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.soundclip.RepeatTouchListener;
import com.prisario.music.model.soundclip.SoundFile;
import com.prisario.music.model.soundclip.SoundPlayer;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.prisario.music.model.soundclip.output.FileTarget;
import com.prisario.music.model.soundclip.output.MediaStoreTarget;
import com.prisario.music.model.soundclip.output.OutputTarget;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ListUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;

import app.media.playlist.MediaDatabase;
import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.overlay.StorageDirs;
import app.overlay.ToolbarUtils;
import app.wrap.value.StateHolder;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.intent.UiUtils;
import app.theme.color.ThemeStyler;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Serves as listener for its own player, wave view, buttons, repeat touches and time fields, so
 * every callback edits the same clip state held in waveView and clipPlayer.
 */
public class ActivityAudioEditor extends BaseActivity implements SoundPlayer.PlaybackListener,
        SoundWaveView.SoundWaveListener, OnClickListener, RepeatTouchListener.OnRepeatListener,
        TimeEditText.OnInputTimeChangedListener {

    /**
     * Preview player whose start and end are kept in step with the wave view's clip, so playback
     * covers the chosen range; created in initView and released in onDestroy.
     */
    private SoundPlayer clipPlayer;

    private SoundWaveView waveView;
    private TextView startLabel;
    private TextView endLabel;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private TextView lengthText;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    /**
     * Track being edited, read from the launch bundle; its path, title, duration and tags feed the
     * player, the loader, the default save name and the clip's metadata.
     */
    private MediaItem musicItem;
    /**
     * Cached thread pool shared by the load and save tasks, so both run off the main thread.
     */
    private Executor executor;

    @Override
    @SuppressLint("ResourceType")
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Stops the app-wide player so it does not sound over the clip preview.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pausePlayback();
        }
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.menu_save == item.getItemId()) {
                    clipPlayer.pause();
                    // Save proceeds only once the sound file has loaded: playButton is enabled by
                    // setControlsEnabled(true) after loading and disabled again while a save runs.
                    if (playButton.isEnabled()) {
                        // A new task is built on each click because an AsyncTask can be executed
                        // only once.
                        SaveClipTask task = new SaveClipTask(waveView.getSoundFile());
                        task.setStartFrame(waveView.getStartFrame());
                        task.setEndFrame(waveView.getEndFrame());
                        task.setClipDuration(waveView.getClipDuration());
                        checkAndSave(task);
                    }
                }
                return true;
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);
        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);

        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Previous and next fire repeatedly while held, through onRepeat, instead of once per
        // click.
        previousButton.setOnTouchListener(new RepeatTouchListener(this));
        nextButton.setOnTouchListener(new RepeatTouchListener(this));

        // Corner radius of 4 dp and stroke width of 1 dp for the two label outlines.
        int density = DensityUtils.dp2px(this, 4.0F);
        int dp = DensityUtils.dp2px(this, 1.0F);
        ViewUtils.setBackground(startLabel, DrawableUtils.createStrokeDrawable(density, dp, -1, 0x33FFFFFF));
        ViewUtils.setBackground(endLabel, DrawableUtils.createStrokeDrawable(density, dp, -1, 0x33FFFFFF));
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);

        // The selected state swaps the play and pause icons; onPlayingChanged sets it.
        playButton.setImageDrawable(SelectorUtils.createSelectedDrawable(this,
                new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));

        boolean success = false;
        // Everything stays disabled until LoadSoundFileTask has decoded the file.
        setControlsEnabled(false);

        // These keys must match the ones written in launch.
        Bundle bundleExtra = getIntent().getBundleExtra("music_bundle");
        if (bundleExtra != null) {
            musicItem = (MediaItem) bundleExtra.getParcelable("music");
        }
        // Falls back to a category item when none was passed, so the code below never sees null.
        if (musicItem == null) {
            musicItem = MediaItem.createCategoryItem(0);
        }
        executor = Executors.newCachedThreadPool();
        if (musicItem != null) {
            toolbar.setTitle(musicItem.getTitle());
            clipPlayer = new SoundPlayer(musicItem.getFilePath());
            clipPlayer.setListener(this);
            // hasPlayer tells whether the player could open the file; if not, the error toast
            // below is shown and the controls stay disabled.
            success = clipPlayer.hasPlayer();
            if (success) {
                // A missing duration is taken from the player; if it is still 0 the file counts as
                // unusable and is not decoded.
                if (musicItem.getDuration() == 0) {
                    musicItem.setDuration(clipPlayer.getDuration());
                }
                if (musicItem.getDuration() == 0) {
                    success = false;
                } else {
                    new LoadSoundFileTask().executeOnExecutor(executor, musicItem.getFilePath());
                }
            }
        }
        if (!success) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    /**
     * Rejects unsupported extensions with a toast before starting the activity, so initView only
     * receives files that SoundFile reports as supported.
     */
    public static void launch(Context context, MediaItem musicItem) {
        String extension = FileUtil.getExtension(musicItem.getFilePath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtil.show(context, context.getString(R.string.format_not_support, extension));
        } else {
            Intent intent = new Intent(context, ActivityAudioEditor.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("music", musicItem);
            intent.putExtra("music_bundle", bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The start and end labels take the current playback position as a clip bound, and they
        // work only while the preview plays.
        switch (view.getId()) {
            case R.id.audio_editor_start:
                if (clipPlayer.isPlaying()) {
                    int pos = clipPlayer.getPosition();
                    // A negative position ends the click without any toast.
                    if (pos >= 0) {
                        // The new start must stay before the clip end; with the end at 5000 ms, a
                        // position of 4800 is taken while 5200 shows the start error.
                        if (pos < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(pos, false);
                            // Both player bounds are set again so the preview range matches the
                            // moved start.
                            clipPlayer.setStart(pos);
                            clipPlayer.setEnd(waveView.getClipRightMilliseconds());
                            startTimeEdit.setText(UiUtils.formatTime(pos));
                            lengthText.setText(UiUtils.formatTime(waveView.getClipDuration()));
                            break;
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                    return;
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                    return;
                }
            case R.id.audio_editor_end:
                if (clipPlayer.isPlaying()) {
                    int pos = clipPlayer.getPosition();
                    if (pos >= 0) {
                        // The new end must lie after the clip start, otherwise the end error is
                        // shown.
                        if (pos > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(pos);
                            clipPlayer.setEnd(pos);
                            endTimeEdit.setText(UiUtils.formatTime(pos));
                            lengthText.setText(UiUtils.formatTime(waveView.getClipDuration()));
                            break;
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                    return;
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                    return;
                }
            case R.id.audio_editor_play:
                // togglePlay starts or pauses the preview; the change comes back through
                // onPlayingChanged.
                clipPlayer.togglePlay();
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            case R.id.audio_editor_start_plus:
                // Plus and minus nudge a bound by 10 ms, clamped so the start stays between 0 and
                // the end, and the end between the start and the file duration.
                waveView.setClipLeft(Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10), false);
                // onEndDragChanged refreshes the start field, the player start and the length text
                // from the new left bound.
                onEndDragChanged(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_minus:
                waveView.setClipLeft(Math.max(0, waveView.getClipLeftMilliseconds() - 10), false);
                onEndDragChanged(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_end_plus:
                waveView.setClipRight(Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10));
                // onSeekPositionChanged refreshes the end field, the player end and the length
                // text from the new right bound.
                onSeekPositionChanged(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_minus:
                waveView.setClipRight(Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10));
                onSeekPositionChanged(waveView.getClipRightMilliseconds());
                break;
        }

    }

    /**
     * Handles a moved right bound, from the wave view or the end buttons; with the left bound at
     * 1000 and pos 4000 the length shows 3000, unless getMinRangeTime is larger, in which case
     * that minimum is shown instead.
     */
    @Override
    public void onSeekPositionChanged(int pos) {
        pos = Math.max(0, pos);
        endTimeEdit.setText(UiUtils.formatTime(pos));
        clipPlayer.setEnd(pos);
        lengthText.setText(UiUtils.formatTime((int) Math.max(waveView.getMinRangeTime(),
                (pos - waveView.getClipLeftMilliseconds()))));
    }

    /**
     * Handles a moved left bound: it updates the start field and player start, and derives the
     * length from the current right bound minus pos, never below the minimum range.
     */
    @Override
    public void onEndDragChanged(int pos) {
        pos = Math.max(0, pos);
        startTimeEdit.setText(UiUtils.formatTime(pos));
        clipPlayer.setStart(pos);
        lengthText.setText(UiUtils.formatTime((int) Math.max(waveView.getMinRangeTime(),
                (waveView.getClipRightMilliseconds() - pos))));
    }

    /**
     * Saving needs a start frame strictly before the end frame and a clip longer than 0x27 (39).
     * Otherwise only the error dialog is shown. A focused time field is committed first so typed
     * text reaches the wave view. The task's frames are then read again from the wave view.
     */
    private void checkAndSave(SaveClipTask task) {
        if (startTimeEdit.isFocused()) {
            startTimeEdit.applyInput();
        } else if (endTimeEdit.isFocused()) {
            endTimeEdit.applyInput();
        }
        task.setStartFrame(waveView.getStartFrame());
        task.setEndFrame(waveView.getEndFrame());
        task.setClipDuration(waveView.getClipDuration());
        if (task.startFrame < task.endFrame && task.clipDuration > 0x27) {

            long dur = task.clipDuration;
            boolean ignore60 = MusicPreferences.getInstance().isIgnore60Seconds();
            // The warning appears only when the clip is shorter than the exclude duration and the
            // ignore option is on; a duration of 30 against an exclude duration of 60 warns first,
            // while 90 goes straight to the name dialog.
            boolean warn = dur < MusicPreferences.getInstance().getExcludeDuration() && ignore60;
            if (warn) {
                showOverwriteWarning(task, true);
            } else {
                showSaveNameDialog(task);
            }
        } else {
            showErrorDialog();
        }

    }

    /**
     * Shown when the frame range is empty or the clip is too short, and nothing is saved.
     */
    private void showErrorDialog() {
        DialogUtils.Params builder = DialogBuilder.create(this);
        builder.title = getString(R.string.error);
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);
        DialogUtils.show(this, builder);
    }

    /**
     * Both answers continue to the name dialog; only the positive one, when warn is true, turns
     * the ignore preference off, so checkAndSave no longer warns on later saves.
     */
    private void showOverwriteWarning(SaveClipTask task, boolean warn) {
        DialogUtils.Params builder = DialogBuilder.create(this);
        DialogInterface.OnClickListener listener1 = (dialog, pos) -> {
            if (warn) {
                MusicPreferences.getInstance().setIgnore60Seconds(false);
            }
            showSaveNameDialog(task);
            DialogUtils.dismiss(ActivityAudioEditor.this, builder);
        };
        DialogInterface.OnClickListener listener2 = (dialog, pos) -> {
            showSaveNameDialog(task);
            DialogUtils.dismiss(ActivityAudioEditor.this, builder);
        };
        builder.title = getString(R.string.audio_editor_title);
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveText = getString(android.R.string.yes).toUpperCase();
        builder.positiveListener = listener1;
        builder.negativeText = getString(android.R.string.no).toUpperCase();
        builder.negativeListener = listener2;
        DialogUtils.show(this, builder);
    }

    /**
     * Builds a default name from the output directory, track title and source extension, made
     * unique by getUniquePath, and shows it without its extension and fully selected so typing
     * replaces it.
     */
    private void showSaveNameDialog(SaveClipTask task) {
        String suffixStr = FileUtil.getExtension(musicItem.getFilePath(), true);
        String defaultName = StorageDirs.getOutputDir() + musicItem.getTitle() + suffixStr;
        EditText nameInput = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        nameInput.setSingleLine();
        // Caps the typed name at 0x78 (120) characters.
        EditTextUtil.setMaxLength(nameInput, 0x78);

        KeyboardUtils.showKeyboard(nameInput, ActivityAudioEditor.this);
        ThemeStyler styler = ThemeStyler.INSTANCE;
        ThemeManager2.getInstance().applyTheme(nameInput, styler, "TAG_DIALOG_EDIT_TEXT");

        nameInput.setText(FileUtil.getNameWithoutExtension(
                FileUtil.getUniquePath(defaultName, getString(R.string.audio_editor_extension))));
        Selection.selectAll(nameInput.getText());
        DialogUtils.Params builder = DialogBuilder.create(this);

        DialogInterface.OnClickListener listener1 = (dialog, pos) -> {
            String input = EditTextUtil.getText(nameInput, false);
            // An empty name only shows a toast; the dialog is dismissed explicitly only after a
            // save starts or on cancel.
            if (ListUtil.isEmpty(input)) {
                ToastUtil.show(ActivityAudioEditor.this.getApplicationContext(), R.string.input_error);
            } else {
                // The output path reuses the source file's extension after the typed name.
                String path = StorageDirs.getOutputDir() + input + suffixStr;
                // An existing file is never overwritten; the user must choose another name.
                if (FileUtil.exists(path)) {
                    ToastUtil.show(getApplicationContext(), R.string.name_exist);
                } else {
                    // Starts the save on the shared executor, with the chosen path as the task's
                    // only parameter.
                    task.executeOnExecutor(executor, path);
                    DialogUtils.dismiss(ActivityAudioEditor.this, builder);
                }
            }
        };

        DialogInterface.OnClickListener listener2 = (dialog, pos) -> {
            DialogUtils.dismiss(ActivityAudioEditor.this, builder);
        };

        builder.title = getString(R.string.save);
        builder.contentView = nameInput;
        builder.flags = 37;
        builder.positiveText = getString(R.string.save).toUpperCase();
        builder.positiveListener = listener1;
        builder.negativeText = getString(R.string.cancel).toUpperCase();
        builder.negativeListener = listener2;
        // Hides the keyboard however the dialog closes.
        builder.dismissListener = dialog -> KeyboardUtils.hideKeyboard(nameInput, ActivityAudioEditor.this);
        DialogUtils.show(this, builder);
    }

    /**
     * Event-bus subscriber: when the posted state's flag is true, the preview is paused.
     */
    @Subscribe
    public void onMusicStateChanged(StateHolder stateHolder) {
        if (stateHolder.getFlag()) {
            clipPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the preview player before the activity is destroyed.
        if (clipPlayer != null) {
            clipPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the preview from playing on once the activity leaves the foreground.
        if (clipPlayer.isPlaying()) {
            clipPlayer.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (clipPlayer.isPlaying()) {
            clipPlayer.pause();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        StatusBarUtil.setLightStatusBar(this, false);
        waveView.setWavColor(theme.getThemeColor());
    }

    /**
     * The zoom buttons are left out of setControlsEnabled and instead follow the wave view's zoom
     * limits, refreshed after each zoom and after loading.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Chooses the player range by where the drag ended: before the clip it plays from 0 to the
     * clip start, inside it plays the clip, after it plays from the clip end onward. With a clip
     * of 2000 to 5000 ms, a drag to 1000 gives 0 to 2000, and a drag to 6000 gives 5000 to
     * Integer.MAX_VALUE.
     */
    @Override
    public void onProgressDragEnd(int pos) {
        int start = waveView.getClipLeftMilliseconds();
        int end = waveView.getClipRightMilliseconds();
        if (pos < start) {
            clipPlayer.setStart(0);
            clipPlayer.setEnd(start);
        } else if (pos < end) {
            clipPlayer.setStart(start);
            clipPlayer.setEnd(end);
        } else {
            clipPlayer.setStart(end);
            clipPlayer.setEnd(Integer.MAX_VALUE);
        }
        clipPlayer.seekTo(pos);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // When playback stops, the bounds return to the clip, undoing any wider range set by
        // onProgressDragEnd.
        if (!playing) {
            int begin = waveView.getClipLeftMilliseconds();
            int end = waveView.getClipRightMilliseconds();
            clipPlayer.setStart(begin);
            clipPlayer.setEnd(end);
        } else if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pausePlayback();
        }
        playButton.setSelected(playing);
        waveView.setSeek(playing);
    }

    @Override
    public void onProgress(int pos) {
        waveView.setProgress(pos);
    }

    /**
     * Runs on each repeat while previous or next is held; it seeks only while playing, otherwise
     * shows the not-playing toast each time, and ignores every other view.
     */
    @Override
    public void onRepeat(View view, int i) {
        if (view == previousButton) {
            if (clipPlayer.isPlaying()) {
                clipPlayer.rewind();
                return;
            }
        } else if (view == nextButton) {
            if (clipPlayer.isPlaying()) {
                clipPlayer.fastForward();
                return;
            }
        } else {
            return;
        }
        ToastUtil.show(this, R.string.audio_editor_no_playing);
    }

    /**
     * Applies a typed time to its bound, clamped so the start never passes the end and the end
     * never falls before the start, and an empty end field resets to the start. With a clip of
     * 2000 to 5000 ms, typing 6000 as the start sets the start to 5000 and rewrites the field.
     */
    @Override
    public void onInputTimeChanged(TimeEditText timeEdit, String s, int pos) {
        if (startTimeEdit == timeEdit) {
            if (pos > waveView.getClipRightMilliseconds()) {
                pos = waveView.getClipRightMilliseconds();
                timeEdit.setText(UiUtils.formatTime(pos));
            }
            waveView.setClipLeft(pos, false);
            clipPlayer.setStart(pos);
        } else if (endTimeEdit == timeEdit) {
            if (TextUtils.isEmpty(s) || pos < waveView.getClipLeftMilliseconds()) {
                pos = waveView.getClipLeftMilliseconds();
                timeEdit.setText(UiUtils.formatTime(pos));
            }
            waveView.setClipRight(pos);
            clipPlayer.setEnd(pos);
        }
        lengthText.setText(UiUtils.formatTime((int) Math.max(waveView.getMinRangeTime(), (waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds()))));
    }

    /**
     * Disables editing during loading and saving so the clip cannot change mid-task; the zoom
     * buttons are handled separately by updateZoomButtons.
     */
    private void setControlsEnabled(boolean enable) {
        previousButton.setEnabled(enable);
        nextButton.setEnabled(enable);
        startLabel.setEnabled(enable);
        endLabel.setEnabled(enable);
        waveView.setEnabled(enable);
        playButton.setEnabled(enable);
        startPlusButton.setEnabled(enable);
        startMinusButton.setEnabled(enable);
        endPlusButton.setEnabled(enable);
        endMinusButton.setEnabled(enable);
        startTimeEdit.setEnabled(enable);
        endTimeEdit.setEnabled(enable);
    }

    /**
     * Decodes the file off the main thread with SoundFile.create; a null result means decoding
     * failed, and the controls then stay disabled.
     */
    private class LoadSoundFileTask extends AsyncTask<String, Void, SoundFile> {

        @Override
        protected SoundFile doInBackground(String... strings) {
            SoundFile soundFile = SoundFile.create(strings[0]);
            return soundFile;
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            // Skips all UI work when the wave view is not set.
            if (waveView == null) {
                return;
            }
            if (soundFile != null) {
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                // Limits both time fields to the decoded duration so typed times cannot go past
                // the end of the file.
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Writes the chosen frame range to the given path; its frames and duration are set by
     * checkAndSave before it starts.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {

        SoundFile soundFile;
        int startFrame;
        int endFrame;
        int clipDuration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String path = strings[0];
            // Frame count to write, at least 1; frames 200 to 650 write 450.
            int dur = endFrame - startFrame;
            if (dur <= 0) {
                dur = 1;
            }

            boolean success = false;
            File file = new File(path);
            try {
                MediaItem item = this.buildClipItem(file, musicItem);
                OutputTarget target;
                // Below API 30 the clip is written through a FileTarget; from API 30 on it goes
                // through a MediaStoreTarget with the source's format.
                if (Build.VERSION.SDK_INT < 30) {
                    target = new FileTarget(item);
                } else {
                    target = new MediaStoreTarget(item, soundFile.getFormat());
                }
                success = soundFile.writeTo(target, startFrame, dur);
                if (success) {
                    success = MediaDatabase.hasItemsDuplicate(MusicUtil.singletonList(item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any failure or exception, the file at the output path is deleted.
            if (!success) {
                FileUtil.delete(file);
            }

            return success;
        }

        /**
         * Copies album, artist, year, genre and album id from the source track; the title and path
         * come from the output file, and the duration from the clip.
         */
        private MediaItem buildClipItem(File out, MediaItem originItem) {
            MediaItem clip = new MediaItem();
            clip.setTitle(FileUtil.getNameWithoutExtension(out.getAbsolutePath()));
            clip.setAlbum(originItem.getAlbum());
            clip.setArtist(originItem.getArtist());
            clip.setYear(originItem.getYear());
            clip.setGenre(originItem.getGenre());
            clip.setAlbumId(originItem.getAlbumId());
            clip.setDuration(clipDuration);
            clip.setSize(out.length());
            clip.setDateModified(out.lastModified());
            clip.setFilePath(out.getAbsolutePath());
            return clip;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtil.show(getApplicationContext(),
                    success ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (success) {
                AudioController.getInstance().notifyListChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        @Override
        protected void onPreExecute() {
            setControlsEnabled(false);
        }

        public void setClipDuration(int clipDuration) {
            this.clipDuration = clipDuration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }
    }
}
