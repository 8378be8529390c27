package com.prisario.adv.ad;

/**
 * Stand-in for the ad library's show callback: told whether an ad was shown.
 */
public interface AdShowCallback {

    void onAdShowResult(boolean shown);
}
