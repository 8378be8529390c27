package com.prisario.adv.request;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.prisario.adv.ad.AdsListener;
import com.prisario.appwall.listener.AppWallListener;

/**
 * Stand-in for the ad library's request settings: the user is never VIP (not paid), no request
 * is pending, and ads are enabled only as AdvManager's config says.
 */
public class RequestSettings {

    private static boolean enabled = true;

    public static boolean isVip() {
        return false;
    }

    public static boolean isAdsEnabled() {
        return enabled && !isVip();
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static String getTestDeviceId(Context context) {
        return null;
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setPrimaryFlags(SparseBooleanArray flags) {
    }

    public static void setSecondaryFlags(SparseBooleanArray flags) {
    }

    public static void setIntParams(SparseIntArray params) {
    }

    public static void setCacheDuration(long cacheDuration) {
    }

    public static void setAdsListener(AdsListener listener) {
    }

    public static void setAppWallListener(AppWallListener listener) {
    }

    public static void setRequestAllowed(boolean allowed) {
    }

    public static void setPersonalizedAds(boolean personalized) {
    }

    public static void setChildDirected(boolean childDirected) {
    }

    public static boolean isAppWallDisabled() {
        return false;
    }

    public static boolean isAppWallPaused() {
        return false;
    }

    public static int getPendingCount() {
        return 0;
    }
}
