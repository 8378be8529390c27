/*
 * A row of dots for a ViewPager, one per adapter page, with the current page's dot shown in the
 * selected drawable. setViewPager builds the dots, registers this view as the pager's page-change
 * listener and moves the selection to the pager's current item. onPageSelected restyles and
 * animates the old and new dots with two animators shared by all dots. It also forwards every page
 * event to an optional listener set later with setOnPageChangeListener. Sizes, margins, drawables
 * and animators come from XML attributes, with fallback defaults.
 */
package com.prisario.music.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import video.player.mediaplayer.hdvideoplayer.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    // specify the animator resource id as attribute
    private int selectAnimatorResId;
    private int unselectAnimatorResId;

    // specify the indicator resource id as attribute
    private int selectedDrawableResId;
    private int unselectedDrawableResId;

    // indicator width, height
    private int indicatorWidth;
    private int indicatorHeight;

    // indicator margin
    private int indicatorMargin;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    // animator for indicator
    private Animator selectAnimator;
    private Animator unselectAnimator;

    // current page position
    private int currentPosition = 0;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectAnimatorResId = R.anim.scale_with_alpha;
        // -1 marks that there is no unselect animator; init then builds one by reversing the
        // select animator.
        unselectAnimatorResId = -1;
        selectedDrawableResId = R.drawable.white_radius;
        unselectedDrawableResId = R.drawable.white_radius;

        init(context, attrs);
    }

    private void addIndicator(int backgroundDrawableId, Animator animator) {
        // Each animator is shared by all dots, so a running one is ended, jumping its current
        // target to the final values, before it is retargeted to the new dot.
        if (animator.isRunning()) {
            animator.end();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams currentIndicatorParams = (LayoutParams) indicator.getLayoutParams();
        // Margins go on both sides, so neighbouring dots sit two margins apart.
        currentIndicatorParams.leftMargin = indicatorMargin;
        currentIndicatorParams.rightMargin = indicatorMargin;
        indicator.setLayoutParams(currentIndicatorParams);
        animator.setTarget(indicator);
        animator.start();
    }

    private void createIndicators(ViewPager viewPager) {
        removeAllViews();
        // The pager must already have an adapter; a count of zero leaves the row empty.
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        // add selected indicator
        addIndicator(selectedDrawableResId, selectAnimator);

        // add unselected indicator
        for (int i = 1; i < count; i++) {
            addIndicator(unselectedDrawableResId, unselectAnimator);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            // Styleable indices: 6 is width, 4 height, 5 margin, 0 and 1 the select and unselect
            // animators, and 2 and 3 the selected and unselected drawables.
            indicatorWidth = typedArray.getDimensionPixelSize(6, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(4, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(5, -1);

            selectAnimatorResId = typedArray.getResourceId(0, R.anim.scale_with_alpha);
            unselectAnimatorResId = typedArray.getResourceId(1, -1);

            // When attributes are present, these defaults replace the constructor's white_radius
            // drawables.
            selectedDrawableResId = typedArray.getResourceId(2, R.drawable.musicplay_indicator);
            unselectedDrawableResId = typedArray.getResourceId(3, R.drawable.musicplay_indicator);

            typedArray.recycle();
        }

        // -1 means the attribute was absent or no attrs were given; each such size becomes 5 dp.
        indicatorWidth = (indicatorWidth == -1) ? dpToPx(5) : indicatorWidth;
        indicatorHeight = (indicatorHeight == -1) ? dpToPx(5) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;
    }

    private void init(Context context, AttributeSet attrs) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        readAttributes(context, attrs);

        selectAnimator = AnimatorInflater.loadAnimator(context, selectAnimatorResId);

        if (unselectAnimatorResId == -1) {
            // A second copy of the select animator is loaded so the two can run at the same time
            // on different dots.
            unselectAnimator = AnimatorInflater.loadAnimator(context, selectAnimatorResId);
            unselectAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectAnimator = AnimatorInflater.loadAnimator(context, unselectAnimatorResId);
        }
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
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

        // Ending both animators first snaps any dot still animating to its final state, since the
        // animators are about to be retargeted.
        if (unselectAnimator.isRunning()) {
            unselectAnimator.end();
        }

        if (selectAnimator.isRunning()) {
            selectAnimator.end();
        }

        // get the previously selected indicator view and animate it as unselected
        View currentIndicator = this.getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableResId);
        unselectAnimator.setTarget(currentIndicator);
        unselectAnimator.start();

        // get the newly selected indicator view and animate it as selected
        View selectedIndicator = this.getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableResId);
        selectAnimator.setTarget(selectedIndicator);
        selectAnimator.start();

        // save the last selected position
        currentPosition = position;
    }

    public void setIndicatorColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            // With multiplier 1, the red and green channels are zeroed and blue nearly so, then
            // color is added, so each dot's RGB becomes color while its alpha is kept. Only
            // existing dots are tinted; dots rebuilt later by setViewPager are not.
            getChildAt(i).getBackground().setColorFilter(new LightingColorFilter(1, color));
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }

        this.pageChangeListener = onPageChangeListener;
        // Removed first, so the pager holds this listener only once.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The dots are built with the first one selected, and the selection is then moved to the
        // current item.
        currentPosition = 0;
        createIndicators(viewPager);
        viewPager.addOnPageChangeListener(this);
        // An empty adapter leaves no children, so no selection is made.
        if (getChildCount() > 0) {
            onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Runs the animation backwards: input 0 maps to 1, input 0.25 to 0.75 and input 1 to
            // 0.
            return Math.abs(1.0f - input);
        }
    }
}
