/*
 * Vertical, centered item that builds an optional icon and an optional caption in code from two
 * resource ids given as layout attributes. An id of −1 means the attribute was missing, so that
 * child is never created and setImage or setText leave it alone.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.DensityUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlaySettingItemView extends LinearLayout {
	private int imageResId;
	private int textResId;
	private AppCompatImageView imageView;
	private TextView textView;

	public PlaySettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = getResources().obtainAttributes(attrs, R.styleable.PlaySettingItemView);
		// Attributes are read by index into the styleable array, with −1 as the default when no
		// resource is set.
		imageResId = a.getResourceId(0, -1);
		textResId = a.getResourceId(1, -1);
		a.recycle();
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		if (imageResId != -1) {
			imageView = new AppCompatImageView(context);
			// The icon is a 40 dp square with 8 dp padding on every side, leaving a 24 dp area for
			// the image.
			int ivWidth = DensityUtils.dp2px(context, 40f);
			int padding = DensityUtils.dp2px(context, 8f);
			LayoutParams imageParams = new LayoutParams(ivWidth, ivWidth);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setLayoutParams(imageParams);
			// Children copy the tag the item has at construction time; a later setTag on the item
			// does not reach them.
			imageView.setTag(getTag());
			imageView.setImageResource(imageResId);
			addView(imageView);
		}
		if (textResId != -1) {
			textView = new TextView(context);
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textParams);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			textView.setTag(getTag());
			textView.setText(textResId);
			addView(textView);
		}
	}

	public void setImage(int resId) {
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
	}

	public void setText(int text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	public PlaySettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

}
