/*
 * Calls one registered callback after each change of the window's visibility to VISIBLE; other
 * visibility values are ignored.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout that tells a listener each time its window becomes visible.
 */
public class MyTabLayout extends TabLayout {

    public interface WindowVisibilityCallback {
        void onVisible();
    }

    /**
     * Only one callback is held; setting another replaces it, and null removes it.
     */
    private WindowVisibilityCallback windowVisibilityCallback;

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWindowVisibilityCallback(WindowVisibilityCallback callback) {
        this.windowVisibilityCallback = callback;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The TabLayout handles the change before the callback runs.
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && windowVisibilityCallback != null) {
            windowVisibilityCallback.onVisible();
        }
    }
}
