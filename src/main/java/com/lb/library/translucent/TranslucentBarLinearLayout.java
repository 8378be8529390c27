/*
 * A LinearLayout, with the configuration callbacks of its parent, that passes window insets
 * through a TranslucentBarHelper driven by five padding flags. The flags are read from XML at
 * construction and can be changed later by the setAllow* setters, which write the helper's fields
 * directly. On each inset pass, through fitSystemWindows, computeSystemWindowInsets or
 * onApplyWindowInsets, the helper sees the insets either before or after the framework handles
 * them.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationLinearLayout;

import util.TranslucentBarStyleable;
import util.WindowUtils;

public class TranslucentBarLinearLayout extends ConfigurationLinearLayout {

    /**
     * Holds the padding flags. The setters request no new inset pass, so a changed flag only takes
     * effect at the next one.
     */
    private final TranslucentBarHelper translucentBarHelper = new TranslucentBarHelper();

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Uses the linear styleable. Status bar and overall navigation padding read the
            // Linear-suffixed indices, while left, right and bottom read the shared indices.
            // Missing attributes keep the helper's current values, and a null AttributeSet skips
            // this block.
            TypedArray ta = context.obtainStyledAttributes(attrs, TranslucentBarStyleable.TranslucentBarLinearLayout, defStyle, 0);
            translucentBarHelper.statusBarPadding = ta.getBoolean(TranslucentBarStyleable.allowStatusBarPaddingLinear, translucentBarHelper.statusBarPadding);
            translucentBarHelper.navigationBarPadding = ta.getBoolean(TranslucentBarStyleable.allowNavigationBarPaddingLinear, translucentBarHelper.navigationBarPadding);
            translucentBarHelper.navigationBarPaddingLeft = ta.getBoolean(TranslucentBarStyleable.allowNavigationBarPaddingLeft, translucentBarHelper.navigationBarPaddingLeft);
            translucentBarHelper.navigationBarPaddingRight = ta.getBoolean(TranslucentBarStyleable.allowNavigationBarPaddingRight, translucentBarHelper.navigationBarPaddingRight);
            translucentBarHelper.navigationBarPaddingBottom = ta.getBoolean(TranslucentBarStyleable.allowNavigationBarPaddingBottom, translucentBarHelper.navigationBarPaddingBottom);
            // Returns the TypedArray to the framework; it must not be used after this.
            ta.recycle();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets insets, Rect outLocalInsets) {
        WindowInsets result = super.computeSystemWindowInsets(insets, outLocalInsets);
        // Runs after super has filled outLocalInsets, so the helper adjusts that rectangle. The
        // returned insets stay whatever super produced.
        translucentBarHelper.applyPadding(outLocalInsets, WindowUtils.hasNavigationBar(this));
        return result;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Runs before super, so the framework fits the view using the rectangle as the helper left
        // it.
        translucentBarHelper.applyPadding(insets, WindowUtils.hasNavigationBar(this));
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        translucentBarHelper.applyWindowInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    public void setAllowNavigationBarPadding(boolean allowNavigationBarPadding) {
        this.translucentBarHelper.navigationBarPadding = allowNavigationBarPadding;
    }

    public void setAllowNavigationBarPaddingBottom(boolean allowNavigationBarPaddingBottom) {
        this.translucentBarHelper.navigationBarPaddingBottom = allowNavigationBarPaddingBottom;
    }

    public void setAllowNavigationBarPaddingLeft(boolean allowNavigationBarPaddingLeft) {
        this.translucentBarHelper.navigationBarPaddingLeft = allowNavigationBarPaddingLeft;
    }

    public void setAllowNavigationBarPaddingRight(boolean allowNavigationBarPaddingRight) {
        this.translucentBarHelper.navigationBarPaddingRight = allowNavigationBarPaddingRight;
    }

    public void setAllowStatusBarPadding(boolean allowStatusBarPadding) {
        this.translucentBarHelper.statusBarPadding = allowStatusBarPadding;
    }

    /**
     * Drops any listener, so the framework keeps calling onApplyWindowInsets and the helper is
     * never bypassed.
     */
    @Override
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener) {
        // NOOP
    }

}
