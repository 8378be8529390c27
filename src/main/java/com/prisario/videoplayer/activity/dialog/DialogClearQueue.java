/*
 * Confirmation dialog that clears the music play queue. On confirm it hands the service a
 * placeholder set with id -1 and no entries, then sends the clear action. Cancel only closes the
 * dialog, and showDialog must have run before either button is used.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.service.MusicPlayService;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogClearQueue extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private AlertDialog dialog;

	public DialogClearQueue(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_delete, this);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
		findViewById(R.id.delete_confirm).setOnClickListener(this);
		TextView message = (TextView) findViewById(R.id.delete_message);
		message.setText(context.getString(R.string.clear_message));
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.delete_confirm:
			// The placeholder set is switched in before the clear action is sent, which matches
			// the order the other delete dialogs use.
			MusicPlayService.changeMusic(mContext, new MusicSet(-1, mContext.getString(R.string.music), 0), null);
			MusicPlayService.doMusicAction(mContext, "music_action_clear");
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
