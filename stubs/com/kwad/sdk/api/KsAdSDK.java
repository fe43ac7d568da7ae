/*
 * All callers share one static load manager and the ads put on it.
 */
package com.kwad.sdk.api;

/**
 * Plain stand-in for the ad SDK's entry point: gives its one load manager.
 */
public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
