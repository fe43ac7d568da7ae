/*
 * The builder sets fields on one instance, and build hands back that same object.
 */
package com.kwad.sdk.api;

/**
 * Plain stand-in for the ad SDK's native video options: sound and auto-play type.
 */
public class KsAdVideoPlayConfig {
    boolean videoSoundEnable;
    int videoAutoPlayType;

    public static class Builder {
        private final KsAdVideoPlayConfig config = new KsAdVideoPlayConfig();

        public Builder videoSoundEnable(boolean enable) {
            config.videoSoundEnable = enable;
            return this;
        }

        public Builder videoAutoPlayType(int type) {
            config.videoAutoPlayType = type;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return config;
        }
    }
}
