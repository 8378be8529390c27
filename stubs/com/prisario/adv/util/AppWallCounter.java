package com.prisario.adv.util;

/**
 * Stand-in for the ad library's app-wall counter: nothing is counted.
 */
public class AppWallCounter {

    public static int getCount() {
        return 0;
    }

    public static int getMode() {
        return 0;
    }
}
