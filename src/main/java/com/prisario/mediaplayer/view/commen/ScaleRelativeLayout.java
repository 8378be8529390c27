/*
 * A RelativeLayout that lays its children out at full screen size and then draws them scaled
 * uniformly, so the screen height fits its own height minus vertical padding, centered
 * horizontally. onMeasure stores the size offered by the parent and the screen size for
 * dispatchDraw to use.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lb.library.ScreenUtils;

public class ScaleRelativeLayout extends RelativeLayout {
    float measuredWidth, measuredHeight, designWidth, designHeight;
    boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        // Example: screen height 2000, view height 1000, no padding: scale 0.5 about the center at
        // y 500, then a shift of -500 scaled units, so child y 0 lands at 0 and child y 2000 at
        // 1000.
        float scale = (measuredHeight - getPaddingTop() - getPaddingBottom()) / designHeight;
        canvas.scale(scale, scale, measuredWidth / 2, measuredHeight / 2);
        canvas.translate(0, (measuredHeight - designHeight) / 2);
        super.dispatchDraw(canvas);

        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When set, every touch is taken here and children stop receiving touches.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's offer is recorded before super.onMeasure, which measures for the screen
        // size and overwrites the measured size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        designHeight = ScreenUtils.getScreenHeight(getContext());
        designWidth = ScreenUtils.getScreenWidth(getContext());


        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

        int childWidthSize = (int) designWidth;
        int childHeightSize = (int) designHeight;

        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }
}
