/*
 * Help notice for the equalizer built on the single-button video dialog layout, with a fixed title
 * and the "equalizer failed" tip text. Its one confirm button only closes the dialog. The dialog
 * is created in showDialog, which must run before the button is pressed.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogEqualizerHelp extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private AlertDialog dialog;

	public DialogEqualizerHelp(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.video_dialog, this);
		findViewById(R.id.delete_confirm).setOnClickListener(this);
		((TextView) findViewById(R.id.delete_title)).setText(context.getString(R.string.help));
		((TextView) findViewById(R.id.delete_message)).setText(context.getString(R.string.equize_failed_tip));
	}

	@Override
	public void onClick(View v) {
		// The dialog is always dismissed. The confirm case adds no further action.
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.delete_confirm:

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
