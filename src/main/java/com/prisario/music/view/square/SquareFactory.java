/*
 * Builds SizeFactory rules that hold a layout's sides at a fixed ratio, either directly from a
 * base and ratio or from a layout's XML attributes. A square layout passes its measured width and
 * height to the rule. It then measures its children with the two EXACTLY specs the rule returns.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Size rules for the square layouts: a rule turns the measured width and height into the measure
 * specs the layout's children are measured with.
 */
public class SquareFactory {

    public interface SizeFactory {
        /**
         * Takes pixel sizes and returns a two-element array: index 0 is the width spec and index 1
         * is the height spec.
         */
        int[] measure(int width, int height);
    }

    /**
     * A rule keeping the sides at a fixed ratio: with base 0 the height is the width times the
     * ratio, otherwise the width is the height times the ratio.
     */
    public static SizeFactory create(final int base, final float ratio) {
        return new SizeFactory() {
            @Override
            public int[] measure(int width, int height) {
                // Example with base 0 and ratio 0.5: width 401 gives height (int) 200.5, which is
                // 200. The spec is 401 by 200, both EXACTLY. Any non-zero base derives the width
                // from the height instead.
                if (base == 0) {
                    height = (int) (width * ratio);
                } else {
                    width = (int) (height * ratio);
                }
                return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
            }
        };
    }

    /**
     * The rule given by a layout's square_base and square_ratio attributes; without them the
     * height follows the width.
     */
    public static SizeFactory createStrategy(Context context, AttributeSet attrs) {
        // The attributes are read from the SquareLinearLayout styleable even when a FrameLayout is
        // being built. The TypedArray is recycled before the rule is built, because only the two
        // plain values are kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareLinearLayout);
        int base = a.getInt(R.styleable.SquareLinearLayout_square_base, 0);
        float ratio = a.getFloat(R.styleable.SquareLinearLayout_square_ratio, 1f);
        a.recycle();
        return create(base, ratio);
    }
}
