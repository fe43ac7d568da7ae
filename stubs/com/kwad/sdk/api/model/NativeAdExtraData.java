/*
 * Setters return the same object so calls can be chained.
 */
package com.kwad.sdk.api.model;

/**
 * Plain stand-in for the ad SDK's native load options (rotate and shake styles).
 */
public class NativeAdExtraData {
    private boolean enableRotate;
    private boolean enableShake;

    public NativeAdExtraData setEnableRotate(boolean enableRotate) {
        this.enableRotate = enableRotate;
        return this;
    }

    public NativeAdExtraData setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
        return this;
    }

    public boolean isEnableRotate() {
        return enableRotate;
    }
}
