/*
 * Wraps an inflated icon layout and applies the icon resource given as a layout attribute. The
 * ImageView exists only after onFinishInflate, so getImageView returns null before then and
 * setIcon is ignored.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlayTopIconView extends LinearLayout {
	private ImageView icon;
	private int iconResId;

	public PlayTopIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayTopIconView);
		iconResId = a.getResourceId(0, -1);
		a.recycle();
	}
	public ImageView getImageView(){
	    return icon;
    }
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View view = LinearLayout.inflate(getContext(), R.layout.layout_item_play_icon, null);
		addView(view);
		icon = view.findViewById(R.id.icon);
		// −1 is the constructor's default when no icon attribute is set; the icon then stays as
		// the inflated layout defines it.
		if (iconResId != -1) {
			icon.setImageResource(iconResId);
		}
	}

	public void setIcon(int iconResId) {
		if (icon != null) {
			icon.setImageResource(iconResId);
		}
	}

	public PlayTopIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

}
