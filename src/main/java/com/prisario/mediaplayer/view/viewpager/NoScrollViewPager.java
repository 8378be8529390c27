/*
 * A ViewPager whose one-argument setCurrentItem always jumps straight to the page, never playing
 * the smooth-scroll animation.
 */
package com.prisario.mediaplayer.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
