/*
 * Linear layout whose measured width is always exactly one fifth of the width its parent offers,
 * with height measured as usual.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EqualizerItemLayout extends LinearLayout {
    public EqualizerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View.MeasureSpec.getMode(widthMeasureSpec);
        // each item takes a fifth of the available width
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec) / 5;
        // EXACTLY overrides the spec mode and any wrap_content: a 1000 px spec yields a 200 px
        // wide item.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
