/*
 * TextUtils.isEmpty counts both null and "" as no URL, so either makes isValid false.
 */
package com.kwad.sdk.api;

import android.text.TextUtils;

/**
 * Plain stand-in for an ad image of the ad SDK: valid when it has a URL.
 */
public class KsImage {
    private final String imageUrl;

    public KsImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(imageUrl);
    }
}
