/*
 * A linear layout whose measuring can be reshaped by a SquareFactory strategy, built from the XML
 * attributes at inflation or replaced later through setSquare. With no strategy it measures
 * exactly like a plain LinearLayout.
 */
package com.prisario.mediaplayer.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prisario.music.view.square.SquareFactory;

public class SquareLinearLayout extends LinearLayout {
    private SquareFactory.SizeFactory squareStrategy;

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        squareStrategy = SquareFactory.createStrategy(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareStrategy != null) {
            setMeasuredDimension(LinearLayout.getDefaultSize(0, widthMeasureSpec), LinearLayout.getDefaultSize(0, heightMeasureSpec));
            // The strategy receives the resolved pixel width and height, and its two results are
            // passed to super.onMeasure unchanged as the width and height measure specs.
            int[] measure = squareStrategy.measure(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(measure[0], measure[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Passing null restores plain LinearLayout measuring; the new strategy applies from the next
     * measure pass.
     */
    public void setSquare(SquareFactory.SizeFactory strategy) {
        this.squareStrategy = strategy;
    }
}
