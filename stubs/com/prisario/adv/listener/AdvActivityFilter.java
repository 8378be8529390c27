package com.prisario.adv.listener;

import android.app.Activity;

import com.prisario.adv.ad.AdsListener;

/**
 * Stand-in for the ad library's activity filter: says on which activities ads may appear.
 */
public abstract class AdvActivityFilter implements AdsListener {

    public abstract boolean accept(Activity activity);
}
