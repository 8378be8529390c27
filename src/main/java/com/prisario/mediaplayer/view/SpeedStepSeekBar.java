/*
 * Custom seek bar drawn entirely in onDraw from a progress drawable, step-mark drawables and thumb
 * drawables, laid out horizontally or vertically. layoutElements turns progress and max into the
 * bar, progress, thumb and overlay rectangles, and each progress change reruns it before
 * invalidating. A press either jumps to the touched point or, with clickDirectly off, counts only
 * near the thumb; moves then shift progress by finger deltas scaled by sensitivity. In step mode a
 * press pulls progress into wide windows around 75, 175, 275 and 375 and a release into narrower
 * ones.
 */
package com.prisario.mediaplayer.view;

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

import java.util.ArrayList;
import java.util.List;

import com.lb.library.DensityUtils;
import com.lb.library.SelectorUtils;

import video.player.mediaplayer.hdvideoplayer.R;


public class SpeedStepSeekBar extends View {
	/**
	 * onProgressChanged gets fromUser true for touch-driven changes and false for setProgress.
	 */
	public interface OnSeekChangeListener {
		void onStartTracking(SpeedStepSeekBar seekBar);

		void onStopTracking(SpeedStepSeekBar seekBar);

		void onProgressChanged(SpeedStepSeekBar seekBar, int progress, boolean fromUser);
	}

	private boolean vertical = false;
	private int max = 1000;
	private int progress = 0;
	private Rect seekBarRect = new Rect();
	private Rect progressRect = new Rect();
	private Rect thumbRect = new Rect();
	private Rect overlayRect = new Rect();
	/**
	 * Backs the isPressed override and is set only by touch handling.
	 */
	private boolean pressed;
	private OnSeekChangeListener seekListener;
	/**
	 * Position of the last touch that moved progress; drag deltas are measured from it.
	 */
	private PointF lastTouch = new PointF();
	/**
	 * Factor on drag distance: at 1, a drag across the whole bar moves progress by max.
	 */
	private float sensitivity;
	/**
	 * When true the thumb takes half the cross-axis content size; otherwise that size is divided
	 * by stepRatio.
	 */
	private boolean ratioLocked;
	private float stepRatio = 1;
	private Drawable thumb;
	private Drawable thumbOverlay;
	private Drawable progressDrawable;
	/**
	 * Horizontally the x of the progress end where the thumb centers; vertically the x of the
	 * thumb's center.
	 */
	private int thumbCenter;
	private boolean snapToStep = true;
	private boolean clickDirectly = true;
	private boolean drawThumb = true;
    /**
     * 0 means layoutElements sets a quarter of the view height on its first non-empty layout and
     * keeps it.
     */
    private int barThickness = 0;
    private List<Drawable> stepMarks;
    private int markWidth;
    private Drawable pressedOverlay;
    private Drawable markDrawable;

