/*
 * Floating overlay view of a fixed 800 by 650 that centers itself on the screen and follows finger
 * drags. The constructor inflates the layout into itself and then builds its own window layout
 * params, which the owner passes to addView through getParams. Touch handling records the last raw
 * finger point on DOWN and, on each MOVE, shifts the window by the distance since that point and
 * calls updateViewLayout.
 */
package com.prisario.videoplayer.activity.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 视频悬浮窗
 */
@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
public class FloatWindowVideo extends LinearLayout implements View.OnClickListener {
	/**
	 * 记录大悬浮窗的宽度
	 */
	private int mViewWidth = 800;

	/**
	 * 记录大悬浮窗的高度
	 */
	private int mViewHeight = 650;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float current_x;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float current_y;

	/**
	 * 记录手指上一次在屏幕上的横坐标的值
	 */
	private float small_x;

	/**
	 * 记录手指上一次在屏幕上的纵坐标的值
	 */
	private float small_y;

	private Context mContext;
	
	private int mScreenWidth,mScreenHeight;

	public FloatWindowVideo(final Context context,int width,int height) {
		super(context);
		mContext=context;
		
		mScreenWidth=width;
		mScreenHeight=height;

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		initView();
		initParams();
	}

	/**
	 * 初始化布局
	 * */
	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.float_window_video, this);
	}
	
	private void initParams(){
		mParams = new WindowManager.LayoutParams();
		// These flags let touches outside the window reach the windows below, and keep the overlay
		// from taking key focus.
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 设置flag
		mParams.format = PixelFormat.RGBA_8888;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Centers the window: on a 1080 by 1920 screen, x = 540 - 400 = 140 and y = 960 - 325 =
		// 635.
		mParams.x = mScreenWidth / 2 - mViewWidth / 2;
		mParams.y = mScreenHeight / 2 - mViewHeight / 2;
		mParams.width = mViewWidth;
		mParams.height = mViewHeight;
	}

	@Override
	public void onClick(View v) {
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据
                small_x = event.getRawX();
                small_y = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta since the last event: if the last x was 300 and the finger is now at
                // 310, the window moves 10 pixels right.
                current_x = event.getRawX() - small_x;
                current_y = event.getRawY() - small_y;
                // Saving the current point makes each MOVE step incremental, so deltas never add
                // up twice.
                small_x = event.getRawX();
                small_y = event.getRawY();
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 手指移动后记录必要数据
                current_x = event.getRawX();
                current_y = event.getRawY();
                break;
        }
        // Consuming every event keeps the gesture's MOVE and UP events coming to this view.
        return true;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // The cast drops the fractional part of each step's delta.
        mParams.x += (int) current_x;
        mParams.y += (int) current_y;
        // Pushes the changed params to the window so the overlay moves on screen.
        windowManager.updateViewLayout(this, mParams);
    }

    public WindowManager.LayoutParams getParams() {
        return mParams;
    }

    // Later drags change and apply this new params object.
    public void setParams(WindowManager.LayoutParams mParams) {
        this.mParams = mParams;
    }

    // Returns the fixed configured width, not a measured one.
    public int getLayoutWidth() {
        return mViewWidth;
    }

    public int getLayoutHeight() {
        return mViewHeight;
    }
}
