/*
 * Holds no options; each build gives a new empty object.
 */
package com.kwad.sdk.api;

/**
 * Plain stand-in for the ad SDK's interstitial show options; the adapter sets none.
 */
public class KsVideoPlayConfig {

    public static class Builder {
        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
