/*
 * Keeps a video window floating over other apps through WindowManager and reacts to its gestures
 * via the GestureCallback methods. start attaches the view, points playback at a surface view and
 * registers a configuration-change receiver. release unregisters the receiver and detaches the
 * view, so start must have run first. While the window is being moved, a second non-touchable
 * window covering the whole display is shown as a tip. If the window's bottom edge reaches the
 * display bottom, the tip switches to its red background, and releasing there sets playback output
 * to none and starts playback. Dragging the float_move handle resizes the window, keeping the
 * video's aspect ratio and scaling the controls to match.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.player.bass.SurfaceOutput;
import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFloatingHelper implements FloatingTouchListener.GestureCallback {
	private final Context context = ApplicationHolder.getInstance().getApplication();
	private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	private final WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams();
	private VideoFloatingView floatingView;
	private ConfigChangeReceiver configReceiver;
	/**
	 * Last placed window position, updated on every move and on the first attach.
	 */
	private int lastX, lastY;
	/**
	 * screenWidth is the screen's shorter side, and minWidth and referenceWidth are 50% and 75% of
	 * it. landscapeWidth is the window width for wide video, while portraitWidth is used as the
	 * window height for tall video.
	 */
	private int screenWidth, minWidth, referenceWidth, landscapeWidth, portraitWidth;
	/**
	 * Video width over height; stays 1 until calcSize sees real dimensions.
	 */
	private float aspectRatio = 1f;
	private boolean tipShown;
	/**
	 * Set while a move has the window's bottom edge at or past the display bottom, and read on
	 * touch up.
	 */
	private boolean atBottom = false;
	private final WindowManager tipWindowManager;
	private final WindowManager.LayoutParams tipParams;
	private FrameLayout tipFrame;
	private TextView tipText;

	public VideoFloatingHelper() {
		floatParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		floatParams.format = PixelFormat.RGBA_8888;
		floatParams.flags = android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		floatParams.gravity = Gravity.LEFT | Gravity.TOP;
		floatParams.windowAnimations = R.style.WindowAnim;


		// Example: a 1080 px shorter side gives minWidth 540 and referenceWidth 810, and both
		// window sizes start at 810.
		screenWidth = ScreenUtils.getScreenMinSide(context);
		minWidth = (int) (0.5f * screenWidth);
		referenceWidth = (int) (0.75f * screenWidth);

		landscapeWidth = referenceWidth;
		portraitWidth = referenceWidth;


		lastX = DensityUtils.dp2px(context, 0);
		lastY = DensityUtils.dp2px(context, 60);

		floatParams.x = DensityUtils.dp2px(context, 0);
		floatParams.y = DensityUtils.dp2px(context, 60);

		// With no video size known yet, calcSize returns 810 × 1440 in that example, from 810 /
		// 0.5625.
		float[] size = calcSize();
		floatParams.width = (int) size[0];
		floatParams.height = (int) size[1];

		tipWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tipParams = new WindowManager.LayoutParams();
		tipParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		tipParams.format = PixelFormat.RGBA_8888;
		// The tip never takes focus or touches, so drags keep reaching the floating window.
		tipParams.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

		// The tip spans the real display size, plus 64 dp of extra height when a navigation bar
		// exists or 24 dp otherwise; showTip recomputes this each time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && tipWindowManager != null) {
			Display mDisplay = tipWindowManager.getDefaultDisplay();
			Point mRealSizeEx = new Point();
			mDisplay.getRealSize(mRealSizeEx);
			tipParams.width = mRealSizeEx.x;
			tipParams.height = ScreenUtils.hasNavigationBar(context) ? mRealSizeEx.y + DensityUtils.dp2px(context, 64) : mRealSizeEx.y + DensityUtils.dp2px(context, 24);
		} else {
			tipParams.width = ScreenUtils.getScreenWidth(context);
			tipParams.height = ScreenUtils.getScreenHeight(context);
		}


		// Apps must use TYPE_APPLICATION_OVERLAY from API 26; TYPE_PHONE is used only on older
		// releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26
			floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			tipParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			tipParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
	}

	/**
	 * An existing view is reused, with only its shown-by-user flag updated. It is added only when
	 * it has no parent, so repeated starts don't attach it twice.
	 */
	private void addFloatingView(boolean immediatelyShow) {
		if (floatingView == null) {
			floatingView = new VideoFloatingView(context, immediatelyShow);
			floatingView.setGestureDetector(new FloatingTouchListener(this));
		} else {
			floatingView.setShowByUser(immediatelyShow);
		}

		if (floatingView.getParent() == null) {
			// Playback is pointed at a surface view output before the window is added.
			AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurfaceView(null));
			try {
				windowManager.addView(floatingView, floatParams);

				// After the add, the window moves to (6 dp, 60 dp) and that becomes the remembered
				// position; any exception here is only logged.
				floatParams.x = DensityUtils.dp2px(context, 6);
				floatParams.y = DensityUtils.dp2px(context, 60);
				lastX = floatParams.x;
				lastY = floatParams.y;
				windowManager.updateViewLayout(floatingView, floatParams);
			} catch (Exception e) {
				Logger.error("VideoFloatingHelper", e);
			}
		}
	}

	private void ensureTipView() {
		if (tipFrame == null) {
			tipFrame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_bottom_tips_window, null);
			tipText = (TextView) tipFrame.findViewById(R.id.tv_main_show_window1);
		}
	}

	/**
	 * Uses the player's reported size, then the current item's stored size, then ratio 0.5625.
	 * Width 540 gives 960 with the fallback, or 303 for 1920 × 1080 video.
	 */
	private int heightForWidth(int width) {
		MediaItem current = AudioController.getInstance().getCurrentItem();
		int vWidth = AudioController.getInstance().getVideoWidth();
		int vHeight = AudioController.getInstance().getVideoHeight();
		if (current != null && (vWidth == 0 || vHeight == 0)) {
			vWidth = current.getVideoWidth();
			vHeight = current.getVideoHeight();
		}
		float ratio;
		if (vWidth == 0 || vHeight == 0) {
			ratio = 0.5625f;
		} else {
			ratio = vWidth / (float) vHeight;
		}
		return (int) (width / ratio);
	}

	/**
	 * Uses the same size fallbacks as heightForWidth and updates aspectRatio, landscapeWidth and
	 * portraitWidth as side effects. For wide video, it keeps landscapeWidth if the current window
	 * is at least as wide as tall, otherwise takes portraitWidth. It then clamps that to
	 * [minWidth, screenWidth] and derives the height from the ratio.
	 */
	private float[] calcSize() {
		MediaItem current = AudioController.getInstance().getCurrentItem();
		int vWidth = AudioController.getInstance().getVideoWidth();
		int vHeight = AudioController.getInstance().getVideoHeight();
		if (current != null && (vWidth == 0 || vHeight == 0)) {
			vWidth = current.getVideoWidth();
			vHeight = current.getVideoHeight();
		}
		float[] size = new float[2];
		if (vWidth == 0 || vHeight == 0) {
			size[0] = landscapeWidth;
			size[1] = landscapeWidth / 0.5625f;
		} else {
			aspectRatio = vWidth / (float) vHeight;
			if (vWidth > vHeight) {
				landscapeWidth = floatParams.width >= floatParams.height ? landscapeWidth : portraitWidth;
				landscapeWidth = MathUtils.clamp(landscapeWidth, minWidth, screenWidth);
				size[0] = landscapeWidth;
				size[1] = landscapeWidth / aspectRatio;
			} else {
				// Coming from a wide window, the height is landscapeWidth, clamped so the width
				// stays at least 150 dp. From a tall window, it is the current width clamped to
				// [150 dp, screenWidth] and then divided by the ratio. Example: 1080 × 1920 video
				// (ratio 0.5625) from an 810 px window gives height 810 and width 455.
				portraitWidth = floatParams.width >= floatParams.height ? (int) MathUtils.clamp(landscapeWidth, DensityUtils.dp2px(context, 150) / aspectRatio, screenWidth) : (int) (MathUtils.clamp(floatParams.width, DensityUtils.dp2px(context, 150), screenWidth) / aspectRatio);
				size[1] = portraitWidth;
				size[0] = portraitWidth * aspectRatio;
			}
		}
		return size;
	}

	/**
	 * The receiver is unregistered at most once because the field is nulled, and the view is
	 * removed only while attached; floatingView must already exist.
	 */
	private void removeFloatingView() {
		if (configReceiver != null) {
			context.unregisterReceiver(configReceiver);
			configReceiver = null;
		}

		if (floatingView.getParent() != null) {
			try {
				windowManager.removeView(floatingView);
			} catch (Exception e) {
				Logger.error("VideoFloatingHelper", e);
			}
		}
	}

	@Override
	public void onTouchDown() {
	}

	@Override
	public void onClick(View view) {
		// A tap on anything except the move handle toggles the controller.
		if (view.getId() != R.id.float_move)
			floatingView.toggleController();
	}

	@Override
	public void onDrag(View view, int dx, int dy) {
		// Drags on the float_move handle resize the window; every other drag moves it.
		if (view.getId() == R.id.float_move) {
			// Wide window: the width is clamped to [minWidth, screenWidth] and the height follows
			// the video ratio. An unchanged width returns early, skipping layout and rescaling.
			if (floatParams.width >= floatParams.height) {
				int width = floatParams.width + dx;
				width = MathUtils.clamp(width, minWidth, screenWidth);
				if (floatParams.width != width) {
					landscapeWidth = width;
					int height = heightForWidth(width);
					floatParams.width = landscapeWidth;
					floatParams.height = height;
					windowManager.updateViewLayout(floatingView, floatParams);
				} else {
					return;
				}

				// Controls scale by width over referenceWidth, kept within 1.1–1.5: 1080 / 810
				// gives 1.33, and 540 / 810 is raised to 1.1.
				if (referenceWidth != 0) {
					float ratio = width / (referenceWidth * 1f);
					float scale = MathUtils.clamp(ratio, 1.1f, 1.5f);
					floatingView.scaleAll(scale);
				}
			} else {
				// Tall window: the width is clamped to [150 dp, screenWidth] and the height is
				// width / aspectRatio, kept in portraitWidth for calcSize.
				int width = floatParams.width + dx;
				width = MathUtils.clamp(width, DensityUtils.dp2px(context, 150), screenWidth);
				if (floatParams.width != width) {
					portraitWidth = (int) (width / aspectRatio);
					int height = portraitWidth;
					floatParams.width = width;
					floatParams.height = height;
					windowManager.updateViewLayout(floatingView, floatParams);
				} else {
					return;
				}

				// Scale is kept within 1.3–2.0 but fixed at 1.6 once the window is as wide as the
				// screen; width 540 with reference 810 gives 0.67, which is raised to 1.3.
				if (referenceWidth != 0) {
					float ratio = width / (referenceWidth * 1f);
					final float scale = MathUtils.clamp(ratio, 1.3f, 2.0f);
					float scalePostProcessed = scale;
					if (width >= screenWidth) {
						scalePostProcessed = 1.6f;
					}
					floatingView.scaleAll(scalePostProcessed);
				}
			}
		} else {
			floatParams.x += dx;
			floatParams.y += dy;
			// Horizontal position is kept on screen, vertical position only at the top, so the
			// window can be dragged down into the bottom zone.
			if (floatParams.x <= 0) {
				floatParams.x = 0;
			}
			if (floatParams.x + floatParams.width >= ScreenUtils.getScreenWidth(context)) {
				floatParams.x = ScreenUtils.getScreenWidth(context) - floatParams.width;
			}
			if (floatParams.y <= 0) {
				floatParams.y = 0;
			}
			Display mDisplay = tipWindowManager.getDefaultDisplay();
			Point mRealSizeEx = new Point();
			mDisplay.getRealSize(mRealSizeEx);
			// A bottom edge at or below the real display height marks the bottom zone, and the tip
			// text background follows that flag on every move.
			atBottom = floatParams.y + floatParams.height >= mRealSizeEx.y;
			if (tipText != null) {
				tipText.setBackgroundResource(atBottom && tipFrame != null ? R.drawable.shape_float_gradient_red : R.drawable.shape_float_gradient);
			}
			lastX = floatParams.x;
			lastY = floatParams.y;
			windowManager.updateViewLayout(floatingView, floatParams);
		}
	}

	/**
	 * The tip is always hidden; only a touch ending in the bottom zone changes the playback
	 * output.
	 */
	@Override
	public void onTouchUp() {
		hideTip();
		if (atBottom) {
			onTipHidden();
			AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
			AudioController.getInstance().startPlayback();
		}
	}

	@Override
	public void onMoveStart() {
		showTip();
	}

	/**
	 * Registered in start and unregistered in removeFloatingView; it ignores other actions and
	 * does nothing before the window parameters and view exist.
	 */
	public class ConfigChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (windowManager == null || floatParams == null || floatingView == null) {
					return;
				}
				floatParams.x = lastY;
				floatParams.y = lastX;
				// Keeps the restored position within the new screen width, using the same clamps
				// as a move.
				if (floatParams.x <= 0) {
					floatParams.x = 0;
				}
				if (floatParams.x + floatParams.width >= ScreenUtils.getScreenWidth(VideoFloatingHelper.this.context)) {
					floatParams.x = ScreenUtils.getScreenWidth(VideoFloatingHelper.this.context) - floatParams.width;
				}
				if (floatParams.y <= 0) {
					floatParams.y = 0;
				}
				windowManager.updateViewLayout(floatingView, floatParams);
			}
		}
	}

	public void onTipHidden() {
	}

	public void release() {
		removeFloatingView();
	}

	/**
	 * Marks the tip hidden before removing it; a removal that throws, such as for a tip that isn't
	 * attached, is only logged.
	 */
	public void hideTip() {
		tipShown = false;
		try {
			tipWindowManager.removeView(tipFrame);
		} catch (Exception e) {
			Logger.error("VideoFloatingHelper", e);
		}
	}

	/**
	 * Recomputes the size from the current video, then rescales the controls by the window's
	 * larger side over referenceWidth. That is the width for a wide window, kept within 1.1–1.5,
	 * or the height for a tall one, kept within 1.3–2.0.
	 */
	public void refreshSize() {
		float[] size = calcSize();
		floatParams.width = (int) size[0];
		floatParams.height = (int) size[1];
		windowManager.updateViewLayout(floatingView, floatParams);
		if (referenceWidth != 0) {
			boolean isLandscape = floatParams.width >= floatParams.height;
			int targetWidth = isLandscape ? floatParams.width : floatParams.height;
			float ratio = targetWidth / (referenceWidth * 1f);
			float scale = MathUtils.clamp(ratio, isLandscape ? 1.1f : 1.3f, isLandscape ? 1.5f : 2.0f);
			floatingView.scaleAll(scale);
		}

	}

	/**
	 * tipShown stops a second add during one drag, and the inflated tip view is reused across
	 * shows.
	 */
	public void showTip() {
		if (tipShown) {
			return;
		}
		ensureTipView();
		tipShown = true;
		try {
			// The size is recomputed after adding so a rotation since construction is picked up.
			tipWindowManager.addView(tipFrame, tipParams);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Display mDisplay = tipWindowManager.getDefaultDisplay();
				Point mRealSizeEx = new Point();
				mDisplay.getRealSize(mRealSizeEx);
				tipParams.width = mRealSizeEx.x;
				tipParams.height = ScreenUtils.hasNavigationBar(context) ? mRealSizeEx.y + DensityUtils.dp2px(context, 64) : mRealSizeEx.y + DensityUtils.dp2px(context, 24);
			} else {
				tipParams.width = ScreenUtils.getScreenWidth(context);
				tipParams.height = ScreenUtils.getScreenHeight(context);
			}
			tipWindowManager.updateViewLayout(tipFrame, tipParams);
		} catch (Exception e) {
			Logger.error("VideoFloatingHelper", e);
		}
	}

	/**
	 * Clears the bottom-zone flag and tip background left from an earlier session before
	 * attaching, then registers a new configuration receiver, which release unregisters.
	 */
	public void start(boolean immediatelyShow) {
		atBottom = false;
		addFloatingView(immediatelyShow);
		if (tipText != null) {
			tipText.setBackgroundResource(R.drawable.shape_float_gradient);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		configReceiver = new ConfigChangeReceiver();
		context.registerReceiver(configReceiver, intentFilter);
	}

	/**
	 * true adds FLAG_KEEP_SCREEN_ON to the constructor's flag set, and false restores that set
	 * unchanged; the view must already be attached by start.
	 */
	public void setFocusable(boolean canFocus) {
		floatParams.flags = canFocus ? android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		windowManager.updateViewLayout(floatingView, floatParams);
	}
}
