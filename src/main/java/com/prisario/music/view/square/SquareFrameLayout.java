/*
 * Measures itself from the parent's specs, then remeasures through FrameLayout with exact specs.
 * Those specs come from the SquareFactory rule if one is set, otherwise from the width alone.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout as high as it is wide, or sized by the rule given to setSquare.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareFactory.SizeFactory square;

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED; the rule starts from these values.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (square != null) {
            int[] measure = square.measure(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(measure[0], measure[1]);
            return;
        }
        // Without a rule, both specs come from the width, so 300 px wide gives 300 × 300 whatever
        // height the parent offered.
        int size = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }

    /**
     * Takes effect from the next measure pass.
     */
    public void setSquare(SquareFactory.SizeFactory square) {
        this.square = square;
        requestLayout();
    }
}
