/*
 * The builder drops its settings, which AdMob's builder keeps.
 */
package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for AdMob's request configuration; it has no effect, as no ad is ever requested.
 */
public class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static class Builder {

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
