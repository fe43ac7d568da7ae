/*
 * adNum defaults to 1; build returns the builder's one scene, not a copy.
 */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;

/**
 * Plain stand-in for the ad SDK's load request: position id, ad number and native extra data.
 */
public class KsScene {
    final long posId;
    int adNum = 1;
    NativeAdExtraData nativeAdExtraData;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public Builder setNativeAdExtraData(NativeAdExtraData extraData) {
            scene.nativeAdExtraData = extraData;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
