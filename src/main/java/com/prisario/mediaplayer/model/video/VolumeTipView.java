/*
 * Shows a short-lived volume overlay on the video player and applies the chosen level, which may
 * go up to twice the system maximum by turning the excess into equalizer boost. adjustVolume reads
 * the system volume plus any active boost as one combined level and steps it. It then passes the
 * level to showVolume, which updates the label, seek bar, track drawable and icon, applies the
 * level through applyVolume, and schedules hideRunnable. Each adjustment cancels the pending hide
 * first, so the overlay stays up while presses keep coming.
 */
package com.prisario.mediaplayer.model.video;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.theme.ThemeManager2;
import app.intent.UiUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class VolumeTipView extends BaseOverlay {
	private ImageView volumeIcon;
	private TextView volumeText;
	private SeekBarNoThumb volumeSeekBar;
	private LinearLayout seekParent;
	/**
	 * Read once when the class loads, so every instance shares the maximum seen at that moment.
	 */
	private static final int maxVolume = AudioHelper.getInstance().getMaxVolume();
	/**
	 * One of fifteen display steps; integer division gives 2 for a maximum of 30 but 0 below 15,
	 * which adjustVolume raises to 1.
	 */
	private int volumeStep = maxVolume / 15;

	public VolumeTipView(VideoPlayActivity videoPlay) {
		super(videoPlay);
	}

	// Anything above the system maximum is applied as equalizer boost
	private void applyVolume(int volume) {
		// With maxVolume 30 and level 45, system volume is set to 30 and boost to 15 / 30 = 0.5.
		// At or below 30 the boost is reset to 0 and disabled, so leaving boost mode clears it.
		if (volume > maxVolume) {
			AudioHelper.getInstance().setVolume(maxVolume);
			Equalizer2.getInstance().setBoost((float) (volume - maxVolume) / maxVolume, true);
			Equalizer2.getInstance().setBoostEnabled(true, true);
		} else {
			AudioHelper.getInstance().setVolume(volume);
			Equalizer2.getInstance().setBoost(0, true);
			Equalizer2.getInstance().setBoostEnabled(false, true);
		}
	}

	private void updateIcon(int volume) {
		int icon = getVolumeIconRes(volume, volume > maxVolume);
		if (icon != 0) {
			volumeIcon.setImageResource(icon);
		} else {
			volumeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Both drawables are rebuilt on every call and only one is kept; boost mode uses the same
	 * 0xFFFF5B39 accent as the boost label.
	 */
	private void updateProgressDrawable(boolean isBoost) {
		int cornerRadius = DensityUtils.dp2px(activity, 5);
		Drawable normalDrawable = UiUtils.createProgressDrawable(0x80FFFFFF, ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), cornerRadius);
		Drawable boostDrawable = UiUtils.createProgressDrawable(ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), 0xFFFF5B39, cornerRadius);
		volumeSeekBar.setProgressDrawable(isBoost ? boostDrawable : normalDrawable);
	}

	protected int getVolumeIconRes(float progress, boolean isBoost) {
		if (isBoost) {
			return R.drawable.video_ic_player_volume_dialog_3;
		} else {
			return progress > 0 ? R.drawable.video_ic_player_volume_dialog_2 : R.drawable.video_ic_player_volume_dialog_1;
		}
	}

	protected Drawable createProgressDrawable() {
		int cornerRadius = DensityUtils.dp2px(activity, 5);
		return UiUtils.createProgressDrawable(0x80FFFFFF, ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), cornerRadius);
	}

	public void adjustVolume(boolean isUp) {
		show2();
		// Mute is cleared only when an equalizer is active and either the press is up or the
		// volume is already nonzero, so a down press at zero leaves it muted.
		if (AudioController.getInstance().isEqualizerActive() && (isUp || AudioHelper.getInstance().getVolume() != 0)) {
			AudioController.getInstance().setMuted(false, true);
		}
		if (volumeStep < 1) {
			volumeStep = 1;
		}
		if (hideRunnable != null) {
			volumeSeekBar.removeCallbacks(hideRunnable);
		}
		int target = AudioHelper.getInstance().getVolume();
		float boosterPercentage = Equalizer2.getInstance().getBoost();
		// Boost is folded in only at full system volume: max 30 with boost 0.5 gives 45, and an up
		// step of 2 gives 47.
		if (target == maxVolume) {
			target = (int) (target + boosterPercentage * maxVolume);
		}
		// Clamped to 0 through twice the maximum, so boost can add at most one full system range.
		showVolume(MathUtils.clamp(isUp ? target + volumeStep : target - volumeStep, 0, maxVolume * 2));
	}

	public void showVolume(int paramInt) {
		// Boost mode shows the full 15 steps plus the extra ones: level 47 with max 30 and step 2
		// prints "+8". The bar, whose max is maxVolume, shows only the 17 units above the maximum.
		if (paramInt > maxVolume) {
			String text = activity.getString(R.string.cl_volume_boost) + ": " + 15 + "  +" + (paramInt - maxVolume) / volumeStep;
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
			// The last four characters cover the "+N" suffix and its leading spaces for one- or
			// two-digit N.
			spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF5B39), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			volumeText.setText(spannableStringBuilder);

			volumeSeekBar.setProgress(paramInt - maxVolume);
			updateProgressDrawable(true);
		} else {
			String text = activity.getString(R.string.cl_volume) + ": " + paramInt / volumeStep;
			volumeText.setText(text);
			volumeSeekBar.setProgress(paramInt);
			updateProgressDrawable(false);
			AudioHelper.getInstance().setVolume(paramInt);
		}
		updateIcon(paramInt);
		applyVolume(paramInt);
		// Fires 700 ms later unless the next adjustment removes it first.
		volumeSeekBar.postDelayed(hideRunnable, 700);
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			remove();
		}
	};

	/**
	 * Each attach resets the bar range to the system maximum and shows the current system volume.
	 */
	@Override
	protected void addToLayout() {
		super.addToLayout();
		volumeSeekBar.setMax(maxVolume);
		volumeSeekBar.setProgress(AudioHelper.getInstance().getVolume());
	}

	@Override
	protected View createView() {
		View view = activity.getLayoutInflater().inflate(R.layout.layout_video_player_volume_tip, null);
		volumeIcon = (ImageView) view.findViewById(R.id.video_play_tip_image);
		volumeText = (TextView) view.findViewById(R.id.video_play_tip_text);
		volumeSeekBar = (SeekBarNoThumb) view.findViewById(R.id.video_play_tip_progress);
		volumeSeekBar.setProgressDrawable(createProgressDrawable());
		seekParent = (LinearLayout) view.findViewById(R.id.layout_seek_parent);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekParent.getLayoutParams();
		// Wider than tall counts as landscape and gets the 36 dp inset; onConfigurationChanged
		// applies the same rule from the new orientation.
		if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity)) {
			layoutParams.leftMargin = DensityUtils.dp2px(activity, 36);
		} else {
			layoutParams.leftMargin = DensityUtils.dp2px(activity, 12);
		}
		return view;
	}

	@Override
	public void show2() {
		super.show2();
	}

	@Override
	public void remove() {
		super.remove();
	}

	@Override
	protected int getViewHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected int getViewWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (seekParent != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekParent.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutParams.leftMargin = DensityUtils.dp2px(activity, 36);
			} else {
				layoutParams.leftMargin = DensityUtils.dp2px(activity, 12);
			}
		}
	}

}
