package com.prisario.adv;

import android.content.Context;

/**
 * Stand-in for the ad library's full-screen native ad container; holds no ad.
 */
public class FullNativeAdsContainer extends NativeAdsContainer {

    public FullNativeAdsContainer(Context context) {
        super(context);
    }
}
