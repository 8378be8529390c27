/*
 * A NestedScrollView that turns an over-drag at either end into a stretch of a header or footer
 * view. On the first touch it caches the measured sizes of both views. ACTION_MOVE either hands
 * the event to normal scrolling or turns the finger travel into a zoom amount. ACTION_UP reports
 * quick taps and animates both views back to their cached size. Zoom amounts are positive for the
 * top view and negative for the bottom view.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public class ScrollZoomView extends NestedScrollView {

  private View zoomTopView;
  private View zoomBottomView;
  /**
   * View-local y where the current zoom gesture began; changeY is measured from here, not from
   * ACTION_DOWN.
   */
  private float downY = 0;
  private int topViewWidth = 0;
  private int topViewHeight = 0;
  private int bottomViewWidth = 0;
  private int bottomViewHeight = 0;
  private boolean zooming = false;
  /**
   * Fraction of finger travel turned into zoom pixels.
   */
  private float scaleRatio = 0.4F;
  // 反弹动画的时间比例
  private float replyRatio = 0.5f;
  // 拖动距离超过该值后才加宽视图
  private float moveDistance = 300;
  // 是否横向放大
  private boolean transverse = true;

  private OnZoomListener onZoomListener;
  private OnScrollViewSingleClickListener singleClickListener;
  private long downTime;
  /**
   * Screen y at ACTION_DOWN, used to tell drag direction and taps; cleared to 0 on ACTION_UP.
   */
  float downRawY;

  public ScrollZoomView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public ScrollZoomView(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, attr, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    setOverScrollMode(OVER_SCROLL_NEVER);
    // The top view is the first child of the scroll content; the bottom view is the last child of
    // the scroll view's last child, so with one content child both come from the same container.
    if (getChildAt(0) != null && getChildAt(0) instanceof ViewGroup && zoomTopView == null) {
      ViewGroup scrollChild = (ViewGroup) getChildAt(0);
      if (scrollChild.getChildCount() > 0) {
        zoomTopView = scrollChild.getChildAt(0);
      }

      if (getChildCount() >= 1) {
        ViewGroup container = (ViewGroup) getChildAt(getChildCount() - 1);
        if (container != null && container instanceof ViewGroup && zoomBottomView == null) {
          if (container.getChildCount() >= 1) {
            zoomBottomView = container.getChildAt(container.getChildCount() - 1);
          }
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Sizes are read lazily on the first touch, when layout has measured the views, and re-read
    // while still zero.
    if (topViewWidth <= 0 || topViewHeight <= 0) {
      topViewWidth = zoomTopView.getMeasuredWidth();
      topViewHeight = zoomTopView.getMeasuredHeight();
    }
    if (bottomViewWidth <= 0 || bottomViewHeight <= 0) {
      bottomViewWidth = zoomBottomView.getMeasuredWidth();
      bottomViewHeight = zoomBottomView.getMeasuredHeight();
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        ev.getRawX();
        downRawY = ev.getRawY();
        downTime = System.currentTimeMillis();
        break;

      case MotionEvent.ACTION_MOVE:
        if (!zooming) {
          // Outside a zoom, the event scrolls normally unless the view is at the top, or it cannot
          // scroll further down and the finger is above its down point.
          if (!(getScrollY() == 0) && (canScrollVertically(1) || !(ev.getRawY() < downRawY))) {
            return super.onTouchEvent(ev);
          } else {
            // 开始缩放时记录起点
            downY = ev.getY();
          }
        }
        // A 500 px drag with scaleRatio 0.4 gives a changeY of 200.
        int changeY = (int) ((ev.getY() - downY) * scaleRatio);
        // Downward or zero travel zooms the top view and consumes the event, so the content does
        // not scroll meanwhile.
        if (changeY >= 0) {
          zooming = true;
          setTopViewZoom(changeY);
          return true;
        } else {
          // Upward travel zooms the bottom view only at the bottom edge, with the finger above
          // where it went down.
          if (!canScrollVertically(1) && ev.getRawY() < downRawY) {
            zooming = true;
            setBottomViewZoom(changeY);
          }
        }
        break;

      case MotionEvent.ACTION_UP:
        // A tap is under 200 ms with under 10 px of vertical travel.
        if (System.currentTimeMillis() - downTime < 200 && Math.abs(downRawY - ev.getRawY()) < 10 && singleClickListener != null) {
          singleClickListener.onSingleClick();
        }
        zooming = false;
        downRawY = 0;
        resetTopView();
        resetBottomView();
        break;

      default:
        break;
    }
    return super.onTouchEvent(ev);
  }

  /**
   * 放大zoomView
   */
  public void setTopViewZoom(float changeY) {
    // Without a cached size there is nothing to scale from.
    if (topViewWidth <= 0 || topViewHeight <= 0) return;

    if (changeY < 0) return;
    ViewGroup.LayoutParams layoutParams = zoomTopView.getLayoutParams();
    // Width grows only past moveDistance. With width 1080 and changeY 400 it becomes 1480, while
    // the height always scales by (width + changeY) / width, so 600 becomes about 822.
    if (transverse && changeY > moveDistance) {
      layoutParams.width = (int) (topViewWidth + changeY);
      if (onZoomListener != null) {
        onZoomListener.onTopViewZoom(changeY);
      }
    } else {
      layoutParams.width = topViewWidth;
    }
    layoutParams.height = (int) (topViewHeight * ((topViewWidth + changeY) / topViewWidth));
    ((MarginLayoutParams) layoutParams).setMargins(-(layoutParams.width - topViewWidth) / 2, 0, 0, 0);
    zoomTopView.setLayoutParams(layoutParams);
  }

  /**
   * 放大zoomBottomView
   */
  public void setBottomViewZoom(float changeY) {
    if (bottomViewWidth <= 0 || bottomViewHeight <= 0) return;

    if (changeY > 0) return;
    ViewGroup.LayoutParams layoutParams = zoomBottomView.getLayoutParams();
    if (transverse && -changeY > moveDistance) {
      layoutParams.width = (int) (bottomViewWidth - changeY);
      if (onZoomListener != null) {
        onZoomListener.onBottomViewZoom(changeY);
      }
    } else {
      layoutParams.width = bottomViewWidth;
    }
    layoutParams.height = (int) (bottomViewHeight * ((bottomViewWidth - changeY) / bottomViewWidth));
    ((MarginLayoutParams) layoutParams).setMargins(-(layoutParams.width - bottomViewWidth) / 2, 0, 0, 0);
    zoomBottomView.setLayoutParams(layoutParams);
  }

  /**
   * 顶部视图回弹到原始大小
   */
  private void resetTopView() {
    // Animates the current excess over the cached width, or height when not transverse, down to 0
    // through setTopViewZoom. The duration is the excess times replyRatio in ms, so 200 px at 0.5
    // takes 100 ms.
    float mWidth = transverse ? zoomTopView.getMeasuredWidth() : zoomTopView.getMeasuredHeight();
    float initWidth = transverse ? topViewWidth : topViewHeight;
    ValueAnimator anim = ValueAnimator.ofFloat(mWidth - initWidth, 0.0F).setDuration((long) ((mWidth - initWidth) * replyRatio));
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setTopViewZoom((Float) animation.getAnimatedValue());
      }
    });
    anim.start();
  }

  private void resetBottomView() {
    float mWidth = transverse ? zoomBottomView.getMeasuredWidth() : zoomBottomView.getMeasuredHeight();
    float initWidth = transverse ? bottomViewWidth : bottomViewHeight;
    ValueAnimator anim = ValueAnimator.ofFloat(mWidth - initWidth, 0.0F).setDuration((long) ((mWidth - initWidth) * replyRatio));
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Negated because setBottomViewZoom only accepts zero or negative amounts.
        setBottomViewZoom(-(Float) animation.getAnimatedValue());
      }
    });
    anim.start();
  }

  /**
   * Replaces the view chosen in onFinishInflate; the size cache only refills while it is zero.
   */
  public void setZoomTopView(View mZoomView) {
    this.zoomTopView = mZoomView;
  }

  public void setZoomBottomView(View view) {
    this.zoomBottomView = view;
  }

  public void setmScaleTimes(int times) { // 兼容
  }

  /**
   * Milliseconds of rebound per pixel of excess size.
   */
  public void setmReplyRatio(float replyRatio) {
    this.replyRatio = replyRatio;
  }

  /**
   * Called only when the width grows past moveDistance in transverse mode, with a positive amount
   * for the top view and a negative one for the bottom view.
   */
  public interface OnZoomListener {
    void onTopViewZoom(float changeY);

    void onBottomViewZoom(float changeY);
  }

  public void setOnZoomListener(OnZoomListener onZoomListener) {
    this.onZoomListener = onZoomListener;
  }

  public void setmScaleRatio(float scaleRatio) {
    this.scaleRatio = scaleRatio;
  }

  // 拖动距离超过该值后才加宽视图
  public void setMoveDistance(float moveDistance) {
    this.moveDistance = moveDistance;
  }

  public void setTransverse(boolean transverse) {
    this.transverse = transverse;
  }

  public interface OnScrollViewSingleClickListener {
    // 当点击动作不滑动的时候触发
    void onSingleClick();
  }

  public void setOnScrollViewSingleClickListener(OnScrollViewSingleClickListener singleClickListener) {
    this.singleClickListener = singleClickListener;
  }
}
