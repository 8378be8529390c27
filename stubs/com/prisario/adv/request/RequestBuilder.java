package com.prisario.adv.request;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the ad library's request builder: no AdMob unit ids are configured.
 */
public class RequestBuilder {

    public static Map<String, AdmobIdGroup> getIdGroups() {
        return Collections.emptyMap();
    }
}
