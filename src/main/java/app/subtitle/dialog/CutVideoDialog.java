/*
 * Offers a name for a trimmed copy of a video and reports the chosen full output path.
 * onCreateView reads the MediaItem from the arguments, splits its path into baseName and
 * extension, and fills the field with the first free "Cut_<base>_<n>" name from uniqueName. On
 * confirm, onClick builds the path in AppConstants.videoCutDirectory with that extension and
 * rejects empty or taken names. It then dismisses and hands the path to the RenameCallback, which
 * must be set through setRenameCallback before the click to receive it.
 */
package app.subtitle.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtil;
import app.overlay.AppConstants;
import app.overlay.MediaUtils;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

public class CutVideoDialog extends BaseDialog implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText nameEdit;
    private MediaItem mediaItem;
    private RenameCallback renameCallback;

    private String baseName;
    private String extension;

    /**
     * Finds the first numbered name with no file of the same extension in the cut directory,
     * recursing until one is free. The suffix is always added, so "Cut_clip" first becomes
     * "Cut_clip_1". If that exists, the call repeats with "Cut_clip_1" and index 2, cuts at the
     * last "_" back to "Cut_clip" and tries "Cut_clip_2". Index 1 must be given the unsuffixed
     * name, because later calls strip the previous suffix.
     */
    private String uniqueName(String newName, int index) {
        String path = AppConstants.videoCutDirectory + File.separator + newName + extension;
        String finalName;
        if (index == 1) {
            finalName = newName;
        } else {
            String oldName = newName.substring(0, newName.lastIndexOf("_"));
            finalName = oldName;
        }
        finalName += "_" + index;
        return new File(AppConstants.videoCutDirectory + File.separator + finalName + extension).exists() ? uniqueName(finalName, index + 1) : finalName;
    }

    public static CutVideoDialog newInstance(MediaItem mediaItem) {
        CutVideoDialog dialog = new CutVideoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    // pan the window and keep the keyboard shown
    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    public void setRenameCallback(RenameCallback renameCallback) {
        this.renameCallback = renameCallback;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogView".equals(tag) && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_cancel: {
                dismiss();
                break;
            }
            case R.id.delete_confirm: {
                // The trimmed text is used for both the emptiness check and the path, so
                // surrounding spaces never reach the file name.
                String input = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }
                // The callback gets the full path with the source extension, not the bare name,
                // and a name matching an existing file is refused here rather than renumbered.
                String renameFileName = AppConstants.videoCutDirectory + File.separator + input + extension;
                if (new File(renameFileName).exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // Dismissal happens before the callback; with no callback set, the chosen path is
                // dropped.
                dismiss();

                if (renameCallback != null) {
                    renameCallback.onRename(renameFileName);
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_cut_video, container, false);
        nameEdit = view.findViewById(R.id.edit);
        nameEdit.setOnFocusChangeListener(this);
        MediaUtils.limitInput(nameEdit, activity, 60);
        view.findViewById(R.id.delete_cancel).setOnClickListener(this);
        view.findViewById(R.id.delete_confirm).setOnClickListener(this);
        if (mediaItem != null) {
            baseName = FileUtil.getNameWithoutExtension(mediaItem.getFilePath());
            // The extension comes from the source path and is appended to every candidate and to
            // the confirmed name, so cuts keep the source file's extension.
            extension = FileUtil.getExtension(mediaItem.getFilePath(), true);
            nameEdit.setText(String.valueOf(uniqueName("Cut_" + baseName, 1)));
            // Select-all on focus lets the user replace the proposed name just by typing.
            nameEdit.setSelectAllOnFocus(true);
            KeyboardUtils.showKeyboard(nameEdit, activity);
        }
        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A fresh selector drawable is loaded on every focus change. While focused, its colors are
        // multiplied by the theme color plus 1 per channel; otherwise the filter is cleared.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        drawable.setColorFilter(hasFocus ? new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), 1) : null);
        nameEdit.setBackgroundDrawable(drawable);
    }

    public interface RenameCallback {
        void onRename(String newPath);
    }
}
