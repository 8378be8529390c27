/*
 * Plays a list of videos in an overlay window added through WindowManager, either full screen or
 * as a small draggable window. Callers pass the playlist to the static setVideo before starting
 * the service. onStartCommand prepares a player with set() and then builds the overlay with
 * createFloatView. The new surface's surfaceCreated callback makes a fresh MediaPlayer and calls
 * start(), which loads the current video, seeks to the saved offset MS, plays it and posts
 * timeRunnable to refresh the clock and seek bar every second, while controllerRunnable counts
 * down to hide the control bars. The playlist index, current video and offset are static, so they
 * outlive any one instance; closeWindow releases the player and removes the overlay.
 */
package com.prisario.videoplayer.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.videoplayer.activity.VideoPlayActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.mode.video.VideoPhoneCallManager;
import com.prisario.videoplayer.popupwindow.BrightnessPop;
import com.prisario.videoplayer.popupwindow.VideoPlayListPop;
import com.prisario.videoplayer.util.TimeUtil;
import com.prisario.videoplayer.util.WindowUtil;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoPlayService extends Service implements SurfaceHolder.Callback, OnClickListener {

	/**
	 * Cleared by start() once playback has begun.
	 */
	public static boolean isHomeBack = false;
	/**
	 * Source type passed to setVideo; when it is 2, start() skips writing the play time to
	 * VideoDBManager and skips notifying VideoManager.
	 */
	public static int mType = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it is static so the static register
	 * and unregister helpers can reach it.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	public RelativeLayout mFloatLayout;
	public MediaPlayer mediaPlayer;
	/**
	 * Selects the full-screen layout, swipe gestures and control bars when true, and the small
	 * draggable window when false; onStartCommand and floatView set it to false.
	 */
	public boolean isFull = true;
	WindowManager mWindowManager;
	Button mFloatView;
	Button full;
	SurfaceView surfaceView;
	ImageView title_back;
	TextView title_name;
	ImageView title_capture;
	ImageView title_list;
	ImageView bottom_float;
	SurfaceHolder surfaceHolder;
	RelativeLayout title_layout;
	RelativeLayout bottom_layout;
	RelativeLayout title_float_layout;
	RelativeLayout bottom_float_layout;
	ImageView title_float_close;
	ImageView title_float_full;
	TextView start_time;
	TextView end_time;
	SeekBar bottom_seekbar;
	ImageView bottom_lock;
	ImageView bottom_previous;
	ImageView bottom_play;
	ImageView bottom_next;
	WindowManager.LayoutParams wmParams;
	AudioManager mAudioManager;
	/**
	 * Top of the music stream's volume range, used to clamp the right-edge volume swipe.
	 */
	int maxVolum;
	private BrightnessPop brightnesspop;
	private static ProgressBar waittingProgress;
	private float downX;// 点击的X坐标
	private float downY;// 点击的Y坐标
	ImageView bottom_float_previous;
	ImageView bottom_float_play;
	ImageView bottom_float_next;
	/**
	 * Set by the player's error listener and cleared when a video completes.
	 */
	public boolean isError = false;

	/**
	 * Offset in milliseconds that start() seeks to before playing; setVideo sets it, and
	 * getNextVideo and getPreviousVideo reset it to 0 so a new video starts from the beginning.
	 */
	private static int MS = 0;
	/**
	 * Last playback position, saved by closeWindow just before the player is released.
	 */
	private static int currentPosition = 0;

	private VideoPlayListPop pop;

	/**
	 * Index of mVideo in mVideoList; moved by getNextVideo and getPreviousVideo with wrap-around.
	 */
	private static int mPosition;
	private static TelephonyManager tManager;

	private VideoPhoneCallManager phoneCallManager;

	private static ArrayList<Video> mVideoList;
	private static Video mVideo;
	/**
	 * Application context captured in onCreate; the static getTelephonyManager returns null until
	 * it is set.
	 */
	static Context context;

	/**
	 * Instance that last received a start command; getInstance and reStart go through it.
	 */
	public static VideoPlayService videoPlayService;


	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else because getTelephonyManager and the layout code read this
		// static field.
		context = getApplicationContext();

		// 监听home键
		registerHomeKeyReceiver(this);

		// 获取最大的音量
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		// A null intent, as the system passes when it restarts a sticky service, skips all setup,
		// so no window appears.
		if (intent != null) {
			// A new phone-call manager is created and started on every non-null start command.
			phoneCallManager = new VideoPhoneCallManager((MyApplication) getApplication());
			phoneCallManager.startListener();
			getTelephonyManager();

			// Each start unlocks the orientation and opens in small-window mode.
			isLock = false;
			videoPlayService = this;
			isFull = false;
			// With no video chosen through setVideo, neither a player nor a window is made.
			if (mVideo == null){
			}else {
				set();
				// isFull is false here, so this builds the small window, whose size needs the
				// video dimensions from the player that set() just prepared.
				createFloatView(!isFull);
			}
		}
		return super.onStartCommand(intent, flag, startId);
	}

	// 设置要播放的视频列表
	public static void setVideo(ArrayList<Video> videoList,int position,int type,int currentPostion) {
		MS = currentPostion;
		mType = type;
		mVideoList = videoList;
		mPosition = position;
		mVideo = getVideo(mPosition);
	}

	/**
	 * Builds and shows the overlay. It sizes the window either from the video's aspect ratio or to
	 * fill the screen, removes any previous overlay, inflates a new layout and wires every
	 * control, gesture and seek listener to it. Playback itself begins later, when the new surface
	 * reports surfaceCreated.
	 */
	private void createFloatView(boolean isFloat) {
		Log.i("changle-kill", "createFloatView");
		// Removing the callback before posting keeps only one countdown chain running, however
		// many times the window is rebuilt.
		controllerHandler.removeCallbacks(controllerRunnable);
		controllerHandler.postDelayed(controllerRunnable, 1000);
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		// 设置window type
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// The window takes no key focus, so keys go to whatever is underneath, and it keeps the
		// screen on during playback.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_KEEP_SCREEN_ON;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		if (isFloat) {
			// Sizing the floating window reads the video dimensions, so a player must exist and be
			// prepared first; onStartCommand creates the window only after set(), when mVideo is
			// non-null.
			float scale = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
			// scale为nan表示视频播放错误，应处理为不能播放
			Float fscale = new Float(scale);
			// A player that failed to prepare reports a 0x0 size, and 0f/0 is NaN, so the service
			// tears down, shows the error toast and never adds a window.
			if (fscale.isNaN()) {
				closeWindow();
				timeHandler.removeCallbacks(timeRunnable);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				Toast.makeText(context, getResources().getString(R.string.video_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the height s[1] is used; the width is fixed from the screen below.
			int[] s = WindowUtil.getFloatViewSize(context, scale);
			// 根据横竖屏判断设置长宽值
			float w = ScreenUtils.getScreenWidth(context);
			float h = ScreenUtils.getScreenHeight(context);
			// The width is two thirds of the shorter screen side; for example, a 1080x1920 screen
			// gives 720 in either orientation.
			wmParams.width = (int) ((w > h ? h : w) * 2 / 3);
			wmParams.height = s[1];
		} else {
			wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}

		// Removes any earlier overlay and also releases the player prepared by set();
		// surfaceCreated builds its replacement.
		closeWindow();
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		if (VideoPlayActivity.isPhone) {
			// The layout is chosen by VideoPlayActivity.isPhone, one for phones and one for larger
			// screens.
			mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.float_layout, null);
		} else {
			mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.float_layout_xl, null);
		}
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);

		// 浮动窗口按钮
		mFloatView = (Button) mFloatLayout.findViewById(R.id.float_id);
		full = (Button) mFloatLayout.findViewById(R.id.full);

		// 视频区域
		surfaceView = (SurfaceView) mFloatLayout.findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Registering for surface callbacks is what triggers surfaceCreated, and through it
		// start().
		surfaceHolder.addCallback(this);

		// 视频区域的控制按钮
		title_layout = (RelativeLayout) mFloatLayout.findViewById(R.id.title_layout);
		bottom_layout = (RelativeLayout) mFloatLayout.findViewById(R.id.bottom_layout);
		// 小窗口控制按钮
		title_float_layout = (RelativeLayout) mFloatLayout.findViewById(R.id.title_float_layout);
		bottom_float_layout = (RelativeLayout) mFloatLayout.findViewById(R.id.bottom_float_layout);

		//全屏的控制按钮
		title_capture = (ImageView) mFloatLayout.findViewById(R.id.title_capture);
		title_list = (ImageView) mFloatLayout.findViewById(R.id.title_list);
		title_back = (ImageView) mFloatLayout.findViewById(R.id.title_back);
		title_name = (TextView) mFloatLayout.findViewById(R.id.title_name);
		start_time = (TextView) mFloatLayout.findViewById(R.id.start_time);
		end_time = (TextView) mFloatLayout.findViewById(R.id.end_time);
		waittingProgress = (ProgressBar) mFloatLayout.findViewById(R.id.waitting_profress);
		// The spinner stays hidden until the small window's full-screen button shows it while
		// handing playback to the activity.
		waittingProgress.setVisibility(View.GONE);

		bottom_seekbar = (SeekBar) mFloatLayout.findViewById(R.id.bottom_seekbar);
		bottom_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mediaPlayer != null) {
					// The seek bar runs from 0 to 100 percent of the duration; for a 200000 ms
					// video, progress 25 seeks to 50000 ms.
					final int newposition = mediaPlayer.getDuration() * seekBar.getProgress() / 100;
					mediaPlayer.seekTo(newposition);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i("changle-seekbar", "start");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i("changle-seekbar", progress + "");
			}
		});
		bottom_lock = (ImageView) mFloatLayout.findViewById(R.id.bottom_lock);
		bottom_float = (ImageView) mFloatLayout.findViewById(R.id.bottom_float);
		bottom_play = (ImageView) mFloatLayout.findViewById(R.id.bottom_play);
		bottom_next = (ImageView) mFloatLayout.findViewById(R.id.bottom_next);
		bottom_previous = (ImageView) mFloatLayout.findViewById(R.id.bottom_previous);

		title_float_close = (ImageView) mFloatLayout.findViewById(R.id.title_float_close);
		title_float_full = (ImageView) mFloatLayout.findViewById(R.id.title_float_full);
		bottom_float_previous = (ImageView) mFloatLayout.findViewById(R.id.bottom_float_previous);
		bottom_float_play = (ImageView) mFloatLayout.findViewById(R.id.bottom_float_play);
		bottom_float_next = (ImageView) mFloatLayout.findViewById(R.id.bottom_float_next);

		title_capture.setOnClickListener(this);
		title_back.setOnClickListener(this);
		title_list.setOnClickListener(this);
		bottom_lock.setOnClickListener(this);
		bottom_float.setOnClickListener(this);
		bottom_play.setOnClickListener(this);
		bottom_next.setOnClickListener(this);
		bottom_previous.setOnClickListener(this);

		title_float_close.setOnClickListener(this);
		title_float_full.setOnClickListener(this);
		bottom_float_previous.setOnClickListener(this);
		bottom_float_play.setOnClickListener(this);
		bottom_float_next.setOnClickListener(this);
		// Measuring with unspecified bounds makes getMeasuredWidth and getMeasuredHeight usable by
		// the drag code, which centres the window on the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mFloatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the layout shows the bars for the current mode and restarts the
				// six-second hide countdown.
				setController(isFull);
				controllerShowTime = CONTROLLERSHOWTIME;
			}
		});
		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFloatLayout != null) {
					// 移除悬浮窗口
					mWindowManager.removeView(mFloatLayout);
				}
			}
		});
		// 全屏
		full.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stretches the window to the whole screen and resizes the surface to match,
				// without changing isFull.
				wmParams.width = ScreenUtils.getScreenWidth(context);
				wmParams.height = ScreenUtils.getScreenHeight(context);
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				setSurfaceViewSize(true);
			}
		});

		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Full-screen mode reads taps and vertical swipes; small-window mode turns every
				// touch into a drag.
				if (isFull) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						break;
					// A tap toggles the control bars and closes any brightness or volume popup
					// that is showing.
					case MotionEvent.ACTION_UP:
						if (brightnesspop != null && brightnesspop.isShowing()) {
							brightnesspop.dismiss();
							brightnesspop = null;
						}
						if (isControllerShow()) {
							setControllerGone();
						} else {
							controllerShowTime = CONTROLLERSHOWTIME;
							setController(isFull);
						}

						break;
					case MotionEvent.ACTION_MOVE:
						// A swipe that began in the left third of the screen sets brightness, one
						// in the right third sets volume, and one in the middle third does
						// nothing.
						if (downX > 0 && downX < ScreenUtils.getScreenWidth(context) / 3) {
							if (brightnesspop == null) {
								brightnesspop = new BrightnessPop(context);
								brightnesspop.setType(false);
							}
							float dirY = event.getY() - downY;
							// Each step needs a move of more than 20 px; downY is then reset to
							// the current point, so a long swipe gives one step per further 20 px
							// or so.
							if (Math.abs(dirY) > 20) {
								Log.i("changle-move2", Math.abs(dirY) + "");
								// screenBrightness starts negative, meaning the system default,
								// so the first step starts from the system brightness setting.
								if (wmParams.screenBrightness < 0) {
									// The system setting runs from 0 to 255 and the window
									// attribute from 0 to 1, so a setting of 128 starts at about
									// 0.50.
									wmParams.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
								}
								// Moving up gives a negative dirY and brightens the window by 0.05
								// per step; moving down dims it.
								if (dirY < 0) {
									wmParams.screenBrightness += 0.05;
								} else {
									wmParams.screenBrightness -= 0.05;
								}
								// Clamped to the 0..1 range that the window attribute accepts.
								if (wmParams.screenBrightness > 1) {
									wmParams.screenBrightness = 1;
								}
								if (wmParams.screenBrightness < 0) {
									wmParams.screenBrightness = 0;
								}
								if (!brightnesspop.isShowing()) {
									brightnesspop.showPopupWindow(v);
								}
								// The popup shows brightness as a percentage, for example 0.55 as
								// 55 out of 100.
								brightnesspop.setProgress((int) (wmParams.screenBrightness * 100), 100);

								// Brightness is a window attribute, so it affects the screen only
								// while this overlay is shown.
								mWindowManager.updateViewLayout(mFloatLayout, wmParams);
								downY = event.getY();
							}
						}
						if (downX > ScreenUtils.getScreenWidth(context) * 2 / 3 && downX < ScreenUtils.getScreenWidth(context)) {
							if (brightnesspop == null) {
								brightnesspop = new BrightnessPop(context);
								brightnesspop.setType(true);
							}
							float dirY = event.getY() - downY;
							if (Math.abs(dirY) > 20) {
								// Volume moves one stream step per qualifying move, read afresh
								// each time and clamped to 0..maxVolum.
								int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if (dirY < 0) {
									currentVolum += 1;
								} else {
									currentVolum -= 1;
								}

								if (currentVolum > maxVolum) {
									currentVolum = maxVolum;
								}
								if (currentVolum < 0) {
									currentVolum = 0;
								}
								if (!brightnesspop.isShowing()) {
									brightnesspop.showPopupWindow(v);
								}
								brightnesspop.setProgress(currentVolum, maxVolum);
								// FLAG_PLAY_SOUND gives an audible tick with each change.
								mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolum, AudioManager.FLAG_PLAY_SOUND);
								downY = event.getY();
							}
						}
						break;
					}
				} else {
					if (mFloatLayout != null) {
						setControllerGone();
						// Centres the window on the finger using raw screen coordinates and the
						// measured layout size, with the status bar height taken off y.
						wmParams.x = (int) event.getRawX() - mFloatLayout.getMeasuredWidth() / 2;
						wmParams.y = (int) event.getRawY() - mFloatLayout.getMeasuredHeight() / 2 - WindowUtil.getStatusBarHeight(context);

						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						// The bars stay hidden during the drag and return with a fresh countdown
						// when the finger lifts.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							controllerShowTime = CONTROLLERSHOWTIME;
							setController(isFull);
						}
					}
				}
				// Consuming every touch keeps the surface from passing events on to the layout's
				// click listener.
				return true;
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Every new surface gets a new player bound to it; any previous player is released first,
		// since it drew to a surface that is gone.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceHolder);
		// The surface stays black until start() makes it transparent once playback has begun.
		surfaceView.setBackgroundColor(getResources().getColor(R.color.black));
		//播放
		start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Resizes the surface to the video's aspect ratio using the full-screen or small-window sizing
	 * from WindowUtil; mediaPlayer must be non-null.
	 */
	public void setSurfaceViewSize(boolean isFull) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		int[] s;
		if (isFull) {
			s = WindowUtil.getFullViewSize(context, (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight());
		} else {
			s = WindowUtil.getFloatViewSize(context, (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight());
		}
		lp.width = s[0];
		lp.height = s[1];
		surfaceView.setLayoutParams(lp);
	}
	//切换全屏与小窗口
	public void setFloatViewSize(boolean isFull) {
		// The play icon is refreshed even when the guard below skips resizing.
		setPlayImage();
		if (mediaPlayer != null && mFloatLayout != null && mVideo != null) {
			if (isFull) {
				setController(true);
				wmParams.width = ScreenUtils.getScreenWidth(context);
				// The full-screen height leaves out the status bar.
				wmParams.height = ScreenUtils.getScreenHeight(context) - WindowUtil.getStatusBarHeight(context);
				mWindowManager.updateViewLayout(mFloatLayout, wmParams); // 刷新显示
				setSurfaceViewSize(true);
			} else {
				setController(false);
				float scale = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
				int[] s = WindowUtil.getFloatViewSize(context, scale);
				// A size wider than tall is used as given; otherwise the width is two thirds of
				// the shorter screen side, as in createFloatView.
				if (s[0] > s[1]) {
					wmParams.width = s[0];
					wmParams.height = s[1];
				} else {
					// 根据横竖屏判断设置长宽值
					float w = ScreenUtils.getScreenWidth(context);
					float h = ScreenUtils.getScreenHeight(context);
					wmParams.width = (int) ((w > h ? h : w) * 2 / 3);
					wmParams.height = s[1];
				}
				// 刷新显示
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				setSurfaceViewSize(false);
			}
		}

	}

	/**
	 * Seconds left before controllerRunnable hides the bars; a value of 0 or less hides them on
	 * the next tick.
	 */
	int controllerShowTime = 6;

	/**
	 * 该Handler中设置延迟执行的动作为时间
	 */
	public Handler timeHandler = new Handler();
	/**
	 * 更新时间的Runnable
	 */
	public Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Assumes a live player; every path that nulls mediaPlayer removes this runnable
			// first.
			start_time.setText(TimeUtil.secToTime(mediaPlayer.getCurrentPosition() / 1000));

			// The progress is a percentage of the duration; 30000 ms into a 120000 ms video gives
			// 25.
			int progress = (int) ((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration() * 100);
			bottom_seekbar.setProgress(progress);
			// Reposts itself, so the clock keeps ticking every second until a teardown removes it.
			timeHandler.postDelayed(timeRunnable, 1000);
		}
	};

	/**
	 * 该Handler中设置延迟执行的动作为时间,控制bottom_layout的消失与弹出
	 */
	public Handler controllerHandler = new Handler();
	/**
	 * 倒计时结束后隐藏控制栏的Runnable
	 */
	public Runnable controllerRunnable = new Runnable() {
		@Override
		public void run() {
			// This runs once per second until the service is destroyed. controllerShowTime is a
			// countdown in seconds: taps reset it to CONTROLLERSHOWTIME (6), and once it reaches 0
			// every control bar is hidden. The null checks cover the time after closeWindow, while
			// the views from the last layout still remain.
			controllerShowTime--;
			if (controllerShowTime <= 0) {
				if (bottom_layout != null) {
					bottom_layout.setVisibility(View.GONE);
				}
				if (title_layout != null) {
					title_layout.setVisibility(View.GONE);
				}
				if (title_float_layout != null) {
					title_float_layout.setVisibility(View.GONE);
				}
				if (bottom_float_layout != null) {
					bottom_float_layout.setVisibility(View.GONE);
				}
			}
			// Reposts unconditionally; only onDestroy or createFloatView removes it.
			controllerHandler.postDelayed(controllerRunnable, 1000);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("changle-kill", "onDestroy");
		// The receiver is unregistered first, then the player and window are torn down, and
		// finally the countdown chain is stopped.
		unregisterHomeKeyReceiver(this);
		closeWindow();
		controllerHandler.removeCallbacks(controllerRunnable);
		phoneCallManager = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("changle-ConfigurationChanged", "1");
		// After a rotation the window is resized to the new screen size, the lock icon follows the
		// new orientation, and the playlist popup, which was sized for the old screen, is closed.
		setFloatViewSize(isFull);
		setLockImage(!WindowUtil.isLang(context));
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Number of seconds the control bars stay visible after an interaction.
	 */
	private static final int CONTROLLERSHOWTIME = 6;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_capture:
			controllerShowTime = CONTROLLERSHOWTIME;
			// The frame grab is posted as a message, so it runs after this click has been handled.
			captureHandler.sendEmptyMessage(0);
			break;
		case R.id.title_back:
			closeWindow();
			break;
		case R.id.title_list:
			controllerShowTime = CONTROLLERSHOWTIME;
			int width;
			// The playlist popup takes half the width in landscape and two thirds in portrait,
			// with the window's full height.
			if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
				width = ScreenUtils.getScreenWidth(context) / 2;
			} else {
				width = ScreenUtils.getScreenWidth(context) * 2 / 3;
			}
			pop = new VideoPlayListPop(context, width, mFloatLayout.getHeight(), mVideo, false);
			pop.showPopupWindow(v);
			break;

		case R.id.bottom_lock:
			controllerShowTime = CONTROLLERSHOWTIME;
			// Toggling the lock pins or frees the orientation through lock(), then updates the
			// icon for the current orientation.
			isLock = !isLock;
			lock();
			setLockImage(!WindowUtil.isLang(context));
			break;
		case R.id.bottom_float:
			floatView();
			break;
		case R.id.bottom_previous:
			// Previous and next in full screen hide the bars at once instead of restarting the
			// countdown.
			controllerShowTime = 0;
			setControllerGone();
			mVideo = getPreviousVideo();
			if (mVideo != null) {
				// After an error has released the player, a new one is bound to the existing
				// surface before loading the video.
				if (mediaPlayer==null){
					reSet();
				}
				setFloatViewSize(isFull);
				start();
			}
			break;
		case R.id.bottom_play:
			controllerShowTime = CONTROLLERSHOWTIME;
			// These play and pause buttons assume a live player.
			if (mediaPlayer.isPlaying()) {
				// 暂停
				mediaPlayer.pause();
			} else {
				// 播放
				surfaceView.setBackgroundColor(getResources().getColor(R.color.transparent));
				mediaPlayer.start();
			}
			setPlayImage();
			break;
		case R.id.bottom_next:
			mVideo = getNextVideo();
			if (mVideo != null) {
				if (mediaPlayer == null) {
					reSet();
				}
				setFloatViewSize(isFull);
				start();
			}
			controllerShowTime = 0;
			setControllerGone();
			break;

		case R.id.bottom_float_play:
			controllerShowTime = CONTROLLERSHOWTIME;
			if (mediaPlayer.isPlaying()) {
				// 暂停
				mediaPlayer.pause();
			} else {
				// 播放
				surfaceView.setBackgroundColor(getResources().getColor(R.color.transparent));
				mediaPlayer.start();
			}
			setPlayImage();
			break;
		case R.id.bottom_float_next:
			controllerShowTime = CONTROLLERSHOWTIME;
			mVideo = getNextVideo();
			if (mVideo != null) {
				if (mediaPlayer==null){
					reSet();
				}
				setFloatViewSize(isFull);
				start();
			}
			break;
		case R.id.bottom_float_previous:
			controllerShowTime = CONTROLLERSHOWTIME;
			mVideo = getPreviousVideo();
			if (mVideo != null) {
				if (mediaPlayer==null){
					reSet();
				}
				setFloatViewSize(isFull);
				start();
			}
			break;

		case R.id.title_float_full:
			// The background check is only logged; the handover below runs either way.
			Log.i("changle-float", isApplicationBroughtToBackground(context) + "");
			waittingProgress.setVisibility(View.VISIBLE);
			//进入播放界面前，停止播放
			int ms = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			VideoPlayActivity.setVideo(mVideoList,mPosition, mType,ms);
			Intent intent = new Intent(context, VideoPlayActivity.class);
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
			break;
		case R.id.title_float_close:
			controllerShowTime = CONTROLLERSHOWTIME;
			closeWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the full-screen pair of bars or the small-window pair, always hiding the other pair.
	 */
	public void setController(boolean isFull) {
		if (isFull) {
			bottom_layout.setVisibility(View.VISIBLE);
			title_layout.setVisibility(View.VISIBLE);
			title_float_layout.setVisibility(View.GONE);
			bottom_float_layout.setVisibility(View.GONE);
		} else {
			bottom_layout.setVisibility(View.GONE);
			title_layout.setVisibility(View.GONE);
			title_float_layout.setVisibility(View.VISIBLE);
			bottom_float_layout.setVisibility(View.VISIBLE);
		}
	}

	public void setControllerGone() {
		bottom_layout.setVisibility(View.GONE);
		title_layout.setVisibility(View.GONE);
		title_float_layout.setVisibility(View.GONE);
		bottom_float_layout.setVisibility(View.GONE);
	}

	/**
	 * Prepares mVideo synchronously. Any failure is only printed, leaving a player with no video
	 * size, which createFloatView then detects as NaN.
	 */
	public void set() {
		Log.i("changle-kill", "set");
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(mVideo.getPath());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	/**
	 * True only while playing and only when the current video's path equals the given path.
	 */
	public boolean isPlaying(String path) {
		if (mediaPlayer != null) {
			boolean p = mediaPlayer.isPlaying();
			Logger.e(VideoPlayService.class.getSimpleName(), "isPlaying：" + p + "");
			if (mediaPlayer != null && mediaPlayer.isPlaying() && mVideo != null) {
				Logger.e(VideoPlayService.class.getSimpleName(), "isPlaying：" + "1");
				if (mVideo.getPath().equals(path)) {
					Logger.e(VideoPlayService.class.getSimpleName(), "isPlaying：" + "2");
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Static so that the orientation lock state is shared by all instances; lock() and
	 * setLockImage read it.
	 */
	public static boolean isLock;

	/**
	 * Loads and plays mVideo. It resets the player, sets the data source from a file descriptor
	 * and prepares synchronously, then sizes the surface, shows the bars, pauses the app's music
	 * player, seeks to MS and starts. It also attaches completion and error listeners. Any
	 * exception closes the window and shows the error toast.
	 */
	public void start() {
		
		if (mediaPlayer == null) {
			reSet();
		}

		Log.i("changle-kill", "start");
		if (mVideo != null) {
			title_name.setText(mVideo.getName() != null ? mVideo.getName() : "unknown");

			mediaPlayer.reset();

			try {

				String path = mVideo.getPath();
				File file = new File(path);
				// The file is opened here and its descriptor passed to the player, so a missing
				// file throws into the catch below.
				FileInputStream fis = new FileInputStream(file);
				fis.getFD();
				mediaPlayer.setDataSource(fis.getFD());
				// Only for types other than 2, the play time is recorded and list observers are
				// notified before the video is prepared.
				if (mType != 2) {
					VideoDBManager.getInstance().updateVideo(mVideo.getId(), System.currentTimeMillis());
					VideoManager.getInstance().notifyVideoListChanged();
				}
				mediaPlayer.prepare();
				// Sizing runs after prepare, when the video's width and height are known.
				setSurfaceViewSize(isFull);
				setController(isFull);

				// 设置图标
				setLockImage(!WindowUtil.isLang(context));

				MyApplication app = (MyApplication) getApplication();
				// The app's music player is paused so audio from the two players never overlaps.
				if (app.mMusicPlayer.isPlaying()) {
					app.mMusicPlayer.pause();
				}
				// MS is 0 unless setVideo passed a resume offset.
				mediaPlayer.seekTo(MS);
				// 播放
				mediaPlayer.start();

				surfaceView.setBackgroundColor(getResources().getColor(R.color.transparent));
				isHomeBack = false;
				// The total time comes from the Video's stored duration in milliseconds, shown as
				// seconds.
				end_time.setText(TimeUtil.secToTime(mVideo.getDuration() / 1000));

				// Removing the runnable before posting leaves exactly one clock chain.
				timeHandler.removeCallbacks(timeRunnable);
				timeHandler.post(timeRunnable);

				// On completion the playlist advances with wrap-around; getNextVideo already
				// resets MS, so the next video starts from 0.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (mediaPlayer != null) {
							setPlayImage();
							mVideo = getNextVideo();
							if (mVideo != null) {
								setFloatViewSize(isFull);
								MS = 0;
								start();
							}
						}
						isError = false;
					}
				});

				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				mediaPlayer.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						closeWindow();
						isError = true;
						timeHandler.removeCallbacks(timeRunnable);
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
						Toast.makeText(context, getResources().getString(R.string.video_error), Toast.LENGTH_SHORT).show();
						return true;
					}

				});

				setPlayImage();
			} catch (Exception e) {
				e.printStackTrace();
				closeWindow();
				timeHandler.removeCallbacks(timeRunnable);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				Toast.makeText(context, getResources().getString(R.string.video_error), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Bound to the thread that created the service, so capture() runs on the main thread.
	 */
	private Handler captureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			capture();
		};
	};

	// 截图
	public void capture() {
		// Saves the current frame as a PNG in DCIM/Screenshots on external storage, creating each
		// folder level if it is missing.
		String filepath = Environment.getExternalStorageDirectory().toString();
		File path = new File(filepath + "/DCIM");
		if (!path.exists()) {
			path.mkdir();
		}
		path = new File(path.getPath() + "/Screenshots");
		if (!path.exists()) {
			path.mkdir();
		}
		// File names follow yyyy-MM-dd_HH-mm-ss.png; two captures within the same second write to
		// the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		String fname = path.getPath().toString() + "/" + df.format(new Date()) + ".png";
		// A null frame, such as at the very start of playback, only logs a message.
		Bitmap bitmap = getVideoFrame(mVideo.getPath(), mediaPlayer);
		if (bitmap != null) {
			System.out.println("bitmap got!");
			try {
				FileOutputStream out = new FileOutputStream(fname);
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				String save = getApplicationContext().getResources().getString(R.string.video_save_to);
				Toast.makeText(context, save + fname, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("bitmap is NULL!");
		}
	}

	/**
	 * Grabs the sync frame nearest the player's current position by opening the file a second time
	 * with MediaMetadataRetriever, and returns null when the percentage played truncates to 0 or
	 * any runtime error occurs.
	 */
	public static Bitmap getVideoFrame(String uri, MediaPlayer mediaPlayer) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bit = null;
		try {
			retriever.setDataSource(uri);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration makes parseLong throw NumberFormatException, which the
			// RuntimeException handler below catches, so null is returned.
			long videoTotalTime = Long.parseLong(time) * 1000;
			int duration = mediaPlayer.getDuration();
			int videoCurrentTime = mediaPlayer.getCurrentPosition();

			// The percentage is truncated; 500 ms into a 200000 ms video is 0.25 percent, which
			// becomes 0, so no frame is taken.
			long postion = (long) (((float) videoCurrentTime / (float) duration) * 100);

			if (postion > 0) {
				// 取当前播放位置的帧，单位为微秒
				bit = retriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Release runs in finally, and its own runtime errors are ignored, so the
				// retriever is freed on every path.
				retriever.release();
			} catch (RuntimeException ex) {
			}
		}
		return bit;
	}

	// 判断软件界面是否已退到后台
	public boolean isApplicationBroughtToBackground(final Context context) {
		// Looks only at the top running task and reports background when that task's top activity
		// belongs to another package; an empty task list counts as foreground.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// 关闭悬浮窗口
	public void closeWindow() {
		// Saves the position and releases the player, then removes the overlay and stops the
		// clock. Every step is guarded, so it can be called repeatedly and from any state; stop()
		// is wrapped because it throws IllegalStateException when the player is not in a stoppable
		// state.
		Log.d("changle-kill", "closeWindow");
		if (mediaPlayer != null) {
			currentPosition = mediaPlayer.getCurrentPosition();
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mFloatLayout != null) {
			// 移除悬浮窗口
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
		timeHandler.removeCallbacks(timeRunnable);
	}

	/**
	 * Listens for system-dialog closing, screen off, screen on and user unlock.
	 */
	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		homeFilter.addAction(Intent.ACTION_SCREEN_ON);
		homeFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			// The field keeps its value after unregistering.
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * 刷新
	 */
	public void reStart() {
		// Rebuilds the window in the current mode on the instance that last got a start command,
		// which again leads through surfaceCreated to start().
		Log.i("changle-kill", "reStart");
		videoPlayService.createFloatView(!isFull);
	}

	public static VideoPlayService getInstance() {
		return videoPlayService;
	}

	/**
	 * Locking pins the window to the current orientation family, landscape or portrait, while
	 * still allowing the sensor to flip within it; unlocking returns to full sensor rotation.
	 */
	public void lock() {
		if (isLock) {
			if (WindowUtil.isLang(context)) {
				wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			} else {
				wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			}

		} else {
			wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}

		// Needs mFloatLayout to be attached to the window manager.
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}

	// 设置控制图标
	public void setPlayImage() {
		// Both the full-screen and small-window buttons show stop while playing and play while
		// paused; nothing changes when there is no player.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				bottom_play.setImageDrawable(getResources().getDrawable(R.drawable.video_stop_selector));
				bottom_float_play.setImageDrawable(getResources().getDrawable(R.drawable.video_stop_selector));
			} else {
				bottom_play.setImageDrawable(getResources().getDrawable(R.drawable.video_play_selector));
				bottom_float_play.setImageDrawable(getResources().getDrawable(R.drawable.video_play_selector));
			}
		}
	}

	// 设置控制条锁的图标
	public void setLockImage(boolean isPortrait) {
		// Picks one of four icons from orientation and lock state; callers pass the negation of
		// WindowUtil.isLang as isPortrait.
		if (bottom_lock != null) {
			if (isPortrait) {
				if (isLock) {
					bottom_lock.setImageDrawable(getResources().getDrawable(R.drawable.video_portrait_lock_selector));
				} else {
					bottom_lock.setImageDrawable(getResources().getDrawable(R.drawable.video_portrait_unlock_selector));
				}
			} else {
				if (isLock) {
					bottom_lock.setImageDrawable(getResources().getDrawable(R.drawable.video_landscape_lock_selector));
				} else {
					bottom_lock.setImageDrawable(getResources().getDrawable(R.drawable.video_landscape_unlock_selector));
				}
			}
		}
	}

	private static Video getVideo(int position) {
		Video video = null;
		// Returns null when there is no list or the position is past its end, for example 5 in a
		// 5-item list.
		if (mVideoList != null && position < mVideoList.size()) {
			video = mVideoList.get(position);
		}
		return video;
	}

	/**
	 * 循环获取下一个
	 * 
	 * @return
	 */
	private Video getNextVideo() {
		// Steps forward with wrap-around; in a 3-item list, position 2 moves to 0. A null entry is
		// removed and the index stepped back one, so the recursive call's increment lands on the
		// entry that moved into that slot.
		Video video = null;
		if (mVideoList != null && mVideoList.size() > 0) {

			mPosition += 1;
			MS = 0;
			// 如果当前video大于视频列表结尾时，重新设为列表头
			if (mPosition > mVideoList.size() - 1) {
				mPosition = 0;
			}

			video = getVideo(mPosition);
			// 如果当前视频不存在时，递归找到一个存在的视频
			if (video == null) {
				mVideoList.remove(mPosition);
				mPosition -= 1;
				video = getNextVideo();
			}
		}
		return video;
	}

	/**
	 * 循环获取上一个
	 * 
	 * @return
	 */
	private Video getPreviousVideo() {
		// Steps back with wrap-around; in a 3-item list, position 0 moves to 2. A null entry is
		// removed and the index stepped up one, so the recursive call's decrement returns to the
		// same slot, which now holds the entry after the removed one.
		Video video = null;
		if (mVideoList != null && mVideoList.size() > 0) {

			mPosition -= 1;
			MS = 0;
			// 如果当前video小于列表头时，重新设为列表尾
			if (mPosition < 0) {
				mPosition = mVideoList.size() - 1;
			}

			video = getVideo(mPosition);
			// 如果当前视频不存在时，递归找到一个存在的视频
			if (video == null) {
				mVideoList.remove(mPosition);
				mPosition += 1;
				video = getPreviousVideo();
			}

		}
		return video;

	}

	public void floatView() {
		// Switching to the small window also clears the orientation lock and applies it before
		// resizing.
		isFull = false;
		isLock = false;
		lock();
		if (mediaPlayer==null){
			reSet();
		}
		setFloatViewSize(false);
	}

	/**
	 * @return the tManager
	 */
	public static TelephonyManager getTelephonyManager() {
		// Cached after the first successful lookup; it returns null if called before onCreate has
		// set context.
		if (VideoPlayService.tManager != null) {
			return VideoPlayService.tManager;
		}
		if (context != null) {
			tManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			return VideoPlayService.tManager;
		}
		return null;
	}
	
	public boolean isControllerShow(){
		// True if any of the four control bars is visible, in either mode.
		if (bottom_layout.getVisibility() == View.VISIBLE || title_layout.getVisibility() == View.VISIBLE || title_float_layout.getVisibility() == View.VISIBLE || bottom_float_layout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	public void reSet(){
		// Makes a new player bound to the current surface holder without loading a video; start()
		// sets the data source afterwards.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceHolder);
		surfaceView.setBackgroundColor(getResources().getColor(R.color.black));
	}
}
