/*
 * Lays its children out in a square box sized from the first measure pass and a ratio read from
 * XML, 0.9 by default.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import video.player.mediaplayer.hdvideoplayer.R;

public class AlbumSquareFramelayout extends FrameLayout {
    private float ratio = 0.9f;

    public AlbumSquareFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AlbumSquareFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlbumSquareFramelayout);
            // Attribute index 0 of the styleable overrides the ratio; without it the 0.9 default
            // stays.
            ratio = typedArray.getFloat(0, ratio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = this.getMeasuredWidth();
        int heightSize = this.getMeasuredHeight();
        int scale = Math.min(widthSize, heightSize);
        // Narrow or square: width 400 and height 1000 give a 360 side at ratio 0.9. Wide: width
        // 1000 and height 400 scale the width to 900, then the smaller value, 400, is taken.
        if (scale == widthSize) {
            heightSize = (int) (scale * ratio);

        } else {
            widthSize = (int) (widthSize * ratio);
            heightSize = widthSize < heightSize ? widthSize : heightSize;

        }
        int newHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        // The height spec is passed for both dimensions, so the view ends up square.
        super.onMeasure(newHeightSpec, newHeightSpec);

    }

}
