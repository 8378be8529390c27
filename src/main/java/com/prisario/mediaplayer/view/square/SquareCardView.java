/*
 * A card view that is always measured square, with its height taken from the width its parent
 * allows.
 */
package com.prisario.mediaplayer.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {
    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(FrameLayout.getDefaultSize(0, widthMeasureSpec), FrameLayout.getDefaultSize(0, heightMeasureSpec));
        // getDefaultSize(0, spec) gives the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED, so an offered width of 120 px gives a 120 × 120 card, and an unspecified
        // width gives 0 × 0.
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
