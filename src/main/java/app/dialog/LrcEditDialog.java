/*
 * Edits the lyric text of a media item in a dialog. The given lyric is read on a background thread
 * and placed in the edit field. OK writes the text on a background thread to the item's downloaded
 * lyric path. On success it then calls LyricLoader.setItemTitle on the main thread; on failure it
 * shows a toast.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.LyricText;
import com.lb.library.EditTextUtil;
import com.lb.library.IoUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.lyric.LyricFiles;
import app.lyric.loader.LyricLoader;

import java.io.BufferedReader;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Edits the lyric text of a media item: starts from the text of the given lyric, or empty when
 * there is none, and saves it as the item's downloaded lyric file, which becomes its lyric.
 */
public class LrcEditDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Read from the arguments, so it survives recreation; lyric is kept only in a field and does
     * not.
     */
    private MediaItem mediaItem;
    private LyricText lyric;
    private EditText editText;

    public static LrcEditDialog newInstance(MediaItem item, LyricText lyric) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", item);
        dialog.setArguments(args);
        dialog.lyric = lyric;
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        // Resizes the window for the keyboard instead of letting it cover the edit field.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_edit, null);
        editText = (EditText) view.findViewById(R.id.edittext);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // The text is loaded only on first creation, so a restored edit is not overwritten by the
        // lyric's text.
        if (lyric != null && savedInstanceState == null) {
            final LyricText source = lyric;
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String text = readText(source);
                    // A failed read leaves the field empty; posting to the view moves setText onto
                    // the main thread.
                    if (text != null && editText != null) {
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setText(text);
                            }
                        });
                    }
                }
            });
        }
        return view;
    }

    /**
     * Reads the lyric's text through the reader from its style, adding a newline after every line,
     * the last included: lines a and b give "a\nb\n". Any exception gives null.
     */
    private static String readText(LyricText lyric) {
        BufferedReader reader = null;
        try {
            reader = lyric.getStyle().open();
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.close(reader);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok && mediaItem != null) {
            // The text is captured on the main thread before the background write starts.
            final String content = EditTextUtil.getText(editText, false);
            final MediaItem item = mediaItem;
            // The application context is taken because the toast may show after this dialog is
            // gone.
            final Context context = activity.getApplicationContext();
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The target path comes from the item and its title; writing and the result
                    // callback run after the dialog has closed.
                    final String path = LyricFiles.getDownloadedLrcPath(item, item.getTitle());
                    final boolean result = LyricFiles.writeTextToFile(content, path);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                LyricLoader.setItemTitle(item, path);
                            } else {
                                ToastUtil.show(context, R.string.save_lyric_failed, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            });
        }
        // Both buttons close the dialog at once; a save already started goes on in the background.
        dismiss();
    }
}
