/*
 * Lazily created singleton that owns at most one floating video window. init must run before
 * createVideoFloatWindow, because it supplies the context, the screen size and the WindowManager
 * that creation uses. Creating adds the view only once, and removing detaches it and clears the
 * reference, so isWindowShowing reflects whether a window is attached.
 */
package com.prisario.videoplayer.activity.window;

import android.content.Context;
import android.view.WindowManager;

import com.lb.library.ScreenUtils;

/**
 * 悬浮窗管理类
 */
public class FloatWindowManager {
	private static FloatWindowManager instance;
	private WindowManager mWindowManager;
	private Context mContext;
	private FloatWindowVideo smallWindow;
	private int mScreenWidth,mScreenHeight;

	public static FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.mContext = context;
		// Screen size is read once here and used later to center the window.
		mScreenWidth = ScreenUtils.getScreenWidth(context);
		mScreenHeight = ScreenUtils.getScreenHeight(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 创建悬浮窗
	 */
	public void createVideoFloatWindow() {
		// The guard keeps repeated calls from adding a second window.
		if (smallWindow == null) {
			smallWindow = new FloatWindowVideo(mContext,mScreenWidth,mScreenHeight);
			mWindowManager.addView(smallWindow, smallWindow.getParams());
		}
	}

	/**
	 * 移除悬浮窗
	 */
	public void removeVideoFloatWindow() {
		if (smallWindow != null) {
			mWindowManager.removeView(smallWindow);
			// Clearing the field lets a later create add a fresh window and makes isWindowShowing
			// return false.
			smallWindow = null;
		}
	}

	public void updateUsedPercent() {
	}

	/**
	 * 判断悬浮窗是否显示
	 */
	public boolean isWindowShowing() {
		return smallWindow != null;
	}
}
