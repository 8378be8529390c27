/*
 * Text view that draws a straight line under its text area, using the text paint, between the left
 * and right padding.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.DensityUtils;

public class UnderlineTextView extends AppCompatTextView {
    private float lineThickness;

    public UnderlineTextView(Context context, AttributeSet attr) {
        super(context, attr);
        lineThickness = DensityUtils.dp2px(context, 1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Places the line near the bottom edge: 1 dp at density 3 is 3 px, so a view 60 px tall
        // draws the line at 60 - 1.5 - 0.5 = 58.
        float widthY = getHeight() - lineThickness / 2 - 0.5f;
        canvas.drawLine(getPaddingLeft(), widthY, getWidth() - getPaddingRight(), widthY, getPaint());
    }
}
