package com.prisario.adv.request;

import android.app.Activity;

/**
 * Stand-in for the ad library's feature interstitial request; like every request it shows no ad.
 */
public class FeatureInterstitialRequest extends InterstitialRequest {

    public FeatureInterstitialRequest(Activity activity, String group, String entry) {
        super(activity);
    }

    public FeatureInterstitialRequest setInterval(int interval) {
        return this;
    }
}
