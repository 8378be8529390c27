package com.prisario.adv.ad;

import com.prisario.adv.NativeAdsContainer;

/**
 * Stand-in for the ad library's native ad; never loaded, so it puts nothing in a container.
 */
public abstract class NativeAd extends BaseAd {

    public void setAdsContainer(NativeAdsContainer adsContainer) {
    }

    public void loadAd() {
    }
}
