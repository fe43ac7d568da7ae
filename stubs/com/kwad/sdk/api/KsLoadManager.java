/*
 * take copies at most adNum of the put ads: three put with adNum 2 gives two, and an empty put
 * list loads zero ads rather than an error. Native loads also give each ad the scene's extra data.
 */
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's load manager: a load hands out (up to the scene's ad number)
 * the ads the host side put for the position id, or reports an error when nothing was put.
 */
public class KsLoadManager {
    private static final int ERROR_NO_AD = 40003;

    private final Map<Long, List<?>> ads = new HashMap<>();

    /** Host side: the ads that loads for this position id hand out; null removes them. */
    public void putAds(long posId, List<?> list) {
        ads.put(posId, list);
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        List<KsInterstitialAd> list = take(scene, KsInterstitialAd.class);
        if (list == null) {
            listener.onError(ERROR_NO_AD, "no ad for posId " + scene.posId);
            return;
        }
        listener.onRequestResult(list.size());
        listener.onInterstitialAdLoad(list);
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        List<KsNativeAd> list = take(scene, KsNativeAd.class);
        if (list == null) {
            listener.onError(ERROR_NO_AD, "no ad for posId " + scene.posId);
            return;
        }
        for (KsNativeAd ad : list) {
            if (ad != null) {
                ad.extraData = scene.nativeAdExtraData;
            }
        }
        listener.onNativeAdLoad(list);
    }

    private <T> List<T> take(KsScene scene, Class<T> type) {
        List<?> put = ads.get(scene.posId);
        if (put == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < put.size() && i < scene.adNum; i++) {
            list.add(type.cast(put.get(i)));
        }
        return list;
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }
}
