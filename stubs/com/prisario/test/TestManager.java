package com.prisario.test;

import android.content.Context;

import com.prisario.adv.AdvConfig;
import com.prisario.adv.request.InterstitialRequest;

/**
 * Stand-in for the ad library's test hooks: AdvManager reports its steps here; nothing is done.
 */
public class TestManager {

    private static final TestManager INSTANCE = new TestManager();

    public static TestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdvConfig config) {
    }

    public void onPreInitUmeng() {
    }

    public void onInitUmeng() {
    }

    public void onRemoveAdUnits(String... units) {
    }

    public void onShowInterstitial(String unit, InterstitialRequest request) {
    }
}
