/*
 * Collects ad settings with defaults, through chainable setters, for AdvManager.init to hand to
 * MobileAds and RequestSettings. The getters return the live fields and collections, so changes
 * made through a returned list or array reach this config.
 */
package com.prisario.adv;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.prisario.adv.ad.AdsListener;
import com.prisario.appwall.listener.AppWallListener;

import java.util.ArrayList;
import java.util.List;

public class AdvConfig {
    private OnInitializationCompleteListener initListener;
    private boolean enabled = true;
    private boolean testMode = false;
    private String maxAdContentRating = null;
    private int requestInterval = 500;
    private boolean muted = true;
    /**
     * 40 * 1000L is computed as a long, giving 40000; init passes it to
     * RequestSettings.setCacheDuration.
     */
    private long cacheDuration = 40 * 1000L;

    /**
     * addTestDevice appends without checking, so duplicates are kept.
     */
    private List<String> testDeviceIds = new ArrayList();

    private AdsListener adsListener;
    /**
     * Only primaryFlags has a setter here; secondaryFlags and intParams can be filled only through
     * the arrays their getters return. The 5 is an initial capacity, not a limit.
     */
    private final SparseBooleanArray primaryFlags = new SparseBooleanArray(5);
    private final SparseBooleanArray secondaryFlags = new SparseBooleanArray(5);
    private final SparseIntArray intParams = new SparseIntArray(5);
    private AppWallListener appWallListener;

    AdvConfig addTestDevice(String str) {
        this.testDeviceIds.add(str);
        return this;
    }

    public String getMaxAdContentRating() {
        return this.maxAdContentRating;
    }

    public int getRequestInterval() {
        return this.requestInterval;
    }

    public AdsListener getAdsListener() {
        return this.adsListener;
    }

    public long getCacheDuration() {
        return this.cacheDuration;
    }

    public SparseBooleanArray getPrimaryFlags() {
        return this.primaryFlags;
    }

    public SparseBooleanArray getSecondaryFlags() {
        return this.secondaryFlags;
    }

    public SparseIntArray getIntParams() {
        return this.intParams;
    }

    public AppWallListener getAppWallListener() {
        return this.appWallListener;
    }

    public OnInitializationCompleteListener getInitListener() {
        // With no listener set, a fresh no-op listener is returned on each call and not stored, so
        // callers never receive null.
        if (this.initListener == null) {
            return new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            };
        }
        return this.initListener;
    }

    public List<String> getTestDeviceIds() {
        return this.testDeviceIds;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getMuted() {
        return this.muted;
    }

    public boolean getTestMode() {
        return this.testMode;
    }

    public AdvConfig setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
        return this;
    }

    /**
     * A later call with the same key replaces the earlier value.
     */
    public AdvConfig setFlag(int i, boolean z) {
        this.primaryFlags.put(i, z);
        return this;
    }

    public AdvConfig setAppWallListener(AppWallListener appWallListener) {
        this.appWallListener = appWallListener;
        return this;
    }
}
