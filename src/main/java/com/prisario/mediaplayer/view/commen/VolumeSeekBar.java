/*
 * A horizontal volume slider with a drawn thumb and thumb overlay. Touch handling and
 * setProgressInternal follow the same down/move/up flow as a plain seek bar. layoutTrack also
 * centres thumbRect on the end of the progress. Above half of max, drawProgress paints the
 * secondary layer to the current level with the primary layer clipped at the halfway mark, and
 * tints the overlay a fixed color. Otherwise it tints the overlay with the current theme color.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lb.library.SelectorUtils;

import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

public class VolumeSeekBar extends View {

	private boolean vertical = false;
	private boolean pressed;
	/**
	 * The default max is 30, while setMax falls back to 1000 for values below 1.
	 */
	private int max = 30, progress = 0;
	private Rect trackRect = new Rect();
	private Rect progressRect = new Rect(), thumbRect = new Rect();
	private PointF touchPoint = new PointF();
	private Drawable thumb, thumbOverlay, progressDrawable;
	private int trackThickness = 0;
	private OnSeekBarChangeListener listener;

	public interface OnSeekBarChangeListener {

		void onProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VolumeSeekBar seekBar);

		void onStopTrackingTouch(VolumeSeekBar seekBar);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = getResources().obtainAttributes(attrs, R.styleable.VolumeSeekBar);
		thumb = typeArray.getDrawable(5);
		thumbOverlay = typeArray.getDrawable(6);
		progressDrawable = typeArray.getDrawable(3);
		progress = typeArray.getInt(2, progress);
		trackThickness = typeArray.getDimensionPixelOffset(4, trackThickness);
		max = typeArray.getInt(1, max);
		vertical = typeArray.getBoolean(0, vertical);
		typeArray.recycle();
		setEnabled(isEnabled());
	}

	private void seekByTouch(float x, float y) {
		// Maps x linearly across trackRect. With left 20, width 200, max 30 and x 120, this gives
		// 0.5*30 = 15.
		setProgressInternal((int) ((x - trackRect.left) / trackRect.width() * max), true);
	}

	private boolean moveProgressBy(float xMove, float yMove) {
		// Only horizontal movement counts. With max 30 and width 300, a move of 5 px truncates to
		// 0, so it returns false and the move keeps adding up in onTouchEvent.
		int moveDiff = (int) (xMove * max / trackRect.width());
		if (moveDiff != 0) {
			setProgressInternal(progress + moveDiff, true);
			return true;
		}
		return false;
	}

	private void drawProgress(Canvas canvas) {
		if (progressDrawable == null) {
			return;
		}
		if (progressDrawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) this.progressDrawable;
			Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
			if (progressDrawable != null) {
				progressDrawable.setBounds(trackRect);
				progressDrawable.draw(canvas);
			}
			progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			int progressColor;
			// True above half of max: with max 30, progress 16 qualifies (32 > 30) and progress 15
			// does not.
			if (progress * 2 > max) {
				Drawable secondaryDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
				if (secondaryDrawable != null) {
					if (secondaryDrawable instanceof ClipDrawable) {
						secondaryDrawable.setBounds(trackRect);
						// The level is scaled by (width - thumb/2)/width. With width 200, thumb 40
						// and progress 15 of 30, the level is 10000*0.5*180/200 = 4500.
						secondaryDrawable.setLevel((int) (10000f * progress / max * (trackRect
								.width() - thumbRect.width() / 2) / trackRect.width()));
					} else {
						secondaryDrawable.setBounds(progressRect);
					}
					secondaryDrawable.draw(canvas);
				}
				if (progressDrawable != null) {
					if (progressDrawable instanceof ClipDrawable) {
						progressDrawable.setBounds(trackRect);
						// The primary layer is fixed at half of the shortened length, for example
						// 5000*180/200 = 4500 with width 200 and thumb 40.
						progressDrawable.setLevel((int) ((trackRect.width() - thumbRect.width() / 2) * 5000f
								/ trackRect.width()));
					} else {
						progressDrawable.setBounds(progressRect);
					}
					progressDrawable.draw(canvas);
				}
				progressColor = 0xFFFF5B39;
			} else {
				if (progressDrawable != null) {
					if (progressDrawable instanceof ClipDrawable) {
						progressDrawable.setBounds(trackRect);
						progressDrawable.setLevel((int) (10000f * progress / max * (trackRect
								.width() - thumbRect.width() / 2) / trackRect.width()));
					} else {
						progressDrawable.setBounds(progressRect);
					}
					progressDrawable.draw(canvas);
				}
				progressColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
			}
			// Runs on every draw, so the overlay tint always follows whichever branch above ran.
			setThumbOverlayColor(ColorStateList.valueOf(progressColor));
		} else {
			progressDrawable.setBounds(progressRect);
			progressDrawable.draw(canvas);
		}
	}

	/**
	 * Both drawables share thumbRect, and the overlay is drawn on top of the thumb.
	 */
	private void drawThumbs(Canvas canvas) {
		if (thumb != null) {
			thumb.setBounds(thumbRect);
			thumb.draw(canvas);
		}
		if (thumbOverlay != null) {
			thumbOverlay.setBounds(thumbRect);
			thumbOverlay.draw(canvas);
		}
	}

	private void setProgressInternal(int progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (fromUser && this.progress == progress) {
			return;
		}
		this.progress = progress;
		layoutTrack(getWidth(), getHeight());
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	private void layoutTrack(int width, int height) {
		if (width == 0 || height == 0) {
			return;
		}
		if (trackThickness == 0) {
			trackThickness = height / 4;
		}
		float value = max > 0 ? (float) progress / max : 0;
		int thumbWidth = height - getPaddingTop() - getPaddingBottom();
		if (thumb != null) {
			thumbWidth = (int) (((float) thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight()) * thumbWidth);
		}
		trackRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thumbWidth, trackThickness);
		trackRect.offsetTo(getPaddingLeft() + thumbWidth / 2, (height - trackThickness) / 2);
		progressRect.set(trackRect);
		progressRect.right = (int) (trackRect.left + trackRect.width() * value);
		// The thumb fills the padded height, and its width comes from the thumb's aspect ratio.
		thumbRect.set(0, 0, thumbWidth, height - getPaddingTop() - getPaddingBottom());
		// Centred on the progress end: with progressRect.right 120 and thumbWidth 40, it spans x
		// 100 to 140.
		thumbRect.offsetTo(progressRect.right - thumbRect.width() / 2, (height - thumbRect.height()) / 2);
	}

	private void setViewPressed(boolean pressed) {
		this.pressed = pressed;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public Drawable getProgressDrawable() {
		return progressDrawable;
	}

	@Override
	public boolean isPressed() {
		return pressed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawProgress(canvas);
		drawThumbs(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutTrack(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setViewPressed(true);
			seekByTouch(event.getX(), event.getY());
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float xMove = event.getX() - touchPoint.x;
			float yMove = event.getY() - touchPoint.y;
			if (!moveProgressBy(xMove, yMove)) {
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			setViewPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			return true;
		} else {
			return true;
		}
		touchPoint.set(event.getX(), event.getY());
		return true;
	}

	public void setMax(int max) {
		if (max < 1) {
			// Values below 1 fall back to 1000, not to the 30 default; setting the same max again
			// is a no-op.
			max = 1000;
		}
		if (this.max != max) {
			this.max = max;
			layoutTrack(getWidth(), getHeight());
			invalidate();
		}
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Keep
	public void setProgress(int progress) {
		setProgressInternal(progress, false);
	}

	public void setProgressDrawable(Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;
		invalidate();
	}

	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		invalidate();
	}

	public void setThumbOverlayColor(ColorStateList color) {
		if (this.thumbOverlay != null) {
			// Wrapping lets the tint list apply through DrawableCompat; the state then picks the
			// tint for the current enabled flag.
			this.thumbOverlay = DrawableCompat.wrap(thumbOverlay);
			DrawableCompat.setTintList(this.thumbOverlay, color);
			this.thumbOverlay.setState(isEnabled() ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
			postInvalidate();
		}
	}

	public void setThumbOverlayKeepEnabledColor(ColorStateList color) {
		if (this.thumbOverlay != null) {
			this.thumbOverlay = DrawableCompat.wrap(thumbOverlay);
			DrawableCompat.setTintList(this.thumbOverlay, color);
			// Forcing the enabled state shows the tint's enabled color even while the view is
			// disabled.
			this.thumbOverlay.setState(SelectorUtils.STATE_ENABLED);
			postInvalidate();
		}
	}

}
