/*
 * Shows a track's path, duration, size and modification date, with editable title, album, artist
 * and genre fields. For flagged items the fields are disabled and every button just dismisses.
 * Otherwise OK requires all four fields to be non-empty, writes them into the MediaItem, and then,
 * on TaskExecutor, saves it through MediaDatabase and refreshes AudioController. The keyboard is
 * shown on the name field after a delay and hidden for all fields on dismiss.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ListUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.thread.TaskExecutor;

import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicDetailDialog extends BaseDialog implements View.OnClickListener {

    /**
     * All four edit fields are set up in onCreateView and read back together on OK.
     */
    private EditText albumEdit;
    private EditText nameEdit;
    private EditText artistEdit;
    private EditText genreEdit;

    /**
     * Read from the "music" argument; onClick mutates this same instance before saving it.
     */
    private MediaItem mediaItem;

    public static MusicDetailDialog newInstance(MediaItem item) {
        MusicDetailDialog detailDialog = new MusicDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", item);
        detailDialog.setArguments(args);
        return detailDialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View t) {
        // The cursor and text take theme colours. The background is tinted with the theme colour
        // when focused and enabled, and with a fixed colour in every other state.
        if ("dialogEditText".equals(key)) {
            EditText editText = (EditText) t;
            MediaUtils.setCursorColor(editText, theme.getThemeColor());
            EditTextUtil.applyColors(editText, theme.getPrimaryTextColor(), theme.getThemeColor());
            Drawable drawable = DrawableCompat.wrap(t.getBackground());
            ColorStateList colorStateList = new ColorStateList(new int[][]{{
                    android.R.attr.state_focused, android.R.attr.state_enabled}, SelectorUtils.STATE_DEFAULT},
                    new int[]{theme.getThemeColor(), -3355444});
            DrawableCompat.setTintList(drawable, colorStateList);
            ViewUtils.setBackground(t, drawable);
            return true;
        }
        return super.applyTheme(theme, key, t);
    }

    @Override
    public void onClick(View v) {

        // Flagged items skip saving entirely; both buttons reach the dismiss below.
        if (!mediaItem.isFlagged()) {
            if (v.getId() == R.id.dialog_button_ok) {
                String albumName = EditTextUtil.getText(albumEdit, true);
                String musicName = EditTextUtil.getText(nameEdit, true);
                String artist = EditTextUtil.getText(artistEdit, true);
                String genre = EditTextUtil.getText(genreEdit, true);

                // Any empty field shows a toast and returns before dismiss, so the dialog stays
                // open for correction.
                if (ListUtil.isEmpty(albumName)
                        || ListUtil.isEmpty(musicName)
                        || ListUtil.isEmpty(artist)
                        || ListUtil.isEmpty(genre)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }

                // The item is changed in memory before the background save, so later readers of
                // this object see the new tags right away.
                mediaItem.setAlbum(albumName);
                mediaItem.setTitle(musicName);
                mediaItem.setArtist(artist);
                mediaItem.setGenre(genre);

                TaskExecutor.getExecutor().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Saved to the database first, then pushed to AudioController, and
                                // only then is the list change notified.
                                MediaDatabase.updateMediaItems(MusicUtil.singletonList(mediaItem));
                                AudioController.getInstance().updateItem(mediaItem);
                                AudioController.getInstance().notifyListChanged();
                                ToastUtil.show(activity, R.string.audio_editor_succeed);
                            }
                        });
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
        }

        // Inflated with the container but not attached, so the dialog places the view itself.
        View musicInfoDialogView = inflater.inflate(R.layout.dialog_music_detail, container, false);
        musicInfoDialogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        musicInfoDialogView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        ((TextView) musicInfoDialogView.findViewById(R.id.tv_music_detail_path))
                .setText(mediaItem.getFilePath());
        ((TextView) musicInfoDialogView.findViewById(R.id.tv_music_detail_duration))
                .setText(TimeUtil.formatDuration(mediaItem.getDuration()));
        ((TextView) musicInfoDialogView.findViewById(R.id.tv_music_detail_size))
                .setText(Formatter.formatFileSize(getActivity(), mediaItem.getSize()));
        ((TextView) musicInfoDialogView.findViewById(R.id.tv_music_detail_date))
                .setText(TimeUtil.formatDate(mediaItem.getDateModified(), "yyyy-MM-dd HH:mm"));

        nameEdit = (EditText) musicInfoDialogView.findViewById(R.id.music_edit_name);
        albumEdit = (EditText) musicInfoDialogView.findViewById(R.id.music_edit_album);
        artistEdit = (EditText) musicInfoDialogView.findViewById(R.id.music_edit_artist);
        genreEdit = (EditText) musicInfoDialogView.findViewById(R.id.music_edit_genre);
        nameEdit.setText(mediaItem.getTitle());
        albumEdit.setText(mediaItem.getAlbum());
        artistEdit.setText(mediaItem.getArtist());
        genreEdit.setText(mediaItem.getGenre());

        // Flagged items are read-only: the fields stay filled but disabled, and no keyboard or
        // length limit is set.
        if (mediaItem.isFlagged()) {
            nameEdit.setEnabled(false);
            albumEdit.setEnabled(false);
            artistEdit.setEnabled(false);
            genreEdit.setEnabled(false);
        } else {
            // Each tag is capped at 120 characters.
            EditTextUtil.setMaxLength(nameEdit, 120);
            EditTextUtil.setMaxLength(albumEdit, 120);
            EditTextUtil.setMaxLength(artistEdit, 120);
            EditTextUtil.setMaxLength(genreEdit, 120);

            // The cursor is placed at the end of the existing title so typing appends to it.
            if (nameEdit.getText() != null && nameEdit.getText().length() > 0)
                nameEdit.setSelection(nameEdit.getText().length());

            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            // The keyboard is requested 500 ms later on the focused name field, not at once.
            nameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(nameEdit, activity);
                }
            }, 500);
        }

        return musicInfoDialogView;
    }

    /**
     * Hides the keyboard for all four fields, since any of them may hold focus when the dialog
     * closes.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtils.hideKeyboard(nameEdit, activity);
        KeyboardUtils.hideKeyboard(albumEdit, activity);
        KeyboardUtils.hideKeyboard(artistEdit, activity);
        KeyboardUtils.hideKeyboard(genreEdit, activity);
    }
}
