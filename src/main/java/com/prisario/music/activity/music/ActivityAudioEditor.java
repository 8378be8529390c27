/*
 * Lets the user trim an audio track: it decodes the track off the main thread, shows it in a wave
 * view with movable clip bounds, and writes the chosen range out as a new audio file. The track
 * arrives as an intent extra and feeds both a clip player, which previews the selection, and a
 * load task, which hands the decoded sound file to the wave view. The wave view holds the current
 * bounds; every handler reads them from it and pushes matching start and end positions to the clip
 * player, the two time fields and the length label. Controls stay disabled until loading succeeds
 * and are disabled again while a save runs. A save goes through an optional short-clip warning and
 * a name dialog, then writes the frames, registers the new item in the media database and closes
 * the screen.
 */
package com.prisario.music.activity.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.MediaItemUtils;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.mediaplayer.soundclip.ClipPlayer;
import com.prisario.mediaplayer.soundclip.RepeatTouchListener;
import com.prisario.mediaplayer.soundclip.SoundFile;
import com.prisario.mediaplayer.soundclip.SoundWaveView;
import com.prisario.mediaplayer.soundclip.TimeEditText;
import com.prisario.mediaplayer.soundclip.writer.AudioWriter;
import com.prisario.mediaplayer.soundclip.writer.FileAudioWriter;
import com.prisario.mediaplayer.soundclip.writer.MediaStoreAudioWriter;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.lb.library.SelectorUtils;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtil;
import com.lb.library.FileUtil;
import com.lb.library.InputMethodUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogManager;

import core.common.media.data.db.MediaSetHelper;
import core.common.media.event.player.MusicStateEvent;
import core.common.media.util.MediaPreference;
import core.common.media.util.StorageConstants;
import core.common.media.util.StorageHelper;
import core.common.media.util.TimeFormatter;
import app.theme.Theme;
import app.theme.ThemeManager2;
import core.common.music.util.ActivityHelper;
import core.common.music.util.DialogUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Registered as the listener for the clip player, the wave view, the two time fields and the
 * repeat-touch seek buttons, so all editing events land in this one object.
 */
public class ActivityAudioEditor extends BaseMediaActivity implements ClipPlayer.OnPlayStateListener, SoundWaveView.OnClipChangedListener, View.OnClickListener, RepeatTouchListener.OnRepeatListener, TimeEditText.OnInputTimeChangedListener {
    private Toolbar toolbar;
    private MediaItem mediaItem;
    private SoundWaveView soundWaveView;
    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private ImageView playButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView startLabel;
    private TextView endLabel;
    private ImageView previousButton;
    private ImageView nextButton;
    /**
     * Cached thread pool that runs both the load task and the save task, so neither blocks the
     * main thread.
     */
    private Executor taskExecutor;
    /**
     * Stays null when the intent carries no media item; the pause and release paths check for that
     * before using it.
     */
    private ClipPlayer playbackController;


    /**
     * The wave view decides whether more zoom steps are possible, so this runs after the sound
     * file is set and after every zoom click to keep the buttons in step.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(soundWaveView.canZoomOut());
        zoomInButton.setEnabled(soundWaveView.canZoomIn());
    }

    /**
     * Writes the selected frame range to a new file, then records it in the media database; the
     * file path is the single execute argument chosen in the name dialog.
     */
    private class SaveTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Decoded audio taken from the wave view when the save was requested; frames are counted
         * in its units.
         */
        private SoundFile soundFile;
        /**
         * The bounds and duration are set before execute and set again in confirmSave after any
         * pending time input is committed.
         */
        int startFrame;
        int endFrame;
        int durationMs;

