package com.prisario.adv.interstitial;

/**
 * Stand-in for the ad library's interstitial state: the app-wall state AdvManager reads and sets,
 * -1 while unset.
 */
public class InterstitialState {

    private static int appWallState = -1;

    public static int getAppWallState() {
        return appWallState;
    }

    public static void setAppWallState(int state) {
        appWallState = state;
    }
}
