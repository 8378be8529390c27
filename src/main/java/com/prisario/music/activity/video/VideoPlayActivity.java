/*
 * Hosts full-screen video playback for the shared AudioController, drawing frames onto a
 * TextureView that it rebuilds for each new item. It keeps subtitles, overlay panels, a native ad
 * slot and a night cover in step with player events. Those events arrive through the @Subscribe
 * bus handlers and through a PlayerListenerHub listener that is added in initView and removed in
 * onDestroy. The flow runs in a fixed order: initData reads the launch extras, then initView
 * builds the views, then texture availability hands a Surface to the controller and replays
 * onMediaPrepared, which reveals the picture. On leaving, finish either detaches the surface or
 * switches to mirror output, chosen by the launch flag.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.receive.HomeReceiver;
import com.prisario.mediaplayer.model.video.ContinuePlayOverlayView;
import com.prisario.mediaplayer.model.video.VideoThumbOverlayView;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.play.VideoHelpFragment1;
import com.prisario.music.activity.play.VideoPlayerMoreMenu;
import com.prisario.music.model.video.VideoController;
import com.prisario.music.model.video.VideoOverlayView;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import com.squareup.otto.Subscribe;
import app.equalizer.model.Marker;
import app.video.hide.MediaHider;
import app.lyric.loader.LyricLoader;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.BoolStateHolder;
import app.wrap.value.BoolValueHolder;
import app.wrap.value.IndexHolder;
import app.wrap.value.ItemFlagHolder;
import app.wrap.value.MediaSetHolder;
import app.wrap.value.StateHolder;
import app.player.bass.SurfaceOutput;
import subtitle.model.MediaSubtitle;
import subtitle.model.SubtitleDownloadEvent;
import subtitle.model.SubtitleFactory;
import subtitle.model.SubtitleSearchFactory;
import subtitle.load.SubtitleLoader;
import core.media.player.util.ImmersiveHelper;
import app.permission.adapter.FloatWindowPermissionHelper;
import app.permission.adapter.OnPermissionResultListener;
import app.overlay.PlayerPrefs;
import app.overlay.VideoTransformer;
import app.theme.Theme;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Receives sleep-state callbacks as a PlayerStateListener and receives surface lifecycle callbacks
 * for the TextureView that resetTextureView creates.
 */
public class VideoPlayActivity extends BaseActivity implements PlayerListenerHub.PlayerStateListener, TextureView.SurfaceTextureListener {

	/**
	 * Parent into which resetTextureView inserts each new TextureView at index 0, so it stays
	 * beneath the other children. It also receives the window-insets listener.
	 */
	private FrameLayout playerParent;
	/**
	 * Last multi-window state reported to this activity. It is saved and restored with the
	 * instance state so that onPause can detect the switch back out of multi-window mode.
	 */
	private boolean inMultiWindow;
	/**
	 * Set by backgroundPlay so the background-play mode is applied at most once; onResume clears
	 * it again.
	 */
	private boolean backgroundPlayed;
	/**
	 * Set by onMediaPlayComplete before finish runs; when true, finish records history position 0
	 * instead of the current player index.
	 */
	private boolean playCompleted;
	private boolean closeMute, fromFloat;
	private SubtitleView subtitleView;
	private SubtitleDragLayout subtitleDragLayout;
	private LinearLayout nativeAdLayout;
	private NativeAdsContainer videoDetailNativeAdContainer;
	/**
	 * The initial true only survives when there is no intent; initData otherwise reads the extra
	 * with default false. Whenever playback is paused while running, this is set to true so that
	 * onResume starts playback again.
	 */
	private boolean subtitleShown = false, autoPlay = true;
	private HomeReceiver mHomeReceiver;
	private View nightModeCover;
	private TextureView textureView;
	private VideoThumbOverlayView thumbOverlay;
	private ContinuePlayOverlayView continuePlayOverlay;
	/**
	 * displayMode is passed to VideoTransformer.scaleVideo. resetTextureView returns it to 0
	 * unless the aspect-ratio preference is remembered.
	 */
	private int playState, displayMode = 0;
	/**
	 * User zoom factor read by applyDisplayMode. A notify call resets it to 1.
	 */
	private float videoScale = 1;
	private VideoOverlayView videoOverlayView;
	public VideoController overlayController;
	/**
	 * Last position delivered by onSleepStateChanged; it is not updated by regular progress
	 * events.
	 */
	private long playbackPosition;
	/**
	 * Starts at 0, so the first back press always exceeds the two-second window and only shows the
	 * exit toast.
	 */
	private long lastBackPressTime = 0;
	/**
	 * True until the first prepared event after each new item; it decides whether onMediaPrepared
	 * calls onPauseVideo.
	 */
	private boolean firstPrepare = true;
	/**
	 * Set when a result for request 10119 arrives and cleared once the float-window permission is
	 * granted in onRestart.
	 */
	private boolean returnedFromSettings = false;
	/**
	 * When true, finish switches output to mirror mode instead of detaching and pausing.
	 */
	private boolean fromVideoPlayAsAudio;
	public boolean audioOnly = false;
	/**
	 * Used by onMediaItemChanged to tell a genuinely new item, which needs a fresh texture, from a
	 * repeat event for the same path.
	 */
	private MediaItem currentMediaItem = null;

