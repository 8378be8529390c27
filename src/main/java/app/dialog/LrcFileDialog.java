/*
 * Shows one lyric file's name for editing, with delete, cancel and OK buttons. The file travels in
 * the fragment arguments and is read back in onCreateContentView rather than kept from the
 * factory. OK builds a new path in the same folder and starts a task for the new name, and delete
 * starts a task with no new path. Every branch except an empty name closes the dialog. When a task
 * finishes, FinishedListener hands the old and new path to the lyric list activity if that
 * activity is still alive.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.LyricFile;
import com.lb.library.EditTextUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import app.lyric.browse.LyricTasks;
import app.common.file.operation.OperationData;
import app.common.file.operation.OperationBatch;
import app.common.file.operation.OperationResult;

import java.io.File;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Renames or deletes one lyric file of the lyric list. When done, the list is told the old and the
 * new path (null after a delete), so an item that used the file follows it.
 */
public class LrcFileDialog extends BaseDialog implements View.OnClickListener {

    private LyricFile lyricFile;
    private EditText nameEdit;

    /**
     * The file goes into the arguments under "lyric" so it survives the fragment being recreated;
     * onCreateContentView reads the same key back.
     */
    public static LrcFileDialog newInstance(LyricFile lyricFile) {
        LrcFileDialog dialog = new LrcFileDialog();
        Bundle args = new Bundle();
        args.putParcelable("lyric", lyricFile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("lyric");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(lyricFile.getName());
        nameEdit = (EditText) view.findViewById(R.id.edittext);
        // The field shows the name without its extension; the old extension is added back on OK,
        // so the user can only change the base name.
        nameEdit.setText(FileUtil.getNameWithoutExtension(lyricFile.getAbsolutePath()));
        view.findViewById(R.id.dialog_button_delete).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taken before any task starts, so either listener gets the path the file had when the
        // button was pressed.
        final String oldPath = lyricFile.getAbsolutePath();
        if (v.getId() == R.id.dialog_button_ok) {
            String name = EditTextUtil.getText(nameEdit, true);
            // An empty name shows a toast and returns before dismiss, leaving the dialog open for
            // another try.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                return;
            }
            // The new file stays in the same parent folder, and the old file's extension, as
            // FileUtil.getExtension returns it, is appended to the typed name.
            final String newPath = new File(lyricFile.getParentPath(), name + FileUtil.getExtension(oldPath, true)).getAbsolutePath();
            // When the typed name gives the same path, nothing is started and the dialog just
            // closes.
            if (!newPath.equals(oldPath)) {
                LyricTasks.loadNamedLyric(lyricFile, name, new FinishedListener(oldPath, newPath));
            }
        } else if (v.getId() == R.id.dialog_button_delete) {
            LyricTasks.loadLyric(lyricFile, new FinishedListener(oldPath, null));
        }
        // Cancel matches neither branch and only reaches this line; OK and delete reach it after
        // starting their task.
        dismiss();
    }

    private class FinishedListener extends OperationBatch.OperationFinishedListener {
        private final String oldPath;
        private final String newPath;
        private final ActivityLyricList host;

        FinishedListener(String oldPath, String newPath) {
            this.oldPath = oldPath;
            this.newPath = newPath;
            // The host is taken now, while the dialog is still attached, because onFinished may
            // run after dismiss; only an ActivityLyricList receives the update.
            this.host = activity instanceof ActivityLyricList ? (ActivityLyricList) activity : null;
        }

        @Override
        public void onFinished(List<OperationResult<? extends OperationData>> results, int count) {
            // The batch may end after the activity has closed, so a destroyed host is skipped;
            // results and count are not read, and the paths are passed once the batch ends.
            if (host != null && !host.isDestroyed()) {
                host.updateLyricPath(oldPath, newPath);
            }
        }
    }
}
