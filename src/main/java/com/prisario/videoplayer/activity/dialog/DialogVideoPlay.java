/*
 * Shows a dark alert dialog with a single confirm button and the video permissions message;
 * pressing confirm only closes it. showDialog must be called before any click, since onClick
 * dismisses the dialog that showDialog creates.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogVideoPlay extends LinearLayout implements View.OnClickListener {
	private AlertDialog dialog;
    private Context mContext;



    public DialogVideoPlay(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.video_dialog, this);

		findViewById(R.id.delete_confirm).setOnClickListener(this);

		TextView message = (TextView) findViewById(R.id.delete_message);
		// Uses the same layout as DialogVideoError and changes only the message text.
		message.setText(context.getString(R.string.video_permissions));
	}

	
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		switch (view.getId()) {
		case R.id.delete_confirm:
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
		dialog.show();
	}
}
