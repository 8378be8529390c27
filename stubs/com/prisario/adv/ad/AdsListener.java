package com.prisario.adv.ad;

/**
 * Stand-in for the ad library's ads listener: the type AdvConfig and RequestSettings hold; no ad
 * is ever loaded, so nothing calls it back.
 */
public interface AdsListener {
}