        public SaveTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected void onPreExecute() {
            // Disabling the controls stops the user from moving the bounds or starting playback
            // while the background write reads them.
            setControlsEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            // The end frame is exclusive here, so the count is end minus start; an empty or
            // reversed range is forced to one frame so the writer always gets a positive length.
            int count = endFrame - startFrame;
            if (count <= 0)
                count = 1;
            // params[0] is the full target path built in the name dialog.
            File originalFile = new File(params[0]);
            try {
                MediaItem clipItem = buildMediaItem(originalFile, mediaItem);
                AudioWriter soundFileWriter;
                // From API level 30 the clip is written through the MediaStore writer; older
                // systems write straight to the file path.
                if (Build.VERSION.SDK_INT >= 30) {
                    soundFileWriter = new MediaStoreAudioWriter(clipItem);
                } else {
                    soundFileWriter = new FileAudioWriter(clipItem);
                }
                result = soundFile.writeFile(soundFileWriter, startFrame, count);
                if (result) {
                    // Size and date are read from the file once it is written.
                    clipItem.setSize(originalFile.length());
                    clipItem.setDateModified(originalFile.lastModified());
                    clipItem.setDuration(durationMs);
                    // The insert result becomes the task result, so a written file that cannot be
                    // added to the database still counts as a failure.
                    result = MediaSetHelper.insertMediaItems(MediaItemUtils.asList(clipItem));
                }
            } catch (Exception e) {
                // Any exception leaves result false, which leads to the file removal below.
                e.printStackTrace();
            }
            // On failure the partly written or unregistered file is deleted so no orphan is left
            // at the chosen path.
            if (!result)
                FileUtil.delete(originalFile);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Controls are only turned back on while the views are still attached to the activity.
            if (soundWaveView != null) {
                setControlsEnabled(true);
            }
            ToastUtil.show(getApplicationContext(), success ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (success) {
                // After a successful save, the player manager is told the media set changed and
                // the editor closes; on failure the user stays on the screen with the same
                // selection.
                MediaPlayerManager.getInstance().notifyMediaChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        /**
         * Copies the album, artist, year, genre and album id from the source track. Title and path
         * come from the new file. Size and modification time are read again from the file after
         * the write.
         */
        private MediaItem buildMediaItem(File newFile, MediaItem originalItem) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setTitle(FileUtil.getNameWithoutExtension(newFile.getAbsolutePath()));
            mediaItem.setAlbum(originalItem.getAlbum());
            mediaItem.setArtist(originalItem.getArtist());
            mediaItem.setYear(originalItem.getYear());
            mediaItem.setGenre(originalItem.getGenre());
            mediaItem.setLyricOffset(originalItem.getLyricOffset());
            mediaItem.setDateModified(durationMs);
            mediaItem.setPlayTime(newFile.length());
            mediaItem.setAlbumId(newFile.lastModified());
            mediaItem.setFilePath(newFile.getAbsolutePath());
            return mediaItem;
        }

        public void setDurationMs(int durationMs) {
            this.durationMs = durationMs;
        }
    }

    /**
     * Decodes the track on the executor; a null result means it could not be read.
     */
    private class LoadTask extends AsyncTask<String, Void, SoundFile> {

        @Override
        protected SoundFile doInBackground(String... paths) {
            return SoundFile.create(paths[0]);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            // A null wave view means the views are gone, so the result is dropped.
            if (soundWaveView == null) {
                return;
            }
            if (soundFile != null) {
                // Giving the wave view its sound file is what makes the clip bounds, duration and
                // zoom levels available to the rest of the activity.
                soundWaveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                // The time fields are capped at the track length so typed values cannot go past
                // the end.
                startTimeEdit.setMaxTime(soundWaveView.getDuration());
                endTimeEdit.setMaxTime(soundWaveView.getDuration());
            } else {
                // On failure the controls stay disabled, so nothing can be edited or saved.
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Any half-typed time is committed first, so the bounds use the latest input. The task's
     * frames and duration are then read again from the wave view.
     */
    private void confirmSave(SaveTask saveTask) {
        if (startTimeEdit.isFocused()) {
            startTimeEdit.commitInput();
        } else if (endTimeEdit.isFocused()) {
            endTimeEdit.commitInput();
        }
        // Frames and duration are read again because committing input may have just moved a bound.
        saveTask.setStartFrame(soundWaveView.getStartFrame());
        saveTask.setEndFrame(soundWaveView.getEndFrame());
        saveTask.setDurationMs(soundWaveView.getClipDuration());
        boolean showWarning = MediaPreference.getInstance().isShowEditorWarning();
        // Clips shorter than a minute show a warning first, unless it was turned off
        boolean tooShort = saveTask.durationMs < 60000 && showWarning;
        if (tooShort) {
            showWarningDialog(saveTask, true);
        } else {
            showNameDialog(saveTask);
        }
    }

    /**
     * Entry point; the item goes under the "music" extra, which initViews reads back.
     */
    public static void start(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        intent.putExtra("music", mediaItem);
        context.startActivity(intent);
    }

    /**
     * The zoom buttons are left out on purpose, since their state depends on the current zoom
     * level and is handled by updateZoomButtons.
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        soundWaveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    private void showNameDialog(SaveTask saveTask) {
        // The source file's extension is reused, so the clip keeps the original container type.
        final String suffix = FileUtil.getExtension(mediaItem.getPath(), true);
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        // White text on dark themes, otherwise the app's notification text color, so the input
        // stays readable on the dialog background.
        editText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? 0xffffffff : ContextCompat.getColor(this, R.color.notify_text_color));
        EditTextUtil.setMaxLength(editText, 120);
        InputMethodUtil.showSoftInput(editText, this);
        editText.setSingleLine();
        // The field's background is tinted with the theme color only while it has focus and is
        // reset to the plain drawable when focus leaves.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                Drawable drawable = getResources().getDrawable(R.drawable.dialog_edit_selector);
                drawable.setColorFilter(focused ? new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), 1) : null);
                editText.setBackgroundDrawable(drawable);
            }
        });
        // The suggested name is the track title in the editor folder, made unique first so the
        // default choice never clashes with an existing file.
        String currentName = StorageConstants.AUDIO_EDITOR_PATH + mediaItem.getTitle() + suffix;
        currentName = FileUtil.getUniquePath(currentName, getString(R.string.audio_editor_extension));
        editText.setText(FileUtil.getNameWithoutExtension(currentName));
        Selection.selectAll(editText.getText());
        final CommonDialog.Params dialog = DialogUtils.createDialogParams(this);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String name = EditTextUtil.getText(editText, false);
                // Both checks below return without dismissing, so the dialog stays open and the
                // user can correct the name.
                if (ListUtil.isEmpty(name)) {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                String newFilePath = StorageHelper.getAudioEditorPath() + name + suffix;
                if (FileUtil.exists(newFilePath)) {
                    ToastUtil.show(getApplicationContext(), R.string.name_exist);
                    return;
                }
                // The task is started with the final path before the dialog closes; a second tap
                // cannot reuse it because an AsyncTask runs only once.
                saveTask.executeOnExecutor(taskExecutor, newFilePath);
                DialogManager.dismiss(ActivityAudioEditor.this, dialog);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DialogManager.dismiss(ActivityAudioEditor.this, dialog);
            }
        };
        dialog.title = getString(R.string.dlg_save);
        dialog.contentView = editText;
        dialog.positiveText = getString(R.string.dlg_save).toUpperCase();
        dialog.positiveListener = positiveListener;
        dialog.negativeText = getString(R.string.cancel).toUpperCase();
        dialog.negativeListener = negativeListener;
        // The soft keyboard opened for the field is hidden on every dismissal, whether by save,
        // cancel or back.
        dialog.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodUtil.hideSoftInput(editText, ActivityAudioEditor.this);
            }
        };
        CommonDialog.show(this, dialog);
    }

    /**
     * Shown before the name dialog for clips under a minute; both answers continue to the name
     * dialog, and only the difference is whether the warning is turned off.
     */
    private void showWarningDialog(SaveTask saveTask, boolean showNoReminder) {
        final CommonDialog.Params dialog = DialogUtils.createDialogParams(this);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Answering yes stores the preference, so later short clips go straight to the
                // name dialog.
                if (showNoReminder) {
                    MediaPreference.getInstance().setShowEditorWarning(false);
                }
                showNameDialog(saveTask);
                DialogManager.dismiss(ActivityAudioEditor.this, dialog);
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                showNameDialog(saveTask);
                DialogManager.dismiss(ActivityAudioEditor.this, dialog);
            }
        };
        dialog.title = getString(R.string.audio_editor_title);
        dialog.message = getString(R.string.audio_editor_warning);
        dialog.positiveText = getString(android.R.string.yes).toUpperCase();
        dialog.positiveListener = positiveListener;
        dialog.negativeText = getString(android.R.string.no).toUpperCase();
        dialog.negativeListener = negativeListener;
        CommonDialog.show(this, dialog);
    }

    /**
     * Called when the right bound moves, from the wave view or from the end plus and minus
     * buttons; a negative time is clamped to zero before display.
     */
    @Override
    public void onEndTimeChanged(int endTimeMs) {
        if (endTimeMs < 0) {
            endTimeMs = 0;
        }
        endTimeEdit.setText(TimeFormatter.format(endTimeMs));
        playbackController.setEndPosition(endTimeMs);
        // The displayed length never drops below the wave view's minimum range; for example a left
        // bound of 2000 ms and an end of 1500 ms gives -500, so the minimum is shown instead.
        int lengthMs = endTimeMs - soundWaveView.getClipLeftMilliseconds();
        lengthText.setText(TimeFormatter.format((int) Math.max(soundWaveView.getMinRangeTime(), lengthMs)));
    }

    /**
     * Mirror of onEndTimeChanged for the left bound: updates the start field and player start,
     * then recomputes the length from the current right bound.
     */
    @Override
    public void onStartTimeChanged(int startTimeMs) {
        if (startTimeMs < 0) {
            startTimeMs = 0;
        }
        startTimeEdit.setText(TimeFormatter.format(startTimeMs));
        playbackController.setStartPosition(startTimeMs);
        int lengthMs = soundWaveView.getClipRightMilliseconds() - startTimeMs;
        lengthText.setText(TimeFormatter.format((int) Math.max(soundWaveView.getMinRangeTime(), lengthMs)));
    }

    /**
     * Entering seek mode pauses the shared player so only the preview plays; leaving it resets the
     * clip player to the current bounds, since seeking may have moved its window outside them.
     */
    @Override
    public void onSeekModeChanged(boolean enterSeekMode) {
        if (!enterSeekMode) {
            int startTimeMs = soundWaveView.getClipLeftMilliseconds();
            int endTimeMs = soundWaveView.getClipRightMilliseconds();
            playbackController.setStartPosition(startTimeMs);
            playbackController.setEndPosition(endTimeMs);
        } else {
            if (MediaPlayerManager.getInstance().isPlaying()) {
                MediaPlayerManager.getInstance().pause();
            }
        }
        // The play button's selected state switches its image between play and pause.
        playButton.setSelected(enterSeekMode);
        soundWaveView.setSeek(enterSeekMode);
    }

    @Override
    public void onProgressChanged(int progressMs) {
        // Draws the clip player's position on the wave.
        soundWaveView.setProgress(progressMs);
    }

    /**
     * Typed times are applied to the wave view and the player after being clamped so the start
     * never passes the end and the end never falls below the start.
     */
    @Override
    public void onInputTimeChanged(TimeEditText editText, String text, int timeMs) {
        if (startTimeEdit == editText) {
            // Example: with the right bound at 30000 ms, a typed start of 45000 ms is pulled back
            // to 30000 ms and the field is rewritten to match.
            if (timeMs > soundWaveView.getClipRightMilliseconds()) {
                timeMs = soundWaveView.getClipRightMilliseconds();
                editText.setText(TimeFormatter.format(timeMs));
            }
            soundWaveView.setClipLeft(timeMs, false);
            playbackController.setStartPosition(timeMs);
        } else if (endTimeEdit == editText) {
            // An empty end field counts as invalid and snaps to the left bound, which gives a
            // zero-length selection shown at the minimum range.
            if (TextUtils.isEmpty(text) || timeMs < soundWaveView.getClipLeftMilliseconds()) {
                timeMs = soundWaveView.getClipLeftMilliseconds();
                editText.setText(TimeFormatter.format(timeMs));
            }
            soundWaveView.setClipRight(timeMs);
            playbackController.setEndPosition(timeMs);
        }
        // Length is recomputed from the wave view afterwards, because the wave view may adjust the
        // values it was given.
        int lengthMs = soundWaveView.getClipRightMilliseconds() - soundWaveView.getClipLeftMilliseconds();
        lengthText.setText(TimeFormatter.format((int) Math.max(soundWaveView.getMinRangeTime(), lengthMs)));
    }

    /**
     * The repeat-touch listener keeps calling this while a seek button is held; seeking only works
     * during playback, otherwise a toast explains why.
     */
    @Override
    public void onSeekButtonTouched(View button, int dir) {
        if (button == previousButton) {
            if (playbackController.isPlaying()) {
                playbackController.seekBackward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (button == nextButton) {
            if (playbackController.isPlaying()) {
                playbackController.seekForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }


    @SuppressLint("ResourceType")
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The shared player is paused first so the clip preview is not heard over it.
        if (MediaPlayerManager.getInstance().isPlaying()) {
            MediaPlayerManager.getInstance().pause();
        }
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The menu is cleared before inflating so the save item is not added twice if the views
        // are set up again.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.menu_save == item.getItemId()) {
                    // Playback is paused before saving so the clip player is not running while the
                    // write reads the same track.
                    if (playbackController != null) {
                        playbackController.pause();
                    }
                    // A disabled play button means loading has not finished or a save is running;
                    // clips of 500 ms or less are also refused.
                    if (!playButton.isEnabled() || soundWaveView.getClipDuration() <= 500) {
                        ToastUtil.show(getApplicationContext(), R.string.audio_editor_tips);
                    } else {
                        SaveTask saveTask = new SaveTask(soundWaveView.getSoundFile());
                        saveTask.setStartFrame(soundWaveView.getStartFrame());
                        saveTask.setEndFrame(soundWaveView.getEndFrame());
                        saveTask.setDurationMs(soundWaveView.getClipDuration());
                        confirmSave(saveTask);
                    }
                }
                return true;
            }
        });
        StatusBarUtil.setLightStatusBar(this, false);
        soundWaveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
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
        previousButton.setOnTouchListener(new RepeatTouchListener(this));
        nextButton.setOnTouchListener(new RepeatTouchListener(this));
        int corner = DensityUtils.dp2px(this, 4.0F);
        int strokeWidth = DensityUtils.dp2px(this, 1.0F);
        ViewUtils.setBackground(startLabel, DrawableUtils.createStrokeDrawable(corner, strokeWidth, 0xffffffff, 0x33ffffff));
        ViewUtils.setBackground(endLabel, DrawableUtils.createStrokeDrawable(corner, strokeWidth, 0xffffffff, 0x33ffffff));
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        soundWaveView.setOnClipChangedListener(this);
        playButton.setImageDrawable(SelectorUtils.createSelectedDrawable(this, new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Everything starts disabled; only a successful LoadTask turns the controls on.
        setControlsEnabled(false);
        mediaItem = getIntent().getParcelableExtra("music");
        taskExecutor = Executors.newCachedThreadPool();
        boolean initSuccess = false;
        if (mediaItem != null) {
            toolbar.setTitle(mediaItem.getTitle());
            playbackController = new ClipPlayer(mediaItem.getPath());
            playbackController.setListener(this);
            // Loading starts only when the clip player could prepare the file and a nonzero
            // duration is known, taken from the player if the item had none.
            if (playbackController.isPrepared()) {
                if (mediaItem.getDuration() == 0) {
                    mediaItem.setDuration(playbackController.getDuration());
                }
                if (mediaItem.getDuration() != 0) {
                    new LoadTask().executeOnExecutor(taskExecutor, mediaItem.getPath());
                    initSuccess = true;
                }
            }
        }

        if (!initSuccess) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
        // Only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            ActivityHelper.onActivityCreated(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_editor_play:
                // Play and pause share one button; the player reports back through
                // onSeekModeChanged, which flips the button image.
                playbackController.togglePlay();
                break;
            case R.id.audio_editor_start_plus: {
                // The plus and minus buttons move a bound by 10 ms and clamp it; for example with
                // bounds 9995 and 10000 ms, start plus gives min(10000, 10005) = 10000, so the
                // start cannot pass the end.
                int startTimeMs = Math.min(soundWaveView.getClipRightMilliseconds(), soundWaveView.getClipLeftMilliseconds() + 10);
                soundWaveView.setClipLeft(startTimeMs, false);
                // The value is read back from the wave view rather than passing startTimeMs, so
                // the label shows whatever bound the view accepted.
                onStartTimeChanged(soundWaveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_start_minus: {
                int startTimeMs = Math.max(0, soundWaveView.getClipLeftMilliseconds() - 10);
                soundWaveView.setClipLeft(startTimeMs, false);
                onStartTimeChanged(soundWaveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_end_plus: {
                // The end bound may grow up to the track duration but not past it.
                int endTimeMs = Math.min(soundWaveView.getDuration(), soundWaveView.getClipRightMilliseconds() + 10);
                soundWaveView.setClipRight(endTimeMs);
                onEndTimeChanged(soundWaveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_end_minus: {
                // The end bound may shrink down to the start bound but not below it.
                int endTimeMs = Math.max(soundWaveView.getClipLeftMilliseconds(), soundWaveView.getClipRightMilliseconds() - 10);
                soundWaveView.setClipRight(endTimeMs);
                onEndTimeChanged(soundWaveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_zoom_out:
                soundWaveView.zoomOut();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_in:
                soundWaveView.zoomIn();
                updateZoomButtons();
                break;
            // Sets the start bound to the current playback position, which needs the clip to be
            // playing.
            case R.id.audio_editor_start:
                if (playbackController.isPlaying()) {
                    int startTimeMs = playbackController.getCurrentPosition();
                    // A negative position is ignored silently; a position at or past the end bound
                    // is refused with a toast.
                    if (startTimeMs >= 0) {
                        if (startTimeMs < soundWaveView.getClipRightMilliseconds()) {
                            soundWaveView.setClipLeft(startTimeMs, false);
                            playbackController.setStartPosition(startTimeMs);
                            // The end is pushed again so the player's window matches the new
                            // bounds as a pair.
                            playbackController.setEndPosition(soundWaveView.getClipRightMilliseconds());
                            startTimeEdit.setText(TimeFormatter.format(startTimeMs));
                            lengthText.setText(TimeFormatter.format(soundWaveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_end:
                if (playbackController.isPlaying()) {
                    int endTimeMs = playbackController.getCurrentPosition();
                    if (endTimeMs >= 0) {
                        // The end must be strictly after the start, so a zero-length range cannot
                        // be made this way.
                        if (endTimeMs > soundWaveView.getClipLeftMilliseconds()) {
                            soundWaveView.setClipRight(endTimeMs);
                            playbackController.setEndPosition(endTimeMs);
                            endTimeEdit.setText(TimeFormatter.format(endTimeMs));
                            lengthText.setText(TimeFormatter.format(soundWaveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
        }
    }

    /**
     * When the shared player starts from elsewhere, the clip preview pauses so the two never play
     * together.
     */
    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        if (event.isPlaying() && playbackController != null) {
            playbackController.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview stops when the screen loses focus, and onStop repeats the check in case
        // playback resumed in between.
        if (playbackController != null && playbackController.isPlaying()) {
            playbackController.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playbackController != null && playbackController.isPlaying()) {
            playbackController.pause();
        }
    }

    @Subscribe
    @Override
    public void onThemeChanged(Theme themeConfig) {
        // Keeps the wave color in step with theme changes while the editor is open.
        soundWaveView.setWavColor(themeConfig.getThemeColor());
    }

    @Override
    protected void release() {
        super.release();
        // The clip player exists only if the intent carried a media item, hence the null check.
        if (playbackController != null)
            playbackController.release();
    }

    /**
     * Sets the player's window by where the seek lands, then seeks; for example with bounds 10000
     * and 20000 ms, a seek to 5000 plays 0 to 10000, a seek to 15000 plays 10000 to 20000, and a
     * seek to 25000 plays from 20000 to the end of the track.
     */
    @Override
    public void onPlayPositionChanged(int position) {
        int startTimeMs = soundWaveView.getClipLeftMilliseconds();
        int endTimeMs = soundWaveView.getClipRightMilliseconds();
        if (position < startTimeMs) {
            playbackController.setStartPosition(0);
            playbackController.setEndPosition(startTimeMs);
        } else {
            if (position < endTimeMs) {
                playbackController.setStartPosition(startTimeMs);
                playbackController.setEndPosition(endTimeMs);
            } else {
                playbackController.setStartPosition(endTimeMs);
                playbackController.setEndPosition(Integer.MAX_VALUE);
            }
        }
        playbackController.seekTo(position);
    }

}
