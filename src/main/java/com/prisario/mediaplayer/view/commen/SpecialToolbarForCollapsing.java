/*
 * A Toolbar whose height is always measured as the theme's actionBarSize. On KitKat and later the
 * status bar height is added to that, and the same amount becomes top padding, so the toolbar's
 * content sits below the status bar.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.R;
import com.lb.library.ScreenUtils;

public class SpecialToolbarForCollapsing extends Toolbar {

    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves the Material library's actionBarSize attribute and converts it to pixels with the
     * display metrics, truncating any fraction.
     */
    private int getActionBarSize() {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(
                R.attr.actionBarSize, tv, true);
        return (int) tv.getDimension(getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int saveHeight = getActionBarSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            // Top padding is reset on every measure pass, so a top padding set from outside is
            // replaced.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
            saveHeight += statusBarHeight;
        }
        // EXACTLY ignores the parent's height constraint, while width passes through unchanged.
        // Example: an action bar size of 168 plus a status bar of 72 measures to 240.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(saveHeight, MeasureSpec.EXACTLY));
    }

}
