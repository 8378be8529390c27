/*
 * Confirms deletion of a single video file and then cleans up after it. If the file is deleted,
 * any floating player showing that path is closed. The video is then dropped from the hidden-video
 * JSON or from the video database, depending on the type passed in, and the video manager is told
 * that its list changed. A failed delete changes nothing except the toast, and showDialog must run
 * before a button is pressed.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.JsonUtil;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.util.VideoServiceUtil;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogDeleteVideo extends LinearLayout implements View.OnClickListener {

	/**
	 * TYPE_HIDE marks a video that lives in the hidden-video JSON list. Any other value, such as
	 * TYPE_NORMAL, removes it from the video database.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_HIDE = 1;

	private int fromType = 0;
	private Context mContext;
	private AlertDialog dialog;
	private Video video;

	public DialogDeleteVideo(Context context, Video video, int type) {
		super(context);
		mContext = context;
		this.video = video;
		this.fromType = type;
		LayoutInflater.from(context).inflate(R.layout.dialog_delete, this);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
		findViewById(R.id.delete_confirm).setOnClickListener(this);
		TextView message = (TextView) findViewById(R.id.delete_message);
		message.setText(context.getString(R.string.delete_message, video.getName()));
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.delete_confirm:
			// All cleanup depends on the file delete succeeding, so a failed delete leaves the
			// database and lists untouched.
			if (FileUtils.deleteFile(mContext, video.getPath())) {
				// The window is closed only when this exact path is playing and the play service
				// instance exists. This check keeps the call off a null instance.
				if (VideoServiceUtil.isPlaying(video.getPath()) && VideoPlayService.getInstance() != null)
					VideoPlayService.getInstance().closeWindow();
				if (fromType == TYPE_HIDE) {
					ArrayList<Video> list = JsonUtil.getVideoHideJson();
					// The JSON is rewritten only when the hidden list actually contains the video.
					if (list.contains(video)) {
						list.remove(video);
						JsonUtil.setVideoHideJson(list);
					}
				} else {
					VideoDBManager.getInstance().deleteVideo(video.getId());
				}
				VideoManager.getInstance().notifyVideoListChanged();
				MyToast.showToast(mContext, mContext.getString(R.string.delete_success));
			} else
				MyToast.showToast(mContext, mContext.getString(R.string.delete_error));
			break;
		default:
			break;
		}
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 2);
		builder.setView(this);
		dialog = builder.create();
		dialog.show();
	}
}
