package com.prisario.adv.ad;

/**
 * Stand-in for the ad library's full-screen (interstitial) ad, type 2; never loaded.
 */
public abstract class FullScreenAd extends BaseAd {

    @Override
    public int getType() {
        return 2;
    }
}