	/**
	 * Launch entry point for normal playback; closeMute and fromFloat are always sent as false.
	 */
	public static void startVideoPlay(Context context, boolean autoPlay, boolean fromVideoPlayAsAudio) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("KEY_AUTO_PLAY", autoPlay);
		intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", fromVideoPlayAsAudio);
		intent.putExtra("KEY_CLOSE_MUTE", false);
		intent.putExtra("KEY_FROM_FLOAT", false);
		// Starting an activity from a non-Activity context, such as a service or the application,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Same intent as startVideoPlay, but it marks the launch as coming from the floating player
	 * and forwards closeMute, which onResume uses to unmute.
	 */
	public static void startVideoPlayFromFloat(Context context, boolean autoPlay, boolean fromVideoPlayAsAudio, boolean closeMute) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("KEY_AUTO_PLAY", autoPlay);
		intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", fromVideoPlayAsAudio);
		intent.putExtra("KEY_CLOSE_MUTE", closeMute);
		intent.putExtra("KEY_FROM_FLOAT", true);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected boolean isTitleBarEnabled() {
		return false;
	}

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS through HomeReceiver. onDestroy unregisters the
	 * receiver.
	 */
	private void registerHomeReceiver() {
		mHomeReceiver = new HomeReceiver();
		IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeReceiver, mHomeFilter);
	}

	private void unregisterHomeReceiver() {
		// Guards against unregistering before registerHomeReceiver has run; unregistering a
		// receiver that was never registered throws.
		if (mHomeReceiver != null) {
			unregisterReceiver(mHomeReceiver);
		}
	}

	/**
	 * Puts a controller fragment in the controller container, tagged with its simple class name.
	 * commitAllowingStateLoss avoids an exception when this is called after the state has been
	 * saved.
	 */
	@Override
	public void replaceFragment(BaseFragment controllerFragment, boolean hasBack) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.video_play_controller_container, controllerFragment, controllerFragment.getClass().getSimpleName());
		if (hasBack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Removes whatever fragment currently occupies the controller container; it does nothing when
	 * the container is empty.
	 */
	public void removeControllerFragment() {
		BaseFragment mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		if (mainFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(mainFragment);
			ft.commitAllowingStateLoss();
		}
	}

	public void stopOverlayTimer() {
		overlayController.openLockPanel();
	}

	public FrameLayout findContinueView() {
		return (FrameLayout) findViewById(R.id.continue_view);
	}

	public boolean isAudioOnly() {
		return audioOnly;
	}

	@Override
	public void onThemeChanged(Theme themeModel) {
		super.onThemeChanged(themeModel);
	}

	/**
	 * Returns null both when no fragment is present and when the lookup or cast fails, for example
	 * if the fragment there is not a BaseFragment; a failure is logged.
	 */
	public BaseFragment getControllerFragment() {
		BaseFragment mainFragment = null;
		try {
			mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
		} catch (Exception e) {
			Logger.error("MainActivity", e);
		}
		return mainFragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_play;
	}

	public boolean isNightCoverVisible() {
		return nightModeCover.getVisibility() == View.VISIBLE;
	}

	/**
	 * Panels over the video are added here, above the picture and the controls.
	 */
	public FrameLayout getOverlayContainer() {
		return (FrameLayout) findViewById(R.id.video_overlay_container);
	}

	/**
	 * The orientation setting 1 keeps the player in portrait.
	 */
	public boolean isForcePortraitLayout() {
		return PlayerPrefs.getInstance().getScreenOrientation() == 1;
	}

	public FrameLayout findThumbView() {
		return (FrameLayout) findViewById(R.id.thumb_view);
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public int getPlayState() {
		return playState;
	}

	public TextureView getTextureView() {
		return textureView;
	}

	public long getPlaybackPosition() {
		return playbackPosition;
	}

	/**
	 * Caches the reported position and state for getPlaybackPosition and getPlayState. For state 2
	 * the overlay info is hidden first; the progress is refreshed for every state.
	 */
	@Override
	public void onSleepStateChanged(int state, long position) {
		playbackPosition = position;
		playState = state;
		if (state == 2) {
			overlayController.hideOverlayInfo();
		}
		overlayController.showProgress();
	}

	public VideoThumbOverlayView getThumbOverlay() {
		return thumbOverlay;
	}

	public float getVideoScale() {
		return videoScale;
	}

	public boolean isFromFloat() {
		return fromFloat;
	}

	public boolean isSubtitleShown() {
		return subtitleShown;
	}

	/**
	 * Runs before initView. It keeps the screen on, colours the system bars and enters immersive
	 * mode. When the current player type is not 1, it switches the controller to a surface output
	 * with no Surface yet; the real Surface is supplied later in onSurfaceTextureAvailable.
	 */
	@Override
	protected boolean initData(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		VideoTransformer.setSystemBarsColor(this, 1291845632);
		ImmersiveHelper.setImmersive(this, true);
		if (getIntent() != null) {
			if (AudioController.getInstance().getPlaybackStatus().getPlayerType() != 1) {
				AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurface(null));
			}
			// All four extras default to false, so a launch without KEY_AUTO_PLAY does not start
			// playback in onResume.
			autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
			fromVideoPlayAsAudio = getIntent().getBooleanExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", false);
			closeMute = getIntent().getBooleanExtra("KEY_CLOSE_MUTE", false);
			fromFloat = getIntent().getBooleanExtra("KEY_FROM_FLOAT", false);
		}
		return super.initData(savedInstanceState);
	}

	/**
	 * Order matters here. The overlays must be found before applyWindowInsets, which does nothing
	 * while either is null. playerParent must exist before resetTextureView adds the texture to
	 * it. subtitleView must be bound before the direct calls to onMediaPlayStateChanged and
	 * onSubtitleSettingChanged.
	 */
	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		VideoTransformer.setFullScreen(this, true);
		VideoTransformer.updateOrientation(this);
		playerParent = findViewById(R.id.player_parent);
		subtitleDragLayout = findViewById(R.id.player_subtitle_drag_layout);
		subtitleView = findViewById(R.id.player_subtitle_view);

		videoOverlayView = findViewById(R.id.video_overlay_view);
		overlayController = new VideoController(this, videoOverlayView,
				findViewById(R.id.video_display_view),
				findViewById(R.id.video_ab_view),
				findViewById(R.id.surface_overlay_view));
		overlayController.showPanels();
		thumbOverlay = findViewById(R.id.thumb_view);
		thumbOverlay.show();
		// The controller reports to the thumbnail overlay through this callback and drives the
		// continue-play panel set just below.
		overlayController.setCallback(thumbOverlay.getThumbnailOverlay());

		continuePlayOverlay = findViewById(R.id.continue_view);
		continuePlayOverlay.show();
		overlayController.setDialogPanel(continuePlayOverlay.getContinuePlayOverlay());

		applyWindowInsets();
		if (PlayerPrefs.getInstance().isSaveBrightness()) {
			overlayController.setScreenBrightness(this, PlayerPrefs.getInstance().getBrightness());
		}

		nativeAdLayout = findViewById(R.id.player_native_ad_container_parent);
		videoDetailNativeAdContainer = findViewById(R.id.player_native_ad_container);
		VideoTransformer.sizeAdContainer(this, videoDetailNativeAdContainer);

		findViewById(R.id.image_close_native_ad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideNativeAd();
			}
		});

		nightModeCover = contentView.findViewById(R.id.night_mode_cover_view);
		nightModeCover.setVisibility(View.GONE);

		resetTextureView();

		// Syncs the subtitle playing flag and the ad visibility with the player's current state,
		// without waiting for a bus event.
		onMediaPlayStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
		currentMediaItem = AudioController.getInstance().getCurrentItem();

		// The help controller is shown only on the first video launch; the preference is marked
		// done beforehand, so it does not appear again.
		if (PlayerPrefs.getInstance().isFirstTimeVideo()) {
			PlayerPrefs.getInstance().setFirstTimeVideoDone();
			showDefaultController();
		}

		PlayerListenerHub.getInstance().addListener(this);
		// Unless subtitle styling is remembered, every subtitle preference is reset to these
		// defaults on each launch, before onSubtitleSettingChanged reads them back.
		if (!PlayerPrefs.getInstance().isRememberSubtitle()) {
			PlayerPrefs.getInstance().setSubtitleColor(Color.WHITE);
			PlayerPrefs.getInstance().setSubtitleSize(16);
			PlayerPrefs.getInstance().setSubtitleAlignment(Gravity.CENTER_HORIZONTAL);
			PlayerPrefs.getInstance().setSubtitleAlpha(1.0F);
			PlayerPrefs.getInstance().setSubtitleBackgroundColor(Color.TRANSPARENT);
			PlayerPrefs.getInstance().setSubtitleBackgroundAlpha(1.0F);
			PlayerPrefs.getInstance().setSubtitleBorderColor(Color.TRANSPARENT);
			PlayerPrefs.getInstance().setSubtitleBorderSize(20);
			PlayerPrefs.getInstance().setSubtitleShadowEnable(false);
		}
		// Calls the bus handler directly with a fresh event so the current subtitle preferences
		// are applied at startup.
		onSubtitleSettingChanged(SubtitleSearchFactory.create());
		if (subtitleDragLayout != null && subtitleView != null) {
			subtitleDragLayout.setMediaItem(currentMediaItem);
			SubtitleLoader.loadIntoView(currentMediaItem, subtitleView);
		}
		registerHomeReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10119 is the same request code passed to the float-window permission dialog and check in
		// this class.
		if (requestCode == 10119) {
			returnedFromSettings = true;
		}
	}

	@Override
	public void onBackPressed() {
		// The order is fixed. Fragment back-stack entries pop first, then an open overlay panel is
		// dismissed, and only after that does the double-press exit check run.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			return;
		}

		if (overlayController.dismissPanel()) return;

		// A second press within two seconds leaves the player
		if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
			this.lastBackPressTime = System.currentTimeMillis();
			ToastUtil.show(this, R.string.video_exit);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			overlayController.onConfigurationChanged(newConfig);
			thumbOverlay.onConfigurationChanged(newConfig);
			continuePlayOverlay.onConfigurationChanged(newConfig);
		} else {
			overlayController.onConfigurationChanged(newConfig);
			thumbOverlay.onConfigurationChanged(newConfig);
			continuePlayOverlay.onConfigurationChanged(newConfig);
		}
		// Re-applies the current mode with notify false, so the user's zoom survives the rotation,
		// and with fromConfigChanged true for VideoTransformer.
		applyDisplayMode(displayMode, false, false, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the overlays and drops this activity's PlayerListenerHub listener and home
		// receiver, so neither keeps calling into a destroyed activity.
		overlayController.hidePanels();
		thumbOverlay.hide();
		continuePlayOverlay.hide();
		PlayerListenerHub.getInstance().removeListener(this);
		unregisterHomeReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (getControllerFragment() != null && getControllerFragment() instanceof VideoPlayerMoreMenu) {
				((VideoPlayerMoreMenu) getControllerFragment()).adjustVolume(true);
			} else {
				overlayController.applySeekStep(true);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (getControllerFragment() != null && getControllerFragment() instanceof VideoPlayerMoreMenu) {
				((VideoPlayerMoreMenu) getControllerFragment()).adjustVolume(false);
			} else {
				overlayController.applySeekStep(false);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe
	public void onMediaDisplayChanged(MediaSetHolder modeHolder) {
		// Any media set whose player type is not 1 closes this screen.
		if (modeHolder.getSet().getPlayerType() != 1) {
			finish();
		}
	}

	@Subscribe
	public void onMediaItemChanged(MediaItemWrapper modeHolder) {
		// currentMediaItem is set in initView from the controller; if nothing was loaded there it
		// is the controller's placeholder item, which has no path.
		if (currentMediaItem == null || currentMediaItem.getPath() == null || !currentMediaItem.getPath().equals(modeHolder.getItem().getPath())) {
			// Only a different path rebuilds the texture, hides the AB overlay and resets
			// firstPrepare and subtitleShown. A repeat event for the same path just refreshes the
			// item and reloads subtitles.
			resetTextureView();
			setOverlayEnabled(false);
			firstPrepare = true;
			subtitleShown = false;
		}
		currentMediaItem = modeHolder.getItem();
		if (subtitleDragLayout != null && subtitleView != null) {
			subtitleDragLayout.setMediaItem(modeHolder.getItem());
			SubtitleLoader.loadIntoView(modeHolder.getItem(), subtitleView);
		}
	}

	@Subscribe
	public void onMediaPlayComplete(BoolValueHolder isLast) {
		// Records whether the finished item was the last one, so finish can store history position
		// 0; this event always closes the screen.
		playCompleted = isLast.getValue();
		finish();
	}

	@Subscribe
	public void onMediaPlayStateChanged(StateHolder modeHolder) {
		subtitleView.setPlaying(modeHolder.getFlag());
		// Starting playback hides the native ad; pausing leaves the ad as it is.
		if (modeHolder.getFlag()) {
			hideNativeAd();
		}
	}

	/**
	 * Acts only when the flag is false; onSurfaceTextureAvailable passes isPreparing() as this
	 * flag. On the first prepare of an item whose getDateModified exceeds 1000, the controller
	 * pauses the video.
	 */
	@Subscribe
	public void onMediaPrepared(ItemFlagHolder modeHolder) {
		if (!modeHolder.isFlag()) {
			if (modeHolder.getItem().getDateModified() > 1000 && firstPrepare) {
				overlayController.onPauseVideo();
			}
			// notify true resets videoScale to 1 for the new item. Setting alpha to 1 then reveals
			// the texture that resetTextureView had made transparent.
			applyDisplayMode(displayMode, true, false, false);
			textureView.setAlpha(1);
			firstPrepare = false;
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		inMultiWindow = isInMultiWindowMode;
	}

	@Subscribe
	public void onMusicProgressChanged(IndexHolder positionWrapper) {
		// Subtitles follow every progress event. The overlay's remaining-time display is refreshed
		// only while the sleep timer is on.
		subtitleView.setCurrentTime(positionWrapper.getIndex());
		if (AudioController.getInstance().isSleepTimerOn()) {
			updateOverlayProgress();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isInMultiWindowMode exists from API 24. This condition catches the moment the window has
		// left multi-window mode since the last reported change: it pauses playback and remembers,
		// through autoPlay, whether to resume later.
		if (Build.VERSION.SDK_INT >= 24 && inMultiWindow && !isInMultiWindowMode()) {
			inMultiWindow = false;
			if (AudioController.getInstance().isPlaying()) {
				autoPlay = true;
			}
			AudioController.getInstance().pausePlayback();
			setAudioOnly(false);
		}
	}

	@Subscribe
	public void onPlayStateChange(BoolStateHolder holder) {
		if (holder.getState()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// Screen-on is kept while playing. When playback stops it is cleared only if the
			// follow-sleep preference is off.
			if (!PlayerPrefs.getInstance().isFollowSleep()) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!isFinishing()) {
			// On return to the activity, the float-window permission is re-checked with request
			// 10119. If it is granted, the floating player is shown and the pending-settings flag
			// is cleared.
			FloatWindowPermissionHelper.checkPermissionOnResume(this, 10119, new OnPermissionResultListener() {
				@Override
				public void onResult(boolean granted) {
					if (granted) {
						AudioController.getInstance().setFloatingVisible(true);
						returnedFromSettings = false;
					}
				}
			});
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// Rebuilds the play queue from the saved list and cursor. A missing or unreadable
			// entry throws and is only logged, leaving the queue untouched.
			ArrayList<MediaItem> list = savedInstanceState.getParcelableArrayList("list");
			int index = savedInstanceState.getInt("position");
			AudioController.getInstance().playQueue(list, index, 8);
			inMultiWindow = savedInstanceState.getBoolean("isInMultiWindowMode");
		} catch (Exception e) {
			Logger.debug(e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Full screen is restored only while the overlay panel is not showing.
		if (videoOverlayView != null && !videoOverlayView.isShowing()) {
			VideoTransformer.setFullScreen(this, true);
		}
		// Clearing this lets the next background event apply the background-play mode again.
		backgroundPlayed = false;
		if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 1) {
			// autoPlay is consumed once, so later resumes do not restart playback unless a pause
			// has set it again.
			if (autoPlay) {
				autoPlay = false;
				AudioController.getInstance().startPlayback();
			}
			if (closeMute) {
				AudioController.getInstance().setMuted(false, false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// The "position" key holds the queue cursor, and onRestoreInstanceState reads it back as the index passed to playQueue.
			outState.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) AudioController.getInstance().getQueueItems(false));
			outState.putInt("position", AudioController.getInstance().getQueuePosition());
			outState.putBoolean("isInMultiWindowMode", inMultiWindow);
		} catch (Exception e) {
			Logger.debug(e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pause once no activity of the app is in the foreground anymore
		if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 1 && ApplicationHolder.getInstance().getStartedCount() == 0) {
			if (AudioController.getInstance().isPlaying()) {
				// Remembers that playback was running so the next onResume restarts it.
				autoPlay = true;
			}
			AudioController.getInstance().pausePlayback();
			setAudioOnly(false);
		}
	}

	@Subscribe
	public void onSubtitleDownloadResult(SubtitleDownloadEvent subtitleDownloadEvent) {
		String path = subtitleDownloadEvent.getPath();
		// A null path means the download failed. The file name in the toast comes from the request
		// info in both cases.
		ToastUtil.show(this, path != null ?
				getString(R.string.subtitle_download_succeed, subtitleDownloadEvent.getInfo().getFileName()) :
				getString(R.string.subtitle_download_failed, subtitleDownloadEvent.getInfo().getFileName()));
		// The path, which is null on failure, is passed on to LyricLoader.setItemTitle for the
		// requested item.
		LyricLoader.setItemTitle(subtitleDownloadEvent.getRequest().getMediaItem(), path);
	}

	@Subscribe
	public void onSubtitleLoadResult(MediaSubtitle mediaSubtitle) {
		// The view receives the track even when the item or track is null.
		subtitleView.updateSubtitleTrack(mediaSubtitle.getItem(), mediaSubtitle.getTrack());
		// Only for a valid item with a track is the lyric path stored on the item and the
		// hidden-item record updated, and that update runs on the TaskExecutor rather than the UI
		// thread.
		if (mediaSubtitle.getItem() != null && mediaSubtitle.getItem().isValid() && mediaSubtitle.getTrack() != null) {
			MediaItem item = mediaSubtitle.getItem();
			item.setLyricPath(mediaSubtitle.getTrack().getPath());
			TaskExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					MediaHider.updateHiddenItem(1, item);
				}
			});
		}
		// Dragging is allowed only while subtitles are enabled and a track has actually loaded.
		subtitleDragLayout.setEnabled(PlayerPrefs.getInstance().isSubtitleEnable() && mediaSubtitle.getTrack() != null);
	}

	@Subscribe
	public void onSubtitleOffset(SubtitleFactory subtitleOffsetChanged) {
		// Re-seeks the subtitle view to the current player index, so an offset change shows at
		// once instead of on the next progress tick.
		subtitleView.setCurrentTime(AudioController.getInstance().getPlayerIndex());
	}

	/**
	 * Re-reads every subtitle preference and applies it to the view and the drag layout. initView
	 * also calls this once directly.
	 */
	@Subscribe
	public void onSubtitleSettingChanged(SubtitleSearchFactory subtitleSetting) {
		subtitleView.setTextColorWithAlpha(PlayerPrefs.getInstance().getSubtitleColor(), PlayerPrefs.getInstance().getSubtitleAlpha());
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PlayerPrefs.getInstance().getSubtitleSize());
		subtitleDragLayout.setAlignment(PlayerPrefs.getInstance().getSubtitleAlignment());
		subtitleView.setVisibility(PlayerPrefs.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
		subtitleView.setShadowStyle(PlayerPrefs.getInstance().getSubtitleBackgroundColor(),
				PlayerPrefs.getInstance().getSubtitleBackgroundAlpha());
		subtitleView.setOutline(PlayerPrefs.getInstance().getSubtitleBorderColor(),
				PlayerPrefs.getInstance().getSubtitleBorderSize());
		subtitleView.applyShadow(PlayerPrefs.getInstance().isSubtitleShadowEnable(), PlayerPrefs.getInstance().getSubtitleShadowSize());
		subtitleDragLayout.setEnabled(PlayerPrefs.getInstance().isSubtitleEnable());
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Wraps the new SurfaceTexture in a Surface for the controller. It then replays
		// onMediaPrepared with the current preparing flag, so a player that is already prepared
		// gets its display mode applied and its texture revealed without a fresh prepared event.
		if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 1) {
			Surface surface = new Surface(surfaceTexture);
			AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurface(surface));
			onMediaPrepared(ItemFlagHolder.of(AudioController.getInstance().getCurrentItem(), AudioController.getInstance().isPreparing()));
		} else {
			finish();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release its SurfaceTexture itself once the view is
		// destroyed.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Does nothing until both overlays are bound. From API 20, each insets pass sets the overlays'
	 * top and bottom margins to the system window insets. Older versions use a fixed 32 dp top
	 * margin and fitsSystemWindows.
	 */
	public void applyWindowInsets() {
		if (continuePlayOverlay != null && thumbOverlay != null) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			playerParent.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) thumbOverlay.getLayoutParams();
					lps.topMargin = insets.getSystemWindowInsetTop();
					lps.bottomMargin = insets.getSystemWindowInsetBottom();
					thumbOverlay.setLayoutParams(lps);
					// Both overlays end up with the same LayoutParams object, so they share these
					// margins.
					continuePlayOverlay.setLayoutParams(lps);
					return insets;
				}
			});
		} else {
			FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) thumbOverlay.getLayoutParams();
			lps.bottomMargin = DensityUtils.dp2px(this, 0);
			lps.topMargin = DensityUtils.dp2px(this, 32);
			thumbOverlay.setLayoutParams(lps);
			continuePlayOverlay.setLayoutParams(lps);
			thumbOverlay.setFitsSystemWindows(true);
			continuePlayOverlay.setFitsSystemWindows(true);
		}
	}

	public void setOverlayEnabled(boolean enable) {
		overlayController.setAbVisible(enable);
	}

	public void setAudioOnly(boolean audioOnly) {
		this.audioOnly = audioOnly;
	}

	public void setFromFloat(boolean fromFloat) {
		this.fromFloat = fromFloat;
	}

	public void setSubtitleDragEnabled(final boolean enable) {
		subtitleDragLayout.setEnabled(!enable);
	}

	public void setSubtitleShown(final boolean enable) {
		this.subtitleShown = enable;
	}

	/**
	 * Only acts while the ad row is visible. hideAd is posted to the container's message queue, so
	 * it runs after the visibility change has been processed.
	 */
	public void hideNativeAd() {
		if (nativeAdLayout.getVisibility() == View.VISIBLE) {
			nativeAdLayout.setVisibility(View.GONE);
			videoDetailNativeAdContainer.post(new Runnable() {
				@Override
				public void run() {
					videoDetailNativeAdContainer.hideAd();
				}
			});
		}
	}

	/**
	 * showAd is posted to the container's queue. The ad row becomes visible only if the container
	 * then has at least one child, so an empty ad never leaves a blank strip.
	 */
	public void showNativeAd() {
		videoDetailNativeAdContainer.post(new Runnable() {
			@Override
			public void run() {
				videoDetailNativeAdContainer.showAd();
				if (videoDetailNativeAdContainer.getChildCount() > 0) {
					nativeAdLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void toggleNightCover() {
		if (nightModeCover.getVisibility() == View.VISIBLE) {
			nightModeCover.setVisibility(View.GONE);
		} else {
			nightModeCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With notify true the stored zoom is reset to 1 first. For example, a scale of 1.5 becomes 1
	 * before scaleVideo reads it through getVideoScale. panel is passed on to the controller's
	 * overlay positioning.
	 */
	public void applyDisplayMode(int newMode, boolean notify, boolean panel, boolean fromConfigChanged) {
		if (notify) {
			videoScale = 1;
		}
		displayMode = newMode;
		VideoTransformer.scaleVideo(
				this,
				textureView,
				nightModeCover,
				newMode,
				getVideoScale(),
				subtitleShown,
				fromConfigChanged
		);
		overlayController.setOverlayPosition(displayMode, panel);
	}

	public void setVideoSize(int w, int h) {
		VideoTransformer.translateVideo(this, textureView, w, h);
	}

	/**
	 * Applies the given scale with the current mode without storing it. A later applyDisplayMode
	 * with notify false uses the stored videoScale, which only setVideoScale changes.
	 */
	public void setVideoScaleAndApply(float scale) {
		VideoTransformer.scaleVideo(
				this,
				textureView,
				nightModeCover,
				displayMode,
				scale,
				subtitleShown,
				false
		);
	}

	public void setVideoScale(float scale) {
		videoScale = scale;
	}

	@Override
	public void finish() {
		// Runs only for player type 1. Normally it detaches the surface, pauses, records the
		// history position (0 when the last item completed, otherwise the current player index),
		// cancels the sleep timer and unmutes when the equalizer is active.
		if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 1) {
			if (!fromVideoPlayAsAudio) {
				AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
				AudioController.getInstance().pausePlayback();
				AudioController.getInstance().updatePlayHistory(playCompleted ? 0 : AudioController.getInstance().getPlayerIndex());
				AudioController.getInstance().cancelSleepTimer();
				if (AudioController.getInstance().isEqualizerActive()) {
					AudioController.getInstance().setMuted(false, true);
				}
			} else {
				// When launched as audio-from-video, the output switches to mirror mode and none
				// of the pause and history steps run.
				AudioController.getInstance().applyPlayingState(SurfaceOutput.createMirror());
			}
		}
		super.finish();
	}

	public void clearVideoTransform() {
		VideoTransformer.applyVideoTransform(this, textureView);
	}

	public void refreshOverlay() {
		overlayController.openFastPanel();
	}

	public void updateOverlayProgress() {
		videoOverlayView.showTimingRemaining();
	}

	private void resetTextureView() {
		// The old view's listener is cleared before removal, so it cannot hand a stale surface to
		// the controller.
		if (textureView != null && textureView.getParent() != null) {
			textureView.setSurfaceTextureListener(null);
			((ViewGroup) textureView.getParent()).removeView(textureView);
		}
		// The new view is 200 dp tall and centred, inserted at index 0 beneath the other children,
		// and kept transparent until onMediaPrepared reveals it. Registering this activity as its
		// listener leads to onSurfaceTextureAvailable once the view gets a surface.
		textureView = new TextureView(this);
		FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 200));
		textureParams.gravity = Gravity.CENTER;
		textureView.setLayoutParams(textureParams);
		playerParent.addView(textureView, 0);
		if (!PlayerPrefs.getInstance().isRememberAspectRatio()) {
			displayMode = 0;
		}
		textureView.setSurfaceTextureListener(this);
		textureView.setAlpha(0);
	}

	public void showDefaultController() {
		// Shown without a back-stack entry, so a back press does not pop it before the exit
		// handling.
		replaceFragment(VideoHelpFragment1.newInstance(), false);
	}

	public void showController(BaseFragment videoPlayerMoreMenu) {
		// Same replacement as replaceFragment without adding to the back stack.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.video_play_controller_container, videoPlayerMoreMenu, videoPlayerMoreMenu.getClass().getSimpleName());
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Subscribe
	public void backgroundPlay(Marker flag) {
		// Only the first event after each onResume applies the background-play mode; later events
		// are ignored until the activity resumes again.
		if (backgroundPlayed) {
			return;
		}
		backgroundPlayed = true;
		applyBackgroundPlayMode();
	}

	// Applies the background-play mode chosen in the player settings
	private void applyBackgroundPlayMode() {
		switch (PlayerPrefs.getInstance().getBackgroundPlay()) {
			// Mode 0 pauses playback and remembers, through autoPlay, whether to resume it on
			// return.
			case 0: {
				if (AudioController.getInstance().isPlaying()) {
					autoPlay = true;
				}
				AudioController.getInstance().pausePlayback();
				setAudioOnly(false);
				break;
			}
			case 1: {
				// Mode 1 shows the floating player when the overlay permission is held. Otherwise
				// it opens the permission dialog with request 10119, whose result comes back
				// through onActivityResult and the check in onRestart.
				if (FloatWindowPermissionHelper.hasFloatWindowPermission(this)) {
					AudioController.getInstance().setFloatingVisible(false);
				} else {
					FloatWindowPermissionHelper.showPermissionDialog(this, getString(R.string.float_window_permission_message), 10119);
				}
				break;
			}
			case 2: {
				// Mode 2 switches output to mirror mode. pausePlayback is called only when the
				// player is not already playing.
				AudioController.getInstance().applyPlayingState(SurfaceOutput.createMirror());
				if (!AudioController.getInstance().isPlaying()) {
					AudioController.getInstance().pausePlayback();
				}
			}
		}
	}
}
