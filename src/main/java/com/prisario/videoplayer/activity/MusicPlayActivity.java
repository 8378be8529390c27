/*
 * Shows the current track's title, seek bar, elapsed and total time, favourite state and play
 * state, and sends every control tap to MusicPlayService as an action instead of driving the
 * player itself. The display is filled from mApp.mMusicPlayer and the shared MusicQueue at
 * start-up, then kept current by the overridden onMusic* callbacks. A ViewFlipper turns between a
 * pager fragment and a play-list fragment with a 3D rotation, and isShowList switches the title
 * between track name and queue position. A VisualizerHandler is bound to the player's audio
 * session, and it is switched off and released in onDestroy.
 */
package com.prisario.videoplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.dialog.DialogClearQueue;
import com.prisario.videoplayer.activity.dialog.DialogNewPlayList;
import com.prisario.videoplayer.activity.fragment.FragmentMusicPlayList;
import com.prisario.videoplayer.activity.fragment.FragmentMusicPlayPager;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.mode.equalizer.VisualizerHandler;
import com.prisario.videoplayer.mode.equalizer.VisualizerView;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.mode.music.MusicQueue;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.AdvUtil;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.util.Rotate3dAnimation;
import com.lb.library.TimeUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicPlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private ImageView mPlayPause, mClearView, mPlayListNew, mFavourite, mSwitchView, mMode;
	/**
	 * isTouched is true while the user drags the seek bar, so progress callbacks leave the thumb
	 * alone. isShowList is true while the play-list side of the flipper is shown.
	 */
	private boolean isTouched, isShowList;
	private TextView mTitle, mCurrTime, mTotalTime;
	private SeekBar mSeekBar;
	private VisualizerView mVisualizerView;
	private VisualizerHandler mVisualizerHandler;
	private MusicQueue mMusicQueue;
	private ViewFlipper mSwitcher;
	/**
	 * Last track passed to onMusicChanged. onClick reads its path for the clear, new-list and
	 * favourite actions.
	 */
	private Music music;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicplay);
		mMusicQueue = getMusicQueue();
		initView(savedInstanceState);

		// An advertisement is shown only when both the random check and the readiness check pass.
		if (AdvUtil.isShowAdvertisementForRandom() && AdvUtil.isAdvertisementReady()) {
			AdvUtil.showAdvertisement(this);
		}
	}

	private void initView(Bundle savedInstanceState) {
		mTitle = (TextView) findViewById(R.id.play_title);
		mClearView = (ImageView) findViewById(R.id.play_clean);
		mPlayListNew = (ImageView) findViewById(R.id.play_newlist);
		mSwitchView = (ImageView) findViewById(R.id.play_switch);
		findViewById(R.id.play_back).setOnClickListener(this);
		mSwitchView.setOnClickListener(this);
		mPlayListNew.setOnClickListener(this);
		mClearView.setOnClickListener(this);

		mSwitcher = (ViewFlipper) findViewById(R.id.play_viewFlipper);

		mVisualizerView = (VisualizerView) findViewById(R.id.play_visualizer);

		mSeekBar = (SeekBar) findViewById(R.id.music_play_progress);
		mCurrTime = (TextView) findViewById(R.id.music_play_curr_time);
		mTotalTime = (TextView) findViewById(R.id.music_play_total_time);
		mFavourite = (ImageView) findViewById(R.id.music_play_favourite);
		mPlayPause = (ImageView) findViewById(R.id.control_play_pause);
		mMode = (ImageView) findViewById(R.id.music_play_mode);
		// The visualizer reads the audio session of the shared music player.
		mVisualizerHandler = new VisualizerHandler(mApp.mMusicPlayer.getAudioSessionId());
		mVisualizerView.setVisualizerHandler(mVisualizerHandler);
		findViewById(R.id.control_previous).setOnClickListener(this);
		findViewById(R.id.control_next).setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mFavourite.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mMode.setOnClickListener(this);

		// Fills the views from the player's current state right away rather than waiting for the
		// first callback.
		onMusicChanged(mMusicQueue.getCurrentMusic());
		onMusicStateChanged(mApp.mMusicPlayer.isPlaying());
		onMusicProgressChanged(mApp.mMusicPlayer.getCurrentProgress());
		mMode.setImageResource(mMusicQueue.getMusicMode().getCurrentModeWhiteIcon());
		// On re-creation the fragment manager restores both fragments, so they are added only on a
		// fresh start to avoid duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.play_pager_container, new FragmentMusicPlayPager(), "FragmentMusicPlayPager")
					.commit();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.play_list_container, new FragmentMusicPlayList()).commit();
		}
	}

	/**
	 * In list mode the position is shown 1-based: at queue index 2 of 10 tracks the title is
	 * "<playing>(3/10)". Otherwise the title is "title-artist" of the current track.
	 */
	private void showTitle() {
		if (isShowList) {
			mTitle.setText(getString(R.string.playing) + "(" + (mMusicQueue.getCurrentPosition() + 1) + "/"
					+ mMusicQueue.getQueueLength() + ")");
		} else {
			Music music = mMusicQueue.getCurrentMusic();
			mTitle.setText(music.getTitle() + "-" + music.getArtist());
		}
	}

	@Override
	public void onMusicChanged(Music music) {
		this.music = music;
		showTitle();
		// The seek bar's range is the track duration, so progress values and the seek position
		// share the same unit.
		mSeekBar.setMax(music.getDuration());
		mTotalTime.setText(TimeUtil.formatDuration(music.getDuration()));
		// The favourite icon's selected state reflects the database, not the tapped state.
		mFavourite.setSelected(MusicDBManager.getInstance().isFavourite(music.getId()));
	}

	@Override
	public void onMusicStateChanged(boolean isPlaying) {
		// The visualizer runs only while music is playing.
		mVisualizerHandler.setValid(isPlaying);
		mPlayPause.setSelected(isPlaying);
	}

	@Override
	public void onMusicProgressChanged(int progress) {
		// While the thumb is held, incoming progress would pull it away from the user's finger, so
		// only the time label is updated.
		if (!isTouched) {
			mSeekBar.setProgress(progress);
		}
		mCurrTime.setText(TimeUtil.formatDuration(progress));
	}

	@Override
	public void onMusicListChanged() {
		showTitle();
		// When the queue is emptied, the seek bar and both time labels are reset to zero.
		if (getMusicQueue().getQueueLength() == 0) {
			mSeekBar.setProgress(0);
			mCurrTime.setText(TimeUtil.formatDuration(0L));
			mTotalTime.setText(TimeUtil.formatDuration(0L));
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. The setProgress calls made in onMusicProgressChanged also fire
		// this callback, and without this check they would echo back as seeks.
		if (fromUser) {
			MusicPlayService.doMusicAction(this, "music_action_seek", progress);
		}
	}

	public void onModeChanged() {
		mMode.setImageResource(mMusicQueue.getMusicMode().getCurrentModeWhiteIcon());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		isTouched = true;
	}

	/**
	 * Progress updates were skipped during the drag, so the view is synced again at once with the
	 * player's real position.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTouched = false;
		onMusicProgressChanged(mApp.mMusicPlayer.getCurrentProgress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_back:
			startActivity(new Intent(this, ActivityMain.class));
			finish();
			break;
		case R.id.play_clean:
			// Clearing the queue is skipped when the current track has no path.
			if (music.getPath() == null || "".equals(music.getPath())) {
				return;
			}
			new DialogClearQueue(this).showDialog();
			break;
		case R.id.play_newlist:
			// A result of -1 from FileUtils.isHidePath blocks creating a play list and shows an
			// error toast instead.
			if (FileUtils.isHidePath(music.getPath()) == -1) {
				MyToast.showToast(this, getString(R.string.new_list_error));
				return;
			}
			new DialogNewPlayList(this, null, null, getMusicQueue().getCurrentList()).showDialog();
			break;
		case R.id.play_switch:
			showPlayList();
			break;
		case R.id.music_play_favourite:
			if (FileUtils.isHidePath(music.getPath()) == -1) {
				MyToast.showToast(this, getString(R.string.add_favourite_error));
				return;
			}
			// Toggles the favourite through the service, then announces a list change so that
			// listening screens refresh.
			MusicPlayService.doMusicAction(this, "opraton_action_change_favourite", music);
			MusicPlayService.notifyMusicListChanged(this);
			break;
		case R.id.control_previous:
			MusicPlayService.doMusicAction(this, "music_action_previous");
			break;
		case R.id.control_play_pause:
			MusicPlayService.doMusicAction(this, "music_action_play_pause");
			break;
		case R.id.control_next:
			MusicPlayService.doMusicAction(this, "music_action_next");
			break;
		case R.id.music_play_mode:
			// The mode icon is not changed here. It is updated when onModeChanged is called.
			MusicPlayService.doServiceOpration(this, "opraton_action_change_mode", 0);
			break;
		}
	}

	/**
	 * The pivot is the flipper's centre and the depth is a tenth of its width: a 1080-pixel-wide
	 * flipper turns around (540, height/2) at depth 108. The rotation direction depends on which
	 * side is showing.
	 */
	private void showPlayList() {
		float centerX = mSwitcher.getWidth() / 2.0f;
		float centerY = mSwitcher.getHeight() / 2.0f;
		int depthz = mSwitcher.getWidth() / 10;
		if (mSwitcher.getCurrentView().getId() == R.id.play_list_container) {
			Animation inAnimation = new Rotate3dAnimation(-90, 0, centerX, centerY, depthz, false);
			// The incoming half starts 500 ms after the outgoing half.
			inAnimation.setStartOffset(500);
			mSwitcher.setInAnimation(inAnimation);
			Animation outAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, depthz, false);
			mSwitcher.setOutAnimation(outAnimation);
			mSwitcher.showPrevious();
			mSwitchView.setSelected(false);
			// The clear and new-list buttons only act on the queue, so they are shown only on the
			// list side.
			mClearView.setVisibility(View.GONE);
			mPlayListNew.setVisibility(View.GONE);
			isShowList = false;
			showTitle();
		} else {
			Animation inAnimation = new Rotate3dAnimation(90, 0, centerX, centerY, depthz, false);
			inAnimation.setStartOffset(500);
			mSwitcher.setInAnimation(inAnimation);
			Animation outAnimation = new Rotate3dAnimation(0, -90, centerX, centerY, depthz, false);
			mSwitcher.setOutAnimation(outAnimation);
			mSwitcher.showNext();
			mSwitchView.setSelected(true);
			mClearView.setVisibility(View.VISIBLE);
			mPlayListNew.setVisibility(View.VISIBLE);
			isShowList = true;
			showTitle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back always opens ActivityMain and closes this screen, instead of returning to whatever
		// was below it in the stack.
		startActivity(new Intent(this, ActivityMain.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the visualizer before releasing it, since it is bound to the player's audio
		// session.
		mVisualizerHandler.setValid(false);
		mVisualizerHandler.release();
		super.onDestroy();
	}

	protected void onResume() {
		// If VideoPlayService is running, its full window is closed when it is showing, and
		// isHomeBack is cleared before this screen resumes.
		if (VideoPlayService.getInstance() != null) {
			if (VideoPlayService.getInstance().isFull) {
				VideoPlayService.getInstance().closeWindow();
			}
			VideoPlayService.isHomeBack = false;
		}
		super.onResume();
	}

}