    public SpeedStepSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		sensitivity = 0.02f;
		// Attributes are read by index into the styleable array. The updateSensitivity call below
		// leaves sensitivity at 1 until it is called with decreaseSpeed true.
		TypedArray a = getResources().obtainAttributes(attrs, R.styleable.SpeedStepSeekBar);
		thumb = a.getDrawable(11);
		thumbOverlay = a.getDrawable(12);
		progressDrawable = a.getDrawable(9);
        pressedOverlay = a.getDrawable(0);
        progress = a.getInt(8, progress);
		barThickness = a.getDimensionPixelOffset(10, barThickness);
		max = a.getInt(6, max);
		vertical = a.getBoolean(5, vertical);
		ratioLocked = a.getBoolean(3, false);
		stepRatio = a.getFloat(4, 1f);
		a.recycle();
		// Re-applies the enabled flag so the thumb overlay read from XML gets a matching drawable
		// state.
		setEnabled(isEnabled());
		updateSensitivity(false, 100);
		stepMarks = new ArrayList<>();
		markWidth = DensityUtils.dp2px(context, 7f);
	}
	/**
	 * Jumps only when the touch lands outside the thumb, with 8 px slack horizontally and none
	 * vertically. Example: bar left 20, width 400, max 1000 and x 220 give (200 / 400) × 1000 =
	 * 500. Vertically the bar's bottom maps to 0 and its top to max.
	 */
	private void seekToPosition(float x, float y) {
		if (!vertical && (x < thumbRect.left - 8 || x > thumbRect.right + 8)) {
			setProgressValue((int) ((x - seekBarRect.left) / seekBarRect.width() * max), true);
		} else if (vertical && (y < thumbRect.top || y > thumbRect.bottom)) {
			setProgressValue((int) ((seekBarRect.bottom - y)
					/ seekBarRect.height() * max), true);
		}
	}

	/**
	 * Example: sensitivity 1, width 400 and max 1000 turn a 2 px move into 5. A delta that
	 * truncates to 0 returns false, so the caller keeps the old lastTouch and slow moves add up
	 * until they count. Vertical deltas are negated because y grows downward while progress grows
	 * upward.
	 */
	private boolean dragProgress(float x, float y) {
		if (seekBarRect.width() == 0 || seekBarRect.height() == 0) {
			return false;
		}
		int val = 0;
		if (!vertical) {
			val = (int) (x * sensitivity * max / seekBarRect.width());
		} else {
			val = (int) -(y * sensitivity * max / seekBarRect.height());
		}
		if ((val != 0)) {
			setProgressValue(progress + val, true);
			return true;
		}
		return false;
	}
    /**
     * Used only when clickDirectly is false, to decide whether a press starts tracking.
     */
    private boolean isInThumbArea(float x, float y) {
        int extra = 40;  // 添加额外的碰撞区域
        return x >= thumbRect.left - extra && x <= thumbRect.right + extra
                && y >= thumbRect.top - extra && y <= thumbRect.bottom + extra;
    }
	private void drawProgress(Canvas canvas) {
		if (progressDrawable == null) {
			return;
		}
		// The background layer spans the whole bar; a ClipDrawable progress layer is clipped by
		// level rather than resized. Other drawables are stretched to progressRect.
		if (progressDrawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(seekBarRect);
				backgroundDrawable.draw(canvas);
			}
			// This local shadows the field and from here on means only the progress layer.
			Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			if (progressDrawable == null) {
				return;
			}
			if (!isEnabled()) {
				progressDrawable.setState(SelectorUtils.STATE_DISABLED);
			}else{
				progressDrawable.setState(SelectorUtils.STATE_ENABLED);
			}
			if (progressDrawable instanceof ClipDrawable) {
				progressDrawable.setBounds(seekBarRect);
				// Level runs 0 to 10000 and stops half a thumb short of full. Example: progress
				// 500 of 1000, width 400, thumb width 40 give 10000 × 0.5 × 380 / 400 = 4750.
				float level = 10000f;
				if (!vertical) {
					level = 10000f * progress / max * (seekBarRect.width() - thumbRect.width() / 2);
					level /= seekBarRect.width();
				} else {
					level = 10000f * progress / max * (seekBarRect.height() - thumbRect.height() / 2);
					level /= seekBarRect.height();
				}
				progressDrawable.setLevel((int) level);
			} else {
				progressDrawable.setBounds(progressRect);
			}
			progressDrawable.draw(canvas);
		} else {
			progressDrawable.setBounds(progressRect);
			progressDrawable.draw(canvas);
		}
	}

	private void drawStepMarks(Canvas canvas) {
		// Marks are drawn only in step mode; otherwise the loop runs over an empty list.
		for (Drawable drawable : snapToStep ? stepMarks : new ArrayList<Drawable>()) {
			drawable.draw(canvas);
		}
	}

	/**
	 * The pressed overlay is drawn under the thumb and the thumb overlay on top; states are set on
	 * each draw so they follow the enabled flag.
	 */
	private void drawThumbs(Canvas canvas) {
		if (pressedOverlay != null && isPressed()) {
            if (!isEnabled()) {
                pressedOverlay.setState(SelectorUtils.STATE_DISABLED);
            }else{
                pressedOverlay.setState(SelectorUtils.STATE_ENABLED);
            }
            pressedOverlay.setBounds(overlayRect);
            pressedOverlay.draw(canvas);
        }
        if (thumb != null) {
            if (!isEnabled()) {
                thumb.setState(SelectorUtils.STATE_DISABLED);
            }else{
                thumb.setState(SelectorUtils.STATE_ENABLED);
            }
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);
        }
		if (thumbOverlay != null) {
			if (!isEnabled()) {
				thumbOverlay.setState(SelectorUtils.STATE_DISABLED);
			}else{
                thumbOverlay.setState(SelectorUtils.STATE_ENABLED);
            }
			thumbOverlay.setBounds(thumbRect);
			thumbOverlay.draw(canvas);
		}
	}
    /**
     * Press-time snapping: progress within 15 of 75, 175, 275 or 375 becomes that value, so 62
     * turns into 75 and 100 stays 100.
     */
    private int roundToStepMark(int progress) {
        if (progress >= 60 && progress <= 90) {
            return 75;
        } else if (progress >= 160 && progress <= 190) {
            return 175;
        } else if (progress >= 260 && progress <= 290) {
            return 275;
        } else if (progress >= 360 && progress <= 390) {
            return 375;
        }
        return progress;
    }
	/**
	 * Release-time snapping with a window of 10, so a drag ending at 62 keeps 62.
	 */
	private int roundToStepMarkStrict(int progress) {
		if (progress >= 65 && progress <= 85) {
			return 75;
		} else if (progress >= 165 && progress <= 185) {
			return 175;
		} else if (progress >= 265 && progress <= 285) {
			return 275;
		} else if (progress >= 365 && progress <= 385) {
			return 375;
		}
		return progress;
	}
	/**
	 * Unlike setProgressValue this notifies even when the value is unchanged, which onTouchEvent
	 * relies on after writing the rounded value straight to the field.
	 */
	private void updateProgressFromTouch(int newProgress) {
		this.progress = newProgress < 0 ? 0 : (newProgress > max ? max : newProgress);
		layoutElements(getWidth(), getHeight());
		invalidate();
		if (seekListener != null) {
			seekListener.onProgressChanged(this, this.progress, true);
		}
	}
    /**
     * Returns early until the view has a size, leaving the rects empty; onSizeChanged lays out
     * again later. Example, horizontal, no padding, stepRatio 1, square thumb: height 40 gives a
     * 40 px thumb, width 440 a 400 px bar from x 20, and progress 500 of 1000 puts the progress
     * end at 220 and the thumb's left at 200.
     */
    private void layoutElements(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        if (barThickness == 0) {
            barThickness = height / 4;
        }
        float progressRatio = 0;
        if (max > 0) {
            progressRatio = progress / (float) max;
        }
        if (!vertical) {
            int thh = (int) ((height - getPaddingTop() - getPaddingBottom()) / (ratioLocked ? 2 : stepRatio));
            int thw = (thumb != null ? (int) ((float) thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight() * thh) : thh);
            // Shortening the bar by one thumb width and shifting it by half keeps the thumb inside
            // the padding at both ends.
            seekBarRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thw, barThickness);
            seekBarRect.offsetTo(
                    getPaddingLeft() + thw / 2,
                    (height - barThickness) / 2);
            progressRect.set(seekBarRect);
            progressRect.right = (int) (seekBarRect.left + seekBarRect.width() * progressRatio);
            thumbRect.set(0, 0, thw, thh);
            thumbRect.offsetTo(progressRect.right - thw / 2, (height - thumbRect.height()) / 2);
            thumbCenter = progressRect.right;

            // The pressed overlay spans the full content height, keeps its drawable's aspect ratio
            // and centers on the progress end.
            int thoh = (height - getPaddingTop() - getPaddingBottom());
            int thow = (pressedOverlay != null ? (int) ((float) pressedOverlay.getIntrinsicWidth() / pressedOverlay.getIntrinsicHeight() * thoh) : thoh);
            overlayRect.set(0, 0, thow, thoh);
            overlayRect.offsetTo(progressRect.right - thow / 2, (height - overlayRect.height()) / 2);
        } else {
            int thw = (int) ((width - getPaddingLeft() - getPaddingRight()) / (ratioLocked ? 2 : stepRatio));
            int thh = (thumb != null ? (int) ((float) thumb.getIntrinsicHeight() / thumb.getIntrinsicWidth() * thw) : thw);
            seekBarRect.set(0, 0, barThickness, height - getPaddingTop() - getPaddingBottom() - thh);
            seekBarRect.offsetTo(
                    (width - barThickness) / 2,
                    getPaddingTop() + thh / 2
            );
            progressRect.set(seekBarRect);
            // Vertical progress fills from the bottom, so the top edge rises as progress grows.
            progressRect.top = (int) (seekBarRect.bottom - seekBarRect.height() * progressRatio);
            thumbRect.set(0, 0, thw, thh);
            thumbRect.offsetTo((width - thumbRect.width()) / 2, progressRect.top - thh / 2);
            thumbCenter = (width - thumbRect.width()) / 2 + thw / 2;

            int thow = (width - getPaddingLeft() - getPaddingRight());
            int thoh = (pressedOverlay != null ? (int) ((float) pressedOverlay.getIntrinsicHeight() / pressedOverlay.getIntrinsicWidth() * thow) : thow);
            overlayRect.set(0, 0, thow, thoh);
            overlayRect.offsetTo((width - overlayRect.width()) / 2, progressRect.top - thoh / 2);
        }
    }



	private void setViewPressed(boolean pressed) {
		this.pressed = pressed;
		invalidate();
	}

	/**
	 * With decreaseSpeed, bar width × 100 / totalTime capped at 1: width 400 and totalTime 100000
	 * give 0.4. A zero result, as before the first layout when width is 0, falls back to 0.3.
	 */
	public void updateSensitivity(boolean decreaseSpeed, long totalTime) {
		if (decreaseSpeed) {
			sensitivity = Math.min(seekBarRect.width() * 100 / (totalTime * 1.0f), 1);
			if (sensitivity == 0) {
				sensitivity=0.3f;
			}
		} else {
			sensitivity = 1f;
		}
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

	public int getSeekBarWidth() {
		return seekBarRect.width();
	}

	public int getThumbCenter() {
		return thumbCenter;
	}

	@Override
	public boolean isPressed() {
		return pressed;
	}

	protected void setProgressValue(int progress, boolean fromUser) {
		// User changes that land on the current value stop here; programmatic calls always
		// relayout, redraw and notify.
		progress = progress < 0 ? 0 : (progress > max ? max : progress);
		if (fromUser && this.progress == progress) {
			return;
		}
		this.progress = progress;
		layoutElements(getWidth(), getHeight());
		invalidate();
		if (seekListener != null) {
			seekListener.onProgressChanged(this, progress, fromUser);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawProgress(canvas);
		drawStepMarks(canvas);
		if (drawThumb) {
		    drawThumbs(canvas);
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutElements(w, h);
		// Each mark is a fresh mutated copy of markDrawable or a new resource drawable, so each
		// keeps its own bounds. Example: bar left 20 and width 375 put the 75 mark at x 95, a
		// markWidth square centered on the view's vertical middle.
		stepMarks.clear();
		int[] stepPositions = {75, 175, 275};
		for (int stepPosition : stepPositions) {
			Drawable bitmap = markDrawable != null ? markDrawable.getConstantState().newDrawable().mutate() : getResources().getDrawable(R.drawable.step_seek_bar_bg);
			int x = seekBarRect.left + stepPosition * seekBarRect.width() / 375;
			int left = x - markWidth / 2;
			int top = getHeight()/ 2- markWidth/2;
			int right = x + markWidth / 2;
			int bottom = getHeight() / 2 + markWidth/2;
			bitmap.setBounds(left, top, right, bottom);
			stepMarks.add(bitmap);
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled every event returns true, so the rest of the gesture keeps arriving. A
        // press on the thumb itself makes seekToPosition do nothing and only starts a drag.
        if (!isEnabled()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clickDirectly) {
                // 点击事件，直接更新进度
                setViewPressed(true);
                seekToPosition(event.getX(), event.getY());
                if (snapToStep) {
                    progress = roundToStepMark(progress);
                    updateProgressFromTouch(progress);
                }
                if (seekListener != null) {
                    seekListener.onStartTracking(this);
                }
            } else {
                // 按下事件，检查是否在thumb区域
                if (!isInThumbArea(event.getX(), event.getY())) {
                    // Leaving pressed false makes this gesture's MOVE and UP events do nothing.
                    return true;  // 不在thumb区域，直接返回
                }
                setViewPressed(true);
                seekToPosition(event.getX(), event.getY());
                if (snapToStep) {
                    progress = roundToStepMark(progress);
                    updateProgressFromTouch(progress);
                }
                if (seekListener != null) {
                    seekListener.onStartTracking(this);
                }
            }
            // Drag deltas start from the press point, after any jump or snap.
            lastTouch.set(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pressed) {
                // 滑动事件，拖动进度条
                if (dragProgress(event.getX() - lastTouch.x, event.getY() - lastTouch.y)) {
                    lastTouch.set(event.getX(), event.getY());
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || 
                   event.getAction() == MotionEvent.ACTION_UP) {
            // 松开或取消事件，结束拖动
            if (!pressed) {
                // With no tracked press there is nothing to stop, so onStopTracking does not fire.
                return true;
            }
            setViewPressed(false);
            // The narrower release windows let a drag ending just outside them keep its exact
            // value.
            if (snapToStep) {
                progress = roundToStepMarkStrict(progress);
                updateProgressFromTouch(progress);
            }
            if (seekListener != null) {
                seekListener.onStopTracking(this);
            }
        }
        return true;
    }

	/**
	 * Drawable of the step marks, used from the next layout on.
	 */
	public void setBackgroundThumbDrawable(Drawable drawable) {
		markDrawable = drawable;
		// Once laid out, the marks are rebuilt now by replaying onSizeChanged with the current
		// size.
		if (getWidth() > 0) {
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		invalidate();
	}

	/**
	 * A speed bar snaps to the speed marks and draws them; a plain bar does neither.
	 */
	public void setSpeedSeekBar(boolean speedSeekBar) {
		// The current progress is not rounded here; snapping happens only on later touches.
		snapToStep = speedSeekBar;
		invalidate();
	}

	public void setClickDirectly(boolean clickDirectly) {
		this.clickDirectly = clickDirectly;
	}

	public void setDrawThumb(boolean drawThumb) {
		this.drawThumb = drawThumb;
		postInvalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Updates the thumb overlay's state right away; drawThumbs sets it again on each draw.
		if (thumbOverlay != null) {
			thumbOverlay.setState(enabled ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
		}
		super.setEnabled(enabled);
	}

	public void setMax(int max) {
		if (max <1) {
			max=1000;
		}
		if (this.max != max) {
			this.max = max;
			layoutElements(getWidth(), getHeight());
			invalidate();
		}
	}

	public void setOnSeekBarChangeListener(OnSeekChangeListener seekListener) {
		this.seekListener = seekListener;
	}

	@Keep
	public void setProgress(int progress) {
		setProgressValue(progress, false);
	}

	public void setProgressDrawable(Drawable drawable) {
		progressDrawable = drawable;
		invalidate();
	}

	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		invalidate();
	}

	public void setThumbOverlayColor(ColorStateList color) {
		if (thumbOverlay != null) {
			thumbOverlay = DrawableCompat.wrap(thumbOverlay);
			DrawableCompat.setTintList(thumbOverlay, color);
			thumbOverlay.setState(isEnabled() ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
			postInvalidate();
		}
        if (pressedOverlay != null) {
            pressedOverlay = DrawableCompat.wrap(pressedOverlay);
            // The pressed overlay always gets the white_70 color, whatever list is passed.
            DrawableCompat.setTintList(pressedOverlay, ColorStateList.valueOf(getResources().getColor(R.color.white_70)));
            pressedOverlay.setState(isEnabled() ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
            postInvalidate();
        }
	}

	public void setThumbOverlayKeepEnabledColor(ColorStateList color) {
		if (thumbOverlay != null) {
			thumbOverlay = DrawableCompat.wrap(thumbOverlay);
			DrawableCompat.setTintList(thumbOverlay, color);
			// Sets the enabled state without checking isEnabled; drawThumbs sets it from isEnabled
			// again on each draw.
			thumbOverlay.setState(SelectorUtils.STATE_ENABLED);
			postInvalidate();
		}
	}
}
