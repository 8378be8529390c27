package com.prisario.adv.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad library's group of AdMob unit ids.
 */
public class AdmobIdGroup {

    private final List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }
}
