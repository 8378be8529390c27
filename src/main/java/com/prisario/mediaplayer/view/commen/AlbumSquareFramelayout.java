/*
 * Turns the frame into a square whose side is scaled by a ratio, 0.9 unless a layout attribute
 * sets another. onMeasure measures once normally, derives one side from the measured width and
 * height, then measures again with that side forced on both axes.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import video.player.mediaplayer.hdvideoplayer.R;

public class AlbumSquareFramelayout extends FrameLayout {

    private float aspectRatio = 0.9f;

    public AlbumSquareFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AlbumSquareFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlbumSquareFramelayout);
            aspectRatio = a.getFloat(0, aspectRatio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int smallMeasure = Math.min(width, height);
        // When width is the smaller side (or equal), the side is width times the ratio, e.g.
        // 400x600 gives 360; otherwise it is the smaller of height and width times ratio, e.g.
        // 400x300 gives 300.
        if (smallMeasure == width) {
            smallMeasure = (int) (smallMeasure * aspectRatio);
        } else {
            int tempWidth = (int) (width * aspectRatio);
            if (tempWidth < smallMeasure) {
                smallMeasure = tempWidth;
            }
        }
        smallMeasure = MeasureSpec.makeMeasureSpec(smallMeasure, MeasureSpec.EXACTLY);
        super.onMeasure(smallMeasure, smallMeasure);
    }
}
