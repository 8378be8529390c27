package com.prisario.adv.request;

import android.app.Activity;

/**
 * Stand-in for the ad library's exit interstitial request; like every request it shows no ad.
 */
public class ExitInterstitialRequest extends InterstitialRequest {

    public ExitInterstitialRequest(Activity activity) {
        super(activity);
    }

    public ExitInterstitialRequest setCancelable(boolean cancelable) {
        return this;
    }

    public ExitInterstitialRequest setDarkTheme(boolean darkTheme) {
        return this;
    }
}
