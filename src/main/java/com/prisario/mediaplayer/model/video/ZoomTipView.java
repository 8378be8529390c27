/*
 * Shows a short-lived text overlay on the video, either a free label at 36 sp or a zoom percentage
 * at 56 sp. Each call removes the pending hideRunnable and posts it again, so the overlay
 * disappears 500 ms after the last update.
 */
package com.prisario.mediaplayer.model.video;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.video.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

public class ZoomTipView extends BaseOverlay {
	private TextView zoomText;

	public ZoomTipView(VideoPlayActivity videoPlay) {
		super(videoPlay);
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			remove();
		}
	};

	public void showText(String paramString) {
		show2();
		zoomText.setText(paramString);
		if (hideRunnable != null) {
			zoomText.removeCallbacks(hideRunnable);
		}
		zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		zoomText.postDelayed(hideRunnable, 500);
	}

	@SuppressLint("SetTextI18n")
	public void showPercent(float percentage) {
		show2();
		// The cast truncates: 1.25 shows 125% and 0.999 shows 99%.
		zoomText.setText((int)(percentage * 100)+"%");
		if (hideRunnable != null) {
			zoomText.removeCallbacks(hideRunnable);
		}
		zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
		zoomText.postDelayed(hideRunnable, 500);
	}

	@Override
	protected View createView() {
		View view = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_zoom, null);
		zoomText = (TextView) view.findViewById(R.id.tv_scale);
		return view;
	}

	@Override
	public void remove() {
		super.remove();
	}

	/**
	 * A transparent background means only the text is drawn over the video.
	 */
	@Override
	protected Drawable createBackground() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	@Override
	protected boolean needsTouchBlock() {
		return false;
	}

}
