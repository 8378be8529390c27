package com.prisario.adv.request;

import android.app.Activity;

import com.prisario.adv.ad.AdShowCallback;
import com.prisario.adv.ad.FullScreenAd;

/**
 * Stand-in for the ad library's interstitial request: with no ad loaded, the result runs the
 * caller's callback at once, as after an ad that was not shown.
 */
public class InterstitialRequest {

    private final Activity activity;
    private Runnable callback;

    public InterstitialRequest(Activity activity) {
        this.activity = activity;
    }

    public InterstitialRequest setShowLoading(boolean showLoading) {
        return this;
    }

    public InterstitialRequest setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public boolean isRequestAllowed() {
        return RequestSettings.isAdsEnabled();
    }

    public void onRequestResult(FullScreenAd ad, boolean allowed) {
        if (ad == null) {
            runCallback();
            return;
        }
        ad.setShowCallback(new AdShowCallback() {
            @Override
            public void onAdShowResult(boolean shown) {
                runCallback();
            }
        });
        ad.show(activity);
    }

    private void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }
}
