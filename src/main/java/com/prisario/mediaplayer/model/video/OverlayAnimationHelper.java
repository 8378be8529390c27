/*
 * Plays show and hide animations on the four edge views (left, top, right, bottom) of a
 * VideoOverlayView, then hides the overlay once hiding ends. Each animation is loaded from
 * resources on first use and kept in a field for reuse. Only the bottom hide animation has this
 * helper as its listener, so its end calls overlayView.hide(false). When the overlay reports
 * animations disabled, hideAll calls that end handler at once and both show methods return without
 * animating.
 */
package com.prisario.mediaplayer.model.video;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prisario.music.model.video.VideoOverlayView;

import video.player.mediaplayer.hdvideoplayer.R;

public class OverlayAnimationHelper implements Animation.AnimationListener {
	private VideoOverlayView overlayView;
	private Animation topShowAnim;
	private Animation topHideAnim;
	private Animation leftShowAnim;
	private Animation leftHideAnim;
	private Animation rightShowAnim;
	private Animation rightHideAnim;
	private Animation bottomShowAnim;
	private Animation bottomHideAnim;

	public OverlayAnimationHelper(VideoOverlayView overlayView) {
		this.overlayView = overlayView;
	}

	/**
	 * Cancels only the hide animations that have already been loaded. Show animations are left
	 * running.
	 */
	public void cancelAnimations() {
		if (leftHideAnim != null) {
			leftHideAnim.cancel();
		}
		if (topHideAnim != null) {
			topHideAnim.cancel();
		}
		if (rightHideAnim != null) {
			rightHideAnim.cancel();
		}
		if (bottomHideAnim != null) {
			bottomHideAnim.cancel();
		}
	}

	/**
	 * Detaches whatever animation is currently set on each of the four edge views.
	 */
	public void clearAnimations() {
		overlayView.getLeftView().clearAnimation();
		overlayView.getTopView().clearAnimation();
		overlayView.getRightView().clearAnimation();
		overlayView.getBottomView().clearAnimation();
	}

	public void showBottom() {
		if (overlayView.isAnimationDisabled()) {
			return;
		}
		if (bottomShowAnim == null) {
			bottomShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_show);
		}
		overlayView.getBottomView().startAnimation(bottomShowAnim);
	}

	/**
	 * Unlike showBottom, this does not check whether animations are disabled. The listener is
	 * attached only when the animation is first loaded. hideAll reuses the same instance, so both
	 * paths end in onAnimationEnd.
	 */
	public void hideBottom() {
		if (bottomHideAnim == null) {
			bottomHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_hide);
			bottomHideAnim.setAnimationListener(this);
		}
		overlayView.getBottomView().startAnimation(bottomHideAnim);
	}

	public void showAll() {
		if (overlayView.isAnimationDisabled()) {
			return;
		}

		if (leftShowAnim == null) {
			leftShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_left_show);
		}
		overlayView.getLeftView().startAnimation(leftShowAnim);

		if (topShowAnim == null) {
			topShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_top_show);
		}
		overlayView.getTopView().startAnimation(topShowAnim);

		if (rightShowAnim == null) {
			rightShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_right_show);
		}
		overlayView.getRightView().startAnimation(rightShowAnim);

		if (bottomShowAnim == null) {
			bottomShowAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_show);
		}
		overlayView.getBottomView().startAnimation(bottomShowAnim);
	}


	/**
	 * When animations are disabled, the overlay is hidden straight away through onAnimationEnd
	 * with a null animation, which that handler never reads.
	 */
	public void hideAll() {
		if (overlayView.isAnimationDisabled()) {
			onAnimationEnd(null);
			return;
		}

		if (leftHideAnim == null) {
			leftHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_left_hide);
		}
		overlayView.getLeftView().startAnimation(leftHideAnim);

		if (topHideAnim == null) {
			topHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_top_hide);
		}
		overlayView.getTopView().startAnimation(topHideAnim);

		if (rightHideAnim == null) {
			rightHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_right_hide);
		}
		overlayView.getRightView().startAnimation(rightHideAnim);

		// Only the bottom animation gets the listener, so the overlay hides when the bottom view
		// finishes, regardless of the other three.
		if (bottomHideAnim == null) {
			bottomHideAnim = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.group_bottom_hide);
			bottomHideAnim.setAnimationListener(this);
		}
		overlayView.getBottomView().startAnimation(bottomHideAnim);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Reached from the bottom hide animation and directly from hideAll. It hides the overlay with
	 * false.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		overlayView.hide(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
