/*
 * A slider view with no thumb drawn, running horizontally or vertically, with optional tick lines
 * and a numeric label shown while pressed. On a down touch, seekByTouch jumps straight to the
 * touched spot. Move touches go to moveProgressBy, which adds pixel deltas. Both end in
 * setProgressInternal, which clamps the value, rebuilds trackRect and progressRect through
 * layoutTrack, invalidates and notifies the listener. onDraw reads those rects to paint ticks,
 * then the progress drawable, then the label. setProgressAnimation drives the public setProgress
 * through an ObjectAnimator on the "progress" property.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lb.library.DensityUtils;
import com.lb.library.SelectorUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class SeekBarNoThumb extends View {

	private boolean vertical = false;
	private boolean showTicks = false;
	private int rangeStart, rangeEnd;
	private boolean pressed;
	private int max = 1000, progress = 0;
	private Rect trackRect = new Rect();
	private Rect progressRect = new Rect();
	private PointF touchPoint = new PointF();
	private Drawable thumb, thumbOverlay, progressDrawable;
	private int trackThickness = 0;
	private OnSeekBarChangeListener listener;
	private ObjectAnimator progressAnimator;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBarNoThumb seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBarNoThumb seekBar);

		void onStopTrackingTouch(SeekBarNoThumb seekBar);
	}

	public SeekBarNoThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The numeric indices read positions in the R.styleable.SeekBarNoThumb array, so they must
		// follow that array's declared attribute order.
		TypedArray typeArray = getResources().obtainAttributes(attrs, R.styleable.SeekBarNoThumb);
		thumb = typeArray.getDrawable(6);
		thumbOverlay = typeArray.getDrawable(7);
		progressDrawable = typeArray.getDrawable(4);
		progress = typeArray.getInt(3, progress);
		trackThickness = typeArray.getDimensionPixelOffset(5, trackThickness);
		max = typeArray.getInt(2, max);
		vertical = typeArray.getBoolean(1, vertical);
		showTicks = typeArray.getBoolean(0, showTicks);
		typeArray.recycle();
		// Re-applying the current enabled state runs the override below, so thumbOverlay starts
		// with a drawable state that matches it.
		setEnabled(isEnabled());
	}

	private void seekByTouch(float x, float y) {
		int progress;
		if (vertical) {
			// Progress grows upward from trackRect.bottom. With bottom 220, height 200, y 120 and
			// max 1000, this gives 100/200*1000 = 500. Touches outside the track give values below
			// 0 or above max, which setProgressInternal clamps.
			progress = (int) ((trackRect.bottom - y) / trackRect.height() * max);
		} else {
			// horizontal touches within 8px of x = 0 do not seek
			if (!(x < -8f || x > 8f)) {
				return;
			}
			// Example: left 20, width 200, x 120 and max 1000 give (100/200)*1000 = 500.
			progress = (int) ((x - trackRect.left) / trackRect.width() * max);
		}
		setProgressInternal(progress, true);
	}

	/**
	 * Turns a pixel delta into whole progress units, truncating toward zero. With max 1000 and
	 * width 200, xMove 3 gives 15. When the result is 0 it returns false, onTouchEvent then leaves
	 * touchPoint where it was, and small moves add up until they reach one unit.
	 */
	private boolean moveProgressBy(float xMove, float yMove) {
		int moveDiff;
		if (vertical) {
			// Negated because screen y grows downward while progress grows upward.
			moveDiff = -(int) (yMove * max / trackRect.height());
		} else {
			moveDiff = (int) (xMove * max / trackRect.width());
		}
		if (moveDiff != 0) {
			setProgressInternal(progress + moveDiff, true);
			return true;
		}
		return false;
	}

	/**
	 * Draws 31 horizontal lines spaced evenly from trackRect.top over the track height. Every
	 * fifth line (i = 0, 5, … 30) spans the full padded width. The others span only the middle
	 * half; at width 400 with no padding they run from x 100 to x 300.
	 */
	private void drawTicks(Canvas canvas) {
		if (!showTicks) {
			return;
		}
		// Created once on first use and reused on later draws.
		if (linePaint == null) {
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(1f);
			linePaint.setColor(0xFF434347);
		}
		float startX = getPaddingLeft();
		float endX = getWidth() - getPaddingRight();
		float sStartX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
		float sEndX = sStartX + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float d = trackRect.height() / 30f;
		float y = trackRect.top;
		for (int i = 0; i <= 30; i++) {
			if (i % 5 == 0) {
				canvas.drawLine(startX, y, endX, y, linePaint);
			} else {
				canvas.drawLine(sStartX, y, sEndX, y, linePaint);
			}
			y += d;
		}
	}

	private Paint linePaint;

	/**
	 * With a LayerDrawable, the background layer fills trackRect, then the progress layer is
	 * drawn. A ClipDrawable gets the whole track and a level out of 10000 so it clips itself. Any
	 * other layer is stretched over progressRect. If the progress layer is missing, only the
	 * background is drawn. A plain drawable is drawn over progressRect.
	 */
	private void drawProgress(Canvas canvas) {
		if (progressDrawable == null) {
			return;
		}
		Drawable progressDrawable;
		if (this.progressDrawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) this.progressDrawable;
			progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
			if (progressDrawable != null) {
				progressDrawable.setBounds(trackRect);
				progressDrawable.draw(canvas);
			}
			progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			if (progressDrawable == null) {
				return;
			}
			if (!isEnabled()) {
				// The state is set on every draw so the layer follows the current enabled flag.
				progressDrawable.setState(SelectorUtils.STATE_DISABLED);
			} else {
				progressDrawable.setState(SelectorUtils.STATE_ENABLED);
			}
			if (progressDrawable instanceof ClipDrawable) {
				progressDrawable.setBounds(trackRect);
				if (!vertical) {
					progressDrawable.setLevel((int) (10000f * progress / max * trackRect.width() / trackRect.width()));
				} else {
					progressDrawable
							.setLevel((int) (10000f * progress / max * trackRect.height() / trackRect.height()));
				}
			} else {
				progressDrawable.setBounds(progressRect);
			}
		} else {
			this.progressDrawable.setBounds(progressRect);
			progressDrawable = this.progressDrawable;
		}
		progressDrawable.draw(canvas);
	}

	/**
	 * Draws only while pressed and when getText yields a value. The paint is built once: 20dp,
	 * bold, white, centred on x.
	 */
	private void drawLabel(Canvas canvas) {
		if (!isPressed()) {
			return;
		}
		String drawText = getText();
		if (drawText == null) {
			return;
		}
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(0xFFffffff);
			textPaint.setTextSize(DensityUtils.dp2px(getContext(), 20f));
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		float textSize = textPaint.getTextSize();
		float x, y;
		if (vertical) {
			x = getWidth() / 2;
			y = Math.max(getPaddingTop() + textSize / 2f + 8f, -textSize / 2f - 16f);
			y = DensityUtils.getTextBaseline(textPaint, y);
		} else {
			x = Math.min(getWidth() - getPaddingRight() - textPaint.measureText(drawText) / 2f - 8f,
					textPaint.measureText(drawText) / 2f + 16f);
			y = DensityUtils.getTextBaseline(textPaint, getHeight() / 2);
		}
		canvas.drawText(drawText, x, y, textPaint);
	}

	/**
	 * Clamps to [0, max]. User-driven calls that land on the current value stop here, so a drag
	 * within one unit sends no callback. Programmatic calls always re-layout and notify, even when
	 * the value is unchanged.
	 */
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
		// Must run before invalidate so the next draw sees a progressRect that matches the new
		// value.
		layoutTrack(getWidth(), getHeight());
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	private Paint textPaint;

	/**
	 * Does nothing until the view has a size. The track is inset by half the thumb size at each
	 * end. Example, horizontal with no padding or thumb, width 300 and height 40: thumbWidth is
	 * 40, the track is 260 wide from x 20, and it is 10 thick at y 15.
	 */
	private void layoutTrack(int width, int height) {
		if (width == 0 || height == 0) {
			return;
		}
		// The quarter-height default is stored, so it stays fixed after later size changes.
		if (trackThickness == 0) {
			trackThickness = height / 4;
		}
		// The guard avoids dividing by zero; a max of 0 lays out as empty progress.
		float value = max > 0 ? (float) progress / max : 0;
		if (!vertical) {
			int thumbWidth = height - getPaddingTop() - getPaddingBottom();
			if (thumb != null) {
				// Scales the thumb to the padded height while keeping its intrinsic aspect ratio.
				thumbWidth = (int) (((float) thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight()) * thumbWidth);
			}
			trackRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thumbWidth, trackThickness);
			trackRect.offsetTo(getPaddingLeft() + thumbWidth / 2, (height - trackThickness) / 2);
			progressRect.set(trackRect);
			progressRect.right = (int) (trackRect.left + trackRect.width() * value);
		} else {
			int thumbHeight = width - getPaddingLeft() - getPaddingRight();
			if (thumb != null) {
				thumbHeight = (int) (((float) thumb.getIntrinsicHeight() / thumb.getIntrinsicWidth()) * thumbHeight);
			}
			trackRect.set(0, 0, trackThickness, height - getPaddingTop() - getPaddingBottom() - thumbHeight);
			trackRect.offsetTo((width - trackThickness) / 2, getPaddingTop() + thumbHeight / 2);
			progressRect.set(trackRect);
			progressRect.top = (int) (trackRect.bottom - trackRect.height() * value);
		}
	}

	/**
	 * Returns null unless rangeStart < rangeEnd and the pair is not 0..0. Otherwise it maps
	 * progress linearly into the range and prefixes positive values with "+". Example: range
	 * -10..10, progress 750 of 1000 gives 0.75*20 - 10 = 5, shown as "+5".
	 */
	private String getText() {
		if (rangeStart == 0 && rangeEnd == 0) {
			return null;
		}
		if (rangeStart >= rangeEnd) {
			return null;
		}
		int value = (int) ((float) progress / max * (rangeEnd - rangeStart) + rangeStart);
		return value > 0 ? "+" + value : String.valueOf(value);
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
		drawTicks(canvas);
		drawProgress(canvas);
		drawLabel(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutTrack(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false when disabled lets the touch pass on to other handlers.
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
			// Tiny moves are consumed but touchPoint is not reset, so they keep adding up.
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
			// Other actions, such as extra pointers, are consumed with no effect.
			return true;
		}
		// Stores the position last applied, which is the origin of the next move delta.
		touchPoint.set(event.getX(), event.getY());
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (thumbOverlay != null) {
			thumbOverlay.setState(enabled ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
		}
		super.setEnabled(enabled);
	}

	public void setMax(int max) {
		// Values below 1 fall back to 1000. Setting the same max again is a no-op.
		if (max < 1) {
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

	/**
	 * Cancels any running animation and clamps the target. It then animates from the current value
	 * over 800 ms, and each frame calls setProgress with fromUser false. If the target equals the
	 * current value, no animator starts.
	 */
	public void setProgressAnimation(int toProgress) {
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator = null;
		}
		if (toProgress < 0) {
			toProgress = 0;
		}
		if (toProgress > max) {
			toProgress = max;
		}
		if (this.progress != toProgress) {
			progressAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), toProgress);
			progressAnimator.setDuration(800);
			progressAnimator.start();
		}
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
			// Wrapping lets the tint list apply on every API level DrawableCompat supports.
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
			// Forcing the enabled state makes the tint show its enabled color even while the view
			// is disabled.
			this.thumbOverlay.setState(SelectorUtils.STATE_ENABLED);
			postInvalidate();
		}
	}
}
