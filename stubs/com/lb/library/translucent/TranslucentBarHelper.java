package com.lb.library.translucent;

import android.graphics.Rect;
import android.view.WindowInsets;

/**
 * Decides which system bar insets a translucent-bar layout keeps as padding.
 */
public class TranslucentBarHelper {

    public boolean statusBarPadding = true;
    public boolean navigationBarPadding = true;
    public boolean navigationBarPaddingLeft = true;
    public boolean navigationBarPaddingRight = true;
    public boolean navigationBarPaddingBottom = true;

    /** Clears, in place, the insets this layout does not pad for. */
    public void applyPadding(Rect insets, boolean hasNavigationBar) {
        if (insets == null) {
            return;
        }
        if (!statusBarPadding) {
            insets.top = 0;
        }
        boolean navigation = navigationBarPadding && hasNavigationBar;
        if (!navigation || !navigationBarPaddingLeft) {
            insets.left = 0;
        }
        if (!navigation || !navigationBarPaddingRight) {
            insets.right = 0;
        }
        if (!navigation || !navigationBarPaddingBottom) {
            insets.bottom = 0;
        }
    }

    /** The insets with the parts this layout does not pad for cleared. */
    @SuppressWarnings("deprecation")
    public WindowInsets applyWindowInsets(WindowInsets insets) {
        if (insets == null) {
            return null;
        }
        Rect rect = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        applyPadding(rect, true);
        return insets.replaceSystemWindowInsets(rect);
    }
}
