package com.lb.library.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * Window and frame settings shared by the dialogs built on {@link CommenBaseDialog}.
 */
public class CommenBaseParams {

    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public float dimAmount = 0.5f;
    public Drawable background;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int contentVerticalPadding;
    public int contentHorizontalPadding;

    /**
     * One key per activity and params object: showing the same params again in the same activity
     * finds the dialog already made for them.
     */
    public String getTag(Activity activity) {
        String owner = activity == null ? "" : activity.getClass().getName() + "@" + System.identityHashCode(activity);
        return owner + "/" + getClass().getName() + "@" + System.identityHashCode(this);
    }
}
