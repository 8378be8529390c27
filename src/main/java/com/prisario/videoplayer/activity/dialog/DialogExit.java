/*
 * Exit confirmation that shuts down the whole app on confirm. It stops the application, the image
 * loader, the music service and player, and any floating video service, then kills the process.
 * Cancel only closes the dialog, and showDialog must run before a button is pressed.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.service.VideoPlayService;
import com.lb.library.image.ImageLoader;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogExit extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private AlertDialog dialog;
	private MyApplication mApp;

	public DialogExit(Context context) {
		super(context);
		mContext = context;
		mApp = (MyApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.dialog_delete, this);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
		findViewById(R.id.delete_confirm).setOnClickListener(this);
		TextView message = (TextView) findViewById(R.id.delete_message);
		message.setText(context.getString(R.string.exit_message));
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.delete_confirm:
			// Cleanup runs in a fixed order, and process kill comes last because no code after it
			// runs. Every release and stop call must therefore come before it.
			mApp.exit();
			ImageLoader.getInstance().onDestory();
			MusicPlayService.doMusicAction(mContext, "opraton_action_exit");
			mApp.mMusicPlayer.release();
			// The video window and service are handled only when a service instance exists, which
			// avoids calling closeWindow on null.
			if (VideoPlayService.getInstance() != null) {
				VideoPlayService.getInstance().closeWindow();
				mContext.stopService(new Intent(mContext, VideoPlayService.class));
			}
			android.os.Process.killProcess(android.os.Process.myPid());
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
