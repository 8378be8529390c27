/*
 * Confirmation dialog that empties one music playlist. If that playlist is the one now queued, it
 * first switches the service to a placeholder set with id -1 and stops playback. It then clears
 * the list in the database and reports success or failure with a toast. showDialog must have run
 * before a button is clicked.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.mode.music.MusicQueue;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.MyToast;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogClearPlayList extends LinearLayout implements View.OnClickListener {

	private Activity mActivity;
	private AlertDialog dialog;
	private MyApplication mApp;
	private MusicSet set;

	public DialogClearPlayList(Activity context, MusicSet set) {
		super(context);
		mActivity = context;
		this.set = set;
		mApp = (MyApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.dialog_delete, this);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
		findViewById(R.id.delete_confirm).setOnClickListener(this);
		TextView message = (TextView) findViewById(R.id.delete_message);
		message.setText(context.getString(R.string.clear_playlist_message, set.getName()));
	}

	/**
	 * Reads the live queue from the application's shared player, so the check always compares
	 * against the set now playing.
	 */
	public MusicQueue getMusicQueue() {
		return mApp.mMusicPlayer.getMusicQueue();
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the dialog first, and only the confirm button does further work.
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.delete_confirm:
			// Playback leaves the playlist before its rows are cleared, so the player is not left
			// queued on a list that is now empty.
			if (set.equals(getMusicQueue().getCurrentMusicSet())) {
				MusicPlayService.changeMusic(mActivity, new MusicSet(-1, mActivity.getString(R.string.music), 0), null);
				MusicPlayService.doMusicAction(mActivity, "music_action_stop");
			}
			// A return value of -1 from clearList counts as failure. Any other value counts as
			// success and triggers the list-changed notice.
			if (MusicDBManager.getInstance().clearList(set) != -1) {
				MusicPlayService.notifyMusicListChanged(mActivity);
				MyToast.showToast(mActivity, mActivity.getString(R.string.clear_playlist_success));
			} else
				MyToast.showToast(mActivity, mActivity.getString(R.string.clear_playlist_error));
			break;
		default:
			break;
		}
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 2);
		builder.setView(this);
		dialog = builder.create();
		dialog.show();
	}
}
