/*
 * Plays a list of local video files on a SurfaceView through a MediaPlayer. It also provides
 * overlay controls that hide themselves, swipe gestures for brightness and volume, frame capture
 * to PNG, an orientation lock, and a hand-off to a floating-window service. setVideo fills static
 * fields with the list, index, type and start offset before the activity starts. surfaceCreated
 * then builds the player and calls start(), which opens the file, prepares it, seeks, and wires
 * the prepared, completion and error listeners. Two handlers tick once a second: one refreshes the
 * time text and seek bar, the other counts down controllerShowTime to hide the controls.
 */
package com.prisario.videoplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.activity.dialog.DialogVideoError;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.mode.video.VideoPhoneCallManager;
import com.prisario.videoplayer.popupwindow.BrightnessPop;
import com.prisario.videoplayer.popupwindow.VideoPlayListPop;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.AdvUtil;
import com.prisario.videoplayer.util.TimeUtil;
import com.prisario.videoplayer.util.VideoServiceUtil;
import com.prisario.videoplayer.util.WindowUtil;
import com.lb.library.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Implements SurfaceHolder.Callback so the player is created only once the drawing surface exists.
 * A single onClick dispatches every control by view id.
 */
public class VideoPlayActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	public MediaPlayer mediaPlayer;
	private RelativeLayout title_layout;
	private RelativeLayout bottom_layout;
	/**
	 * Current video; replaced by next/previous navigation and by completion, and read by start()
	 * and capture().
	 */
	private static Video mVideo;
	private ImageView title_back;
	private ImageView title_list;
	private ImageView title_capture;
	private TextView title_name;
	private TextView start_time;
	private TextView end_time;
	private SeekBar bottom_seekbar;
	private ImageView bottom_lock;
	private ImageView bottom_float;
	private ImageView bottom_play;
	private ImageView bottom_previous;
	private ImageView bottom_next;
	private VideoPlayListPop pop;
	private RelativeLayout content;
	/**
	 * Offset in milliseconds that start() seeks to. It is set by setVideo, saved in onPause, and
	 * reset to 0 whenever another video is chosen.
	 */
	private static int MS;
	/**
	 * Toggled by the lock button; when true, lock() pins the orientation to the one currently
	 * shown.
	 */
	public static boolean isLock;
	/**
	 * Instance set in onCreate and returned by getInstance(); also used as the Context for dialogs
	 * and window attributes.
	 */
	private static VideoPlayActivity videoPlayActivity;
	private AudioManager mAudioManager;
	private static TelephonyManager tManager;
	public static boolean isPhone = false;
	private VideoPhoneCallManager phoneCallManager;
	

	
	private static ArrayList<Video> mVideoList;
	private static int mPosition;
	public static int mType;
	/**
	 * Countdown in seconds read by controllerRunnable. Each interaction resets it to 6, so the
	 * controls hide about 6 ticks after the last touch.
	 */
	private static final int CONTROLLERSHOWTIME = 6;
	int controllerShowTime = CONTROLLERSHOWTIME; 
	private BrightnessPop brightnesspop;
	private float downY;
	private float downX;
	private Context context;
	int maxVolum ;
	
	private static int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The call listener is started before the layout is inflated.
		phoneCallManager = new VideoPhoneCallManager((MyApplication)getApplication());
		phoneCallManager.startListener();
		isPhone = WindowUtil.isPhone(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_play_activity);
		
		// If the floating window service is running, its window is closed because playback moves
		// into this screen.
		if(VideoPlayService.getInstance() != null){
			VideoPlayService.getInstance().closeWindow();
		}

		
		Log.i("vplay-create", "onCreate");
		context = this;
		videoPlayActivity = this;
		mAudioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Cached stream maximum; it clamps the volume gesture and is the maximum shown in the
		// popup.
		maxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Must run after setContentView, since initView looks up views by id.
		initView();


	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen aspect changed, so the surface is resized, the lock icon is swapped, and the
		// list popup is dismissed because its width was computed for the old orientation.
		setSurfaceViewSize();
		setLockImage(!WindowUtil.isLang(context));
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Must be called before the activity is launched, because onCreate and start() read these
	 * static fields; position must be a valid index or get() throws.
	 */
	public static void setVideo(ArrayList<Video> videoList,int position,int type,int mMS) {
		MS=mMS;
		
		mType= type;
		
		mVideoList = videoList;
		
		mPosition= position;
		
		mVideo= getVideo(mPosition);
	}
	
	/**
	 * May return a null list entry; getNextVideo and getPreviousVideo remove such entries.
	 */
	private static Video getVideo(int position){
		Video video=mVideoList.get(position);
		return video;
	}
	

	// 初始化
	public void initView() {
		// The lock is cleared on every creation, so lock() leaves orientation free to follow the
		// sensor.
		isLock = false;
		lock();
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Registering the callback is what later triggers surfaceCreated and therefore playback.
		surfaceHolder.addCallback(this);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);

		title_capture = (ImageView) findViewById(R.id.title_capture);
		title_list = (ImageView) findViewById(R.id.title_list);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_name = (TextView) findViewById(R.id.title_name);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		content = (RelativeLayout) findViewById(R.id.content);
		bottom_seekbar = (SeekBar) findViewById(R.id.bottom_seekbar);
		bottom_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mediaPlayer != null){
					int total = mediaPlayer.getDuration();
					int progress = seekBar.getProgress();
					// Treats progress as a percent, matching timeRunnable. For example, duration
					// 120000 ms and progress 25 seek to 30000 ms.
					int seekto = total * progress /100;
					mediaPlayer.seekTo(seekto);


				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i("vplay-seekbar", "start");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("vplay-seekbar", progress+"");

			}
		});

		bottom_lock = (ImageView) findViewById(R.id.bottom_lock);
		bottom_float = (ImageView) findViewById(R.id.bottom_float);
		bottom_play = (ImageView) findViewById(R.id.bottom_play);
		bottom_next = (ImageView) findViewById(R.id.bottom_next);
		bottom_previous = (ImageView) findViewById(R.id.bottom_previous);
		title_capture.setOnClickListener(this);
		title_back.setOnClickListener(this);
		title_list.setOnClickListener(this);
		bottom_lock.setOnClickListener(this);
		bottom_float.setOnClickListener(this);
		bottom_play.setOnClickListener(this);
		bottom_next.setOnClickListener(this);
		bottom_previous.setOnClickListener(this);
		content.setOnClickListener(this);
		// Returns true for every event, so the surface consumes all touches on it and handles taps
		// itself on ACTION_UP.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// The down X picks the screen third for the whole gesture; downY is moved
					// after each applied step.
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// The popup is dropped at the end of each gesture so the next gesture builds a
					// fresh one with the right type, brightness or volume.
					if(brightnesspop != null && brightnesspop.isShowing()){
						brightnesspop.dismiss();
						brightnesspop = null;
				}

					// Every ACTION_UP toggles the controls, including the end of a swipe.
					if (isControllerShow()) {
						setControllerGone();
					} else {
						controllerShowTime = CONTROLLERSHOWTIME;
						setControllerShow();
					}


					break;
				case MotionEvent.ACTION_MOVE:

					// vertical drags on the left third adjust brightness, on the right third the volume
					int screenWidth = ScreenUtils.getScreenWidth(context);
					if (downX > 0
							&& downX < (screenWidth / 3)) {
						if (brightnesspop == null) {
						brightnesspop = new BrightnessPop(context);
						brightnesspop.setType(false);
						}
						float nowY = event.getY();
						float offsetX = nowY - downY;
						// One step per 20 pixels of vertical travel: a 45-pixel drag applies one
						// step, and moving downY makes the next step need another 20.
						if (Math.abs(offsetX) > 20) {
							WindowManager.LayoutParams lp =videoPlayActivity.getWindow().getAttributes();
							// A negative value means the window follows the system setting. For
							// example, a system value of 128 becomes 128/255, about 0.50.
							if (lp.screenBrightness < 0) {
								try {
									lp.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
								} catch (Settings.SettingNotFoundException e) {
									lp.screenBrightness = 0.0f;
								}
							}
							if (offsetX < 0) {
								// Moving up (negative offset) brightens by 0.05 per step, clamped
								// below to 0..1. A window that has never set brightness starts
								// from the system brightness setting.
								lp.screenBrightness = (float) (lp.screenBrightness + 0.05);
							} else {
								lp.screenBrightness = (float) (lp.screenBrightness - 0.05);

							}

							if (lp.screenBrightness > 1.0f) {
								lp.screenBrightness = 1.0f;
							}
							if (lp.screenBrightness < 0.0f) {
								lp.screenBrightness = 0.0f;
							}
							if (!brightnesspop.isShowing()) {
								brightnesspop.showPopupWindow(v);

							}
							// Shown as a percent, so a brightness of 0.55 displays as 55 of 100.
							brightnesspop.setProgress(
									(int) (lp.screenBrightness * 100), 100);
							videoPlayActivity.getWindow().setAttributes(lp);
							downY = event.getY();

						}
					}
					// Right third changes volume; drags in the middle third change nothing and
					// only the tap toggle on release applies.
					if (downX > (screenWidth * 2 / 3)
							&& downX < (screenWidth )) {

						if (brightnesspop == null) {
						brightnesspop = new BrightnessPop(context);
						brightnesspop.setType(true);
						}
						float nowY = event.getY();
						float offsetX = nowY - downY;
						if (Math.abs(offsetX) > 20) {
							// Changes one volume index per step, clamped to 0..maxVolum; with a
							// maximum of 15 and volume 15, an upward drag stays at 15.
							int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
							if (offsetX < 0) {
								currentVolum = currentVolum +1;
							} else {
								currentVolum =currentVolum - 1;
							}
							if(currentVolum >maxVolum){
								currentVolum =  maxVolum;
							}
							if(currentVolum <0){
								currentVolum = 0;
							}

							if (!brightnesspop.isShowing()) {
								brightnesspop.showPopupWindow(v);

							}
							brightnesspop.setProgress(currentVolum,
									maxVolum);
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolum, 4);
							downY = event.getY();

						}
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Returns to the main activity and finishes this one.
			Intent intent = new Intent(this, ActivityMain.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.title_capture:
			controllerShowTime = CONTROLLERSHOWTIME;
			// Capture runs from the handler on the main thread after this click returns.
			captureHandler.sendEmptyMessage(0);
			break;
		case R.id.title_list:
			controllerShowTime = CONTROLLERSHOWTIME;

			// The popup takes half the width in landscape and two thirds in portrait: 1920 by 1080
			// gives 960, 1080 by 1920 gives 720.
			int popWidth = ScreenUtils.getScreenWidth(context) > ScreenUtils
					.getScreenHeight(context) ? ScreenUtils
					.getScreenWidth(context) / 2 : ScreenUtils
					.getScreenWidth(context) * 2 / 3;
			pop = new VideoPlayListPop(context, popWidth,
					ScreenUtils.getScreenHeight(context), mVideo, true);
			pop.showPopupWindow(v);
			break;
		case R.id.bottom_lock:
			controllerShowTime = CONTROLLERSHOWTIME;
			// Toggle first, then apply the orientation, then swap the icon to match the new state.
			isLock = !isLock;
			lock();
			setLockImage(!WindowUtil.isLang(context));
			break;
		case R.id.bottom_previous:
			// Zero makes the next controller tick hide the controls.
			controllerShowTime = 0;
			mVideo = getPreviousVideo();
			if(mVideo != null){
				MS = 0;
				// Rebuilds the player if an error released it while the surface was still being
				// created; start() also rebuilds it when the surface is valid.
				if (mediaPlayer == null && surfaceHolder.isCreating()) {
					reSet();
				}
				setSurfaceViewSize();
				start();
			}
			break;
		case R.id.bottom_play:
			controllerShowTime = CONTROLLERSHOWTIME;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				// Pausing also opens the dialog from AdvUtil.
				AdvUtil.showRectAdvDialogSync(videoPlayActivity);
				
			} else {
				// surfaceCreated paints the surface black, so it is made transparent again before
				// the video shows.
				surfaceView.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				mediaPlayer.start();

			}
			setPlayImage();
			break;
		case R.id.bottom_next:
			mVideo = getNextVideo();
			if(mVideo != null){
				MS = 0;
				if (mediaPlayer == null && surfaceHolder.isCreating()) {
					reSet();
				}
				setSurfaceViewSize();
				start();
			}
			// Next hides the controls immediately instead of waiting for the countdown.
			controllerShowTime = 0;
			setControllerGone();
			break;
		case R.id.bottom_float:
			mediaPlayer.pause();
			setPlayImage();
			// Passes the list, index, type and paused position so the service can continue from
			// the same point.
			VideoServiceUtil.startVideoForService(context,videoPlayActivity,mVideoList,mPosition,mType,mediaPlayer.getCurrentPosition());
			break;
		case R.id.content:
			if(isControllerShow()){
				setControllerGone();
			}else{
				controllerShowTime = CONTROLLERSHOWTIME;
				setControllerShow();
			}
			break;

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Restarts the one-second countdown loop, removing any pending tick so only one loop runs.
		controllerHandler.removeCallbacks(controllerRunnable);
		controllerHandler.postDelayed(controllerRunnable,
				1000);
		// Releases any earlier player before replacing it, because this callback runs again
		// whenever the surface is recreated.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceHolder);
		surfaceView.setBackgroundColor(getResources()
				.getColor(R.color.black));
		// Resumes at MS, which onPause saved.
		start();
	}

	public void start() {
		// After an error, mediaPlayer is null; a new one is built only while the surface is
		// valid.
		if (mediaPlayer == null && surfaceHolder.getSurface().isValid()) {
			reSet();
		}
		Log.i("vplay-kill", "start");
		if (mVideo != null) {
			title_name.setText(mVideo.getName() != null ? mVideo.getName()
					: "unknown");
			// reset() returns the player to the idle state so setDataSource is allowed again for
			// the next video.
			mediaPlayer.reset();
			try {
				String path = mVideo.getPath();
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				fis.getFD();
				mediaPlayer.setDataSource(fis.getFD());
				// For any mType other than 2, the current time is stored for this video id and
				// video-list listeners are notified.
				if (mType != 2) {
					VideoDBManager.getInstance().updateVideo(mVideo.getId(),
							System.currentTimeMillis());
					VideoManager.getInstance().notifyVideoListChanged();
				}
				// prepare() is synchronous, so the video size is known when setSurfaceViewSize
				// runs next.
				mediaPlayer.prepare();
				setSurfaceViewSize();
				setLockImage(!WindowUtil.isLang(context));
				MyApplication app = ((MyApplication)getApplication());
				// Pauses the application's music player so only one player is audible.
				if(app.mMusicPlayer.isPlaying()) {
					app.mMusicPlayer.pause();
				}
				mediaPlayer.seekTo(MS);

				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mediaPlayer.start();
								surfaceView.setBackgroundColor(getResources()
										.getColor(R.color.transparent));
								// The end label uses the stored duration in milliseconds,
								// converted to seconds.
								end_time.setText(TimeUtil.secToTime(mVideo
										.getDuration() / 1000));
								// Removed before posting so repeated starts never run two time
								// loops.
								timeHandler.removeCallbacks(timeRunnable);
								timeHandler.post(timeRunnable);
								setPlayImage();
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mediaPlayer != null) {
									setPlayImage();
									// Advances with wrap-around, so the list loops after its last
									// video; MS is cleared so the next one starts at 0.
									mVideo = getNextVideo();
									if(mVideo != null){
										setSurfaceViewSize();
										MS = 0;
										start();
									}
								}
							}
						});

				mediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
												   int extra) {
								if(VideoPlayService.getInstance() != null){
									VideoPlayService.getInstance().closeWindow();
								}

								Log.i("vplay-error", what + ":" + extra);
								// Stops the tick loop, then releases and nulls the player so a
								// later start() builds a new one. Returning true marks the error
								// as handled, so the completion listener is not called.
								timeHandler.removeCallbacks(timeRunnable);
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
								DialogVideoError dialog = new DialogVideoError(videoPlayActivity);
								dialog.showDialog();
								return true;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				timeHandler.removeCallbacks(timeRunnable);
				// stop() throws IllegalStateException in states such as idle, which a failed
				// setDataSource leaves behind, so it is guarded separately.
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				DialogVideoError dialog = new DialogVideoError(videoPlayActivity);
				dialog.showDialog();
			}
		}

	}
	
	public void setSurfaceViewSize(){
		if (mediaPlayer != null && surfaceView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			// Passes the video aspect ratio, for example 1920/1080 ≈ 1.78. A height of 0 gives an
			// infinite or NaN ratio under float division.
			int[] size = WindowUtil.getFullViewSize(
					context,
					(float)mediaPlayer.getVideoWidth()
					/ (float)mediaPlayer.getVideoHeight());
			params.width = size[0];
			params.height = size[1];
			surfaceView.setLayoutParams(params);
		}
	}

	public Handler timeHandler = new Handler();
	public Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// The seek bar shows a percent: at 45000 ms of 180000 ms, progress is 25.
			if (mediaPlayer != null) {
				start_time.setText(TimeUtil.secToTime(mediaPlayer
						.getCurrentPosition() / 1000));
				int progress = (int) (((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer
						.getDuration()) * 100);
				bottom_seekbar.setProgress(progress);

			}
			// Reschedules itself even when the player is null, so the loop continues until it is
			// removed.
			timeHandler.postDelayed(timeRunnable, 1000);
		}
	};

	/**
	 * Picks one of four icons from orientation and lock state.
	 */
	public void setLockImage(boolean isPortrait) {
		if (bottom_lock != null) {
			if (isPortrait) {
				if (isLock) {
					bottom_lock.setImageDrawable(getResources().getDrawable(
							R.drawable.video_portrait_lock_selector));
				} else {
					bottom_lock.setImageDrawable(getResources().getDrawable(
							R.drawable.video_portrait_unlock_selector));

				}
			} else {
				if (isLock) {
					bottom_lock.setImageDrawable(getResources().getDrawable(
							R.drawable.video_landscape_lock_selector));
				} else {
					bottom_lock.setImageDrawable(getResources().getDrawable(
							R.drawable.video_landscape_unlock_selector));

				}
			}
		}
	}

	public void setPlayImage() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				bottom_play.setImageDrawable(getResources().getDrawable(
						R.drawable.video_stop_selector));
			} else {
				bottom_play.setImageDrawable(getResources().getDrawable(
						R.drawable.video_play_selector));

			}
		}
	}
	/**
	 * Builds a player like surfaceCreated but does not release an old one, so callers use it only
	 * when mediaPlayer is null.
	 */
	public void reSet(){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceHolder);
		surfaceView.setBackgroundColor(getResources()
				.getColor(R.color.black));
	}
	
	/**
	 * Advances with wrap-around: in a list of 3, index 2 moves to 0. On a null entry at index i,
	 * the entry is removed and the index set to i-1, so the recursive call reads index i again,
	 * which now holds the following entry. An empty or null list returns null without moving the
	 * index.
	 */
	private Video getNextVideo() {
		Video video = null;
		if(mVideoList != null && mVideoList.size() > 0){
			mPosition = mPosition + 1;
			if (mPosition > (mVideoList.size() - 1)) {
				mPosition = 0;
			}
			video = getVideo(mPosition);
			if (video == null) {
				mVideoList.remove(mPosition);
				mPosition = mPosition - 1;
				video = getNextVideo();
			}
		}
		return video;
	}
	
	/**
	 * Mirror of getNextVideo: it moves back with wrap-around from 0 to the last index, removing
	 * null entries and retrying.
	 */
	private Video getPreviousVideo() {
		Video video = null;
		if(mVideoList != null && mVideoList.size() > 0){
			mPosition = mPosition - 1;
			if (mPosition < 0) {
				mPosition = mVideoList.size() - 1;
			}
			video = getVideo(mPosition);
			if (video == null) {
				mVideoList.remove(mPosition);
				mPosition = mPosition + 1;
				video = getPreviousVideo();
			}
		}
		return video;
	}

	public void capture() {

		// Makes DCIM/Screenshots under external storage one level at a time, since mkdir creates
		// only the last directory.
		String filepath = Environment.getExternalStorageDirectory().toString();
		File file = new File(filepath + "/DCIM");
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(file.getPath() + "/Screenshots");
		if (!file.exists()) {
			file.mkdir();
		}
		// Locale.US keeps the digits of the timestamped file name in ASCII, whatever the device
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
				Locale.US);

		FileOutputStream out = null;
		String fname = file.getPath().toString() + "/" + sdf.format(new Date())
				+ ".png";
		Bitmap bitmap = null;
		// Returns null when playback has not passed 1 percent; in that case nothing is written.
		bitmap = getVideoFrame(mVideo.getPath(), mediaPlayer);

		if (bitmap != null) {
			System.out.println("bitmap got!");
			try {
				out = new FileOutputStream(fname);
				// For PNG the quality value is ignored, because the format is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				String saveTo = getApplicationContext().getResources().getString(R.string.video_save_to);
				Toast.makeText(context,
						saveTo + fname, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("bitmap is NULL!");
		}
	}

	/**
	 * Handler created on the main thread, so capture() runs there.
	 */
	private Handler captureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			capture();
		}
	};

	/**
	 * Reads the frame with a separate MediaMetadataRetriever on the file path. Only the player
	 * supplies the position. A progress of 0, for example 500 ms of 100000 ms, returns null. The
	 * frame is taken at the nearest sync frame to the current position, converted to microseconds.
	 * A missing duration makes parseLong throw NumberFormatException, which the RuntimeException
	 * handler catches.
	 */
	public static Bitmap getVideoFrame(String uri, MediaPlayer mediaPlayer) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bmp = null;
		try {
			retriever.setDataSource(uri);
			String timeString = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long time = Long.parseLong(timeString) * 1000;
			int progress = (int) (((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer
					.getDuration()) * 100);
			if (progress > 0) {
				bmp = retriever.getFrameAtTime(
						mediaPlayer.getCurrentPosition() * 1000L,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// Release failures are ignored so the frame, if any, is still returned.
				retriever.release();

			} catch (RuntimeException e) {

			}
		}
		return bmp;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * The player is not released here; release happens in surfaceCreated, the error paths and
	 * onDestroy.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public Handler controllerHandler = new Handler();

	public Runnable controllerRunnable = new Runnable() {
		@Override
		public void run() {
			// Keeps decrementing while the controls are hidden, so the count goes negative;
			// showing the controls resets it to 6 first.
			controllerShowTime--;
			if (controllerShowTime <= 0) {
				bottom_layout.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
			}
			controllerHandler.postDelayed(controllerRunnable, 1000);
		}
	};
	
	public void setControllerGone() {
		bottom_layout.setVisibility(View.GONE);
		title_layout.setVisibility(View.GONE);
	}

	public void setControllerShow() {
		bottom_layout.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Locking uses the sensor variant of the current orientation, so a 180-degree turn is still
	 * followed; unlocked follows the sensor fully.
	 */
	public void lock() {
		videoPlayActivity.getWindow().getAttributes();
		if (isLock) {
			if(WindowUtil.isLang(context)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	/**
	 * True if either bar is visible, so a tap hides both when only one is shown.
	 */
	public boolean isControllerShow() {
		return bottom_layout.getVisibility() == View.VISIBLE
				|| title_layout.getVisibility() == View.VISIBLE;
	}

	public static VideoPlayActivity getInstance() {
		return videoPlayActivity == null ? null : videoPlayActivity;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if(mediaPlayer != null){
			// Saves the position so surfaceCreated, through start(), resumes there when the
			// surface comes back.
			MS = mediaPlayer.getCurrentPosition();
		}

		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			setPlayImage();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A second back press within 2000 ms returns to the main activity; otherwise the first
		// press shows the toast and records its time.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {        
			  Toast.makeText(this,getResources().getString(R.string.video_exit), Toast.LENGTH_SHORT).show();
	             mExitTime = System.currentTimeMillis();
		 }
		else{
			Intent intent = new Intent(this, ActivityMain.class);
			startActivity(intent);
			this.finish();
	         super.onBackPressed();
		}
	}
	/**
	 * Starting at 0 makes the first back press always show the toast.
	 */
	private long mExitTime = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both loops are removed so no tick touches views or the player after destruction.
		timeHandler.removeCallbacks(timeRunnable);
		controllerHandler.removeCallbacks(controllerRunnable);
		phoneCallManager = null;
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
