package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;

import com.prisario.appwall.data.listener.AppWallDataListener;
import com.prisario.appwall.gift.filter.GiftFilter;

import java.util.Collections;

/**
 * Stand-in for the app wall (cross-promotion): it holds no gifts and never shows; a show request
 * goes straight on to what was to follow it.
 */
public class AppWallManager {

    private static final AppWallManager INSTANCE = new AppWallManager();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
    }

    public boolean canShow() {
        return false;
    }

    public void show(Activity activity, Runnable next) {
        if (next != null) {
            next.run();
        }
    }

    public void showAppWall(Context context) {
    }

    public void addDataListener(AppWallDataListener listener) {
    }

    public void removeDataListener(AppWallDataListener listener) {
    }

    public int getGiftCount() {
        return 0;
    }

    public GiftEntity getGift() {
        return null;
    }

    public void markGiftShown(GiftEntity gift) {
    }

    public void openGift(GiftEntity gift) {
    }

    public AppWallManager getGiftManager() {
        return this;
    }

    public GiftEntity findGift(GiftFilter<GiftEntity> filter) {
        return filter.filter(Collections.<GiftEntity>emptyList());
    }
}
