/*
 * Fills a six-row info layout with a video's name, duration, size, resolution and path, then shows
 * it in a dark alert dialog. The constructor does all of the filling from the Video passed in.
 * showDialog must run before any click, because onClick dismisses the dialog it creates. fromType
 * chooses how the path row is shown: with TYPE_HIDE the stored file name goes through
 * AESUtil.decrypt.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.entity.Video;
import com.lb.library.AESUtil;
import com.lb.library.TimeUtil;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogVideoInfo extends LinearLayout implements View.OnClickListener {
	/**
	 * Values for the type argument; only TYPE_HIDE changes behaviour, and only in the path row.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_HIDE = 1;
    private AlertDialog dialog;
    private Context mContext;
    /**
     * Row containers in display order; the sixth has no matching label in strings and is hidden.
     */
    private final int[] layouts = { R.id.music_info_01, R.id.music_info_02,
            R.id.music_info_03, R.id.music_info_04, R.id.music_info_05,
            R.id.music_info_06 };

    /**
     * Labels indexed by row positions 0 to 4, so this array and layouts must stay in the same
     * order.
     */
    private final int[] strings = { R.string.video_info_name,
            R.string.info_duration, R.string.video_info_size,
            R.string.video_info_resolution, R.string.video_info_path };
    private int fromType;

    public DialogVideoInfo(Context context, Video video, int type) {
        super(context);
        mContext = context;
        fromType = type;
        LayoutInflater.from(context).inflate(R.layout.dialog_music_info, this);

        TextView title = (TextView) findViewById(R.id.music_info_title);
        title.setText(context.getString(R.string.video_info));

        findViewById(R.id.music_info_cancel).setOnClickListener(this);
        TextView confirm = (TextView) findViewById(R.id.music_info_edit);
        confirm.setText(context.getString(R.string.confirm));
        confirm.setOnClickListener(this);
        for (int i = 0; i < layouts.length; i++) {
            View view = findViewById(layouts[i]);
            // Index 5 lies past the end of the strings array, so that row is hidden instead of
            // filled.
            if (i > 4) {
                view.setVisibility(View.GONE);
            } else {
                TextView name = (TextView) view
                        .findViewById(R.id.music_info_item_name);
                TextView text = (TextView) view
                        .findViewById(R.id.music_info_item_text);
                name.setText(strings[i]);

                // A null or empty name shows the unknown label.
                if (i == 0) {
                    if (video.getName() == null
                            || "".equals(video.getName())) {
                        text.setText(mContext.getString(R.string.unknown));
                    } else {
                        text.setText(video.getName());
                    }
                } else if (i == 1) {
                    // A zero duration is treated as unknown rather than shown as a length.
                    if (video.getDuration() == 0) {
                        text.setText(mContext.getString(R.string.unknown));
                    } else {
                        text.setText(TimeUtil.formatDuration(video
                                .getDuration()));
                    }
                } else if (i == 2) {
                    text.setText(Formatter.formatFileSize(context, video.getSize()));
                } else if (i == 3) {
                    // Resolution is unknown only when both dimensions are zero; otherwise it
                    // prints height then width, e.g. "1080 x 1920" for height 1080 and width 1920.
                    if (video.getHeight() == 0 && video.getWidth() == 0) {
                        text.setText(mContext.getString(R.string.unknown));
                    } else {
                        text.setText(video.getHeight() + " x "
                                + video.getWidth());
                    }
                } else if (i == 4) {
					// The parent directory is kept and only the file name is decrypted, so dir/X
					// is shown as dir, a separator, then decrypt(X).
					if (fromType == TYPE_HIDE) {
						File file = new File(video.getPath());
						String newName = AESUtil.decrypt(file.getName());
						text.setText(file.getParent() + File.separator
                            + newName);
					} else {
                    	text.setText(video.getPath());
					}
                }
            }

        }

    }

    @Override
	public void onClick(View view) {
		// Both buttons only close the dialog; none of the cases takes further action.
		dialog.dismiss();
		switch (view.getId()) {
		case R.id.music_info_cancel:
			break;
		case R.id.music_info_edit:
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
