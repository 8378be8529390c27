package com.prisario.adv.repository;

import com.prisario.adv.ad.BaseAd;

/**
 * Stand-in for the ad library's ad repository: it loads nothing, so no unit ever has an ad.
 */
public class AdRepository {

    public void setRequestInterval(int requestInterval) {
    }

    public BaseAd getAd(String unit) {
        return null;
    }

    public boolean hasAd(String unit) {
        return false;
    }

    public void remove(String unit) {
    }
}
