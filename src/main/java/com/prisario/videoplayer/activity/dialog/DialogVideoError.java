/*
 * Builds a dark alert dialog telling the user the video could not be played, tied to a
 * VideoPlayActivity. However the dialog closes, by the confirm button or by being dismissed
 * another way, the dismiss listener finishes the activity.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogVideoError extends LinearLayout implements View.OnClickListener {
	private AlertDialog dialog;
    private VideoPlayActivity mContext;



    public DialogVideoError(VideoPlayActivity context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.video_dialog, this);

		findViewById(R.id.delete_confirm).setOnClickListener(this);

		TextView message = (TextView) findViewById(R.id.delete_message);
		message.setText(context.getString(R.string.video_error));
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		switch (view.getId()) {
		case R.id.delete_confirm:
			mContext.finish();
			break;
		default:
			break;
		}
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_DARK);
		builder.setView(this);
		dialog = builder.create();
		// Show is skipped while the activity is finishing, so no dialog window is attached to an
		// activity that is going away.
		if (!mContext.isFinishing())
		dialog.show();
		// Attached after show, this listener finishes the activity on any dismissal, including
		// back presses or outside taps.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mContext.finish();
			}
		});
	}
}
