/*
 * Shows one dot per ViewPager page, animating the selected page's dot in and the previous one out.
 * setViewPager builds the dots from the adapter count, registers itself as page listener and
 * selects the pager's current page; onPageSelected then swaps dot backgrounds and retargets the
 * two shared animators. A listener given to setOnPageChangeListener gets each page callback first,
 * and setViewPager must be called before it. Sizes, drawables and animators come from layout
 * attributes or defaults.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import video.player.mediaplayer.hdvideoplayer.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int animatorInResId = R.anim.scale_with_alpha;
    /**
     * -1 means no out animator was given; init then reuses the in animator played backwards.
     */
    private int animatorOutResId = -1;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    private int selectedDrawableId = R.drawable.white_radius;
    private int unselectedDrawableId = R.drawable.white_radius;
    private Animator animatorIn;
    private Animator animatorOut;
    private int currentPosition = 0;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * One animator object serves all dots, so a running one is ended before being retargeted;
     * after building, each animator is left on the last dot it started.
     */
    private void addIndicator(int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }
        View Indicator = new View(getContext());
        Indicator.setBackgroundResource(backgroundDrawableId);
        addView(Indicator, indicatorWidth, indicatorHeight);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) Indicator.getLayoutParams();
        lp.leftMargin = indicatorMargin;
        lp.rightMargin = indicatorMargin;
        Indicator.setLayoutParams(lp);
        animator.setTarget(Indicator);
        animator.start();
    }

    private void createIndicators(ViewPager mViewpager) {
        removeAllViews();
        // The pager needs an adapter already; a count of zero leaves the indicator empty.
        int count = mViewpager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        // The first dot is built as selected to match currentPosition 0.
        addIndicator(selectedDrawableId, animatorIn);

        for (int i = 1; i < count; i++) {
            addIndicator(unselectedDrawableId, animatorOut);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            // -1 marks an absent size so the lines after the if can substitute 5dp.
            indicatorWidth = typedArray.getDimensionPixelSize(6, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(4, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(5, -1);
            animatorInResId = typedArray.getResourceId(0, R.anim.scale_with_alpha);
            animatorOutResId = typedArray.getResourceId(1, -1);
            // With attributes present, missing drawables fall back to a different drawable than
            // the field defaults used when attrs is null.
            selectedDrawableId = typedArray.getResourceId(2, R.drawable.musicplay_indicator);
            unselectedDrawableId = typedArray.getResourceId(3, R.drawable.musicplay_indicator);
            typedArray.recycle();
        }
        // E.g. at density 2.0, dpToPx(5) = (int) 10.5 = 10 pixels.
        indicatorWidth = (indicatorWidth == -1) ? dpToPx(5) : indicatorWidth;
        indicatorHeight = (indicatorHeight == -1) ? dpToPx(5) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);
        animatorIn = AnimatorInflater.loadAnimator(context, animatorInResId);
        if (animatorOutResId == -1) {
            animatorOut = AnimatorInflater.loadAnimator(context, animatorInResId);
            animatorOut.setInterpolator(new ReverseInterpolator());
        } else {
            animatorOut = AnimatorInflater.loadAnimator(context, animatorOutResId);
        }
    }

    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Maps progress 0..1 to 1..0, e.g. 0.25 becomes 0.75.
            return Math.abs(1.0f - input);
        }
    }


    public int dpToPx(float dpValue) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        // Both shared animators are ended first so each finishes on its old dot before being moved
        // to a new one.
        if (animatorOut.isRunning()) {
            animatorOut.end();
        }
        if (animatorIn.isRunning()) {
            animatorIn.end();
        }
        // A position with no dot makes getChildAt return null and the next call throw, so the dots
        // must match the adapter count.
        View currentIndicator = getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableId);
        animatorOut.setTarget(currentIndicator);
        animatorOut.start();

        View selectedIndicator = getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableId);
        animatorIn.setTarget(selectedIndicator);
        animatorIn.start();

        currentPosition = position;
    }

    public void setIndicatorColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Drawable background = child.getBackground();
            // A multiplier of 1 nearly zeroes every channel and the added colour replaces it, so
            // each dot turns the given colour.
            background.setColorFilter(new LightingColorFilter(1, color));
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        this.pageChangeListener = pageListener;
        // Removing first keeps the indicator registered once even if this is called repeatedly.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The dots are built with the first one selected, so the selection then moves from it to
        // the current page.
        currentPosition = 0;
        createIndicators(viewPager);
        this.viewPager.addOnPageChangeListener(this);
        if (getChildCount() > 0) {
            onPageSelected(viewPager.getCurrentItem());
        }
    }
}
