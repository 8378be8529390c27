/*
 * Keeps the current theme color and pushes each change to registered listeners. init must run
 * before getSkinColor, setSkinColor or getSkinColorIndex, because they read the palette through
 * the stored Context. init also loads the saved color from preferences. setSkinColor saves the
 * chosen palette entry first and then notifies, and a listener gets the current color as soon as
 * it registers.
 */
package com.prisario.videoplayer.mode;

import android.content.Context;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.view.skin.OnColorChangedListener;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ColorManager {

	private static ColorManager instance;

	private final List<OnColorChangedListener> listeners = new ArrayList<OnColorChangedListener>();
	/**
	 * Used until init replaces it with the saved preference value.
	 */
	public static final int DEFAULT_COLOR = 0xFF4A8FF8;// 主题蓝色

	private int mCurrentColor = DEFAULT_COLOR;
	private Context mContext;

	public static ColorManager getInstance() {
		if (instance == null) {
			instance = new ColorManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.mContext = context;
		mCurrentColor = MyApplication.mPreference.getSkinColorValue();
	}

	public int getCurrentColor() {
		return mCurrentColor;
	}

	/**
	 * 通知颜色变化
	 */
	public void notifyColorChanged(int newColor) {
		// Setting the same color again notifies no one.
		if (mCurrentColor != newColor) {
			mCurrentColor = newColor;
			for (OnColorChangedListener listener : listeners) {
				if (listener != null)
					listener.onColorChanged(newColor);
			}
		}
	}

	public void addListener(OnColorChangedListener listener) {
		if (listeners.contains(listener) || listener == null) {
			return;
		}
		// A new listener is told the current color at once, so it can paint before any change
		// arrives; duplicates and null are ignored.
		listener.onColorChanged(mCurrentColor);
		listeners.add(listener);
	}

	public void removeListener(OnColorChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 皮肤颜色数组
	 */
	public int[] getSkinColor() {
		return mContext.getResources().getIntArray(R.array.default_color_array);
	}

	/**
	 * colorIndex must lie within the palette array; for example, index 2 saves and broadcasts
	 * colors[2].
	 */
	public void setSkinColor(int colorIndex) {
		int[] colors = getSkinColor();
		MyApplication.mPreference.setSkinColorValue(colors[colorIndex]);
		notifyColorChanged(colors[colorIndex]);
	}

	/**
	 * 返回当前颜色索引
	 */
	public int getSkinColorIndex() {
		// Stays 0 when the current color is not in the palette.
		int index = 0;
		int[] colors = getInstance().getSkinColor();
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == mCurrentColor) {
				index = i;
				break;
			}
		}
		return index;
	}

}
