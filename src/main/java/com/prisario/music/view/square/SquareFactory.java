package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rules for the square layouts: a rule turns the measured width and height into the measure
 * specs the layout's children are measured with.
 */
public class SquareFactory {

    public interface SizeFactory {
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
}
