package com.prisario.adv.ad;

import android.app.Activity;

/**
 * Stand-in for the ad library's loaded ad: none is ever loaded, so showing one only reports that
 * nothing was shown.
 */
public abstract class BaseAd {

    private AdShowCallback showCallback;

    public abstract int getType();

    public void setShowCallback(AdShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    public void show(Activity activity) {
        if (showCallback != null) {
            showCallback.onAdShowResult(false);
        }
    }
}
