/*
 * Lets the user rename a video file while its extension stays fixed. The constructor splits the
 * name at its last dot and pre-fills the editor with the base part. On confirm, the edited base
 * plus the original extension is renamed on disk. On success, the MediaStore row, the app's video
 * database and the VideoManager listeners are updated in that order.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.util.MyToast;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogVideoRename extends LinearLayout implements View.OnClickListener {
	private AlertDialog dialog;
	private EditText mEditText;

    private Context mContext;

	private Video video;

    private String fileName;
    private String extension;

    public DialogVideoRename(Context context, Video video) {
        super(context);
        mContext = context;
        this.video = video;
        String name = video.getName();
        // For example, "clip.final.mp4" gives fileName "clip.final" and extension ".mp4", while
        // ".mkv" gives an empty fileName and extension ".mkv".
        int last = name.lastIndexOf(".");
        if (last < 0) {
            // name without an extension
            this.fileName = name;
            this.extension = "";
        } else {
            this.fileName = name.substring(0,last);
            this.extension = name.substring(last);
        }
        LayoutInflater.from(context).inflate(R.layout.dialog_video_rename, this);

		findViewById(R.id.video_rename_cancel).setOnClickListener(this);
		findViewById(R.id.video_rename_confirm).setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.video_rename_edit);
		mEditText.setText(this.fileName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_rename_cancel:
			dialog.dismiss();
			break;
		case R.id.video_rename_confirm:
			String text = mEditText.getText().toString().trim();
			// Blank input keeps the dialog open with an error toast, so the user can try again.
			if (text == null || "".equals(text)) {
				MyToast.showToast(mContext, mContext.getString(R.string.input_error));
			} else if (this.fileName.equals(text)) {
				dialog.dismiss();
				MyToast.showToast(mContext, mContext.getString(R.string.rename_success));
			} else {
				dialog.dismiss();
				renameTo(video, text + extension);
			}
			break;
		default:
			break;
		}
	}

	private void renameTo(Video video, String displayName) {
		File file = new File(video.getPath());
		String path = file.getParent() + File.separator + displayName;
		File newFile = new File(path);
		// Will not overwrite an existing file, and updates the index and databases only after
		// File.renameTo succeeds, so a failed move leaves every record pointing at the old path.
		if (!newFile.exists() && file.renameTo(newFile)) {
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA, path);
			values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
			ContentResolver c = mContext.getContentResolver();
			// Finds the MediaStore row by its old DATA path and writes the new path and display
			// name.
			c.update(uri, values,
					MediaStore.Video.Media.DATA + "=?", new String[] { video.getPath() });
			VideoDBManager.getInstance().updateVideo(video.getId(), displayName, path);
			VideoManager.getInstance().notifyVideoListChanged();
			MyToast.showToast(mContext, mContext.getString(R.string.rename_success));
		} else {
			MyToast.showToast(mContext, mContext.getString(R.string.rename_error));
		}
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_DARK);
		builder.setView(this);
		dialog = builder.create();
		dialog.show();
	}
}
