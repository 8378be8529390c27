package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad library's native ad container: no native ad is ever loaded, so showing adds
 * no child and the caller keeps its ad area hidden.
 */
public class NativeAdsContainer extends FrameLayout {

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGroupName(String groupName) {
    }

    public void setInflateLayoutId(int layoutId) {
    }

    public void showAd() {
    }

    public void hideAd() {
        removeAllViews();
    }
}
