/*
 * Showing fires onAdShow then onVideoPlayStart and ignores the activity and config; close fires
 * onAdClosed then onPageDismiss; nothing here calls onVideoPlayEnd. The listener must be set
 * before any of these.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * Plain stand-in for the ad SDK's interstitial ad: the host side sets its price and drives its
 * page (click, close, skip, video error) after show; it keeps what the bid reports gave it.
 */
public class KsInterstitialAd {
    public int ecpm;
    public int bidEcpm;
    public int bidSecondPrice;
    public int exposureFailedCode;
    public AdExposureFailedReason exposureFailedReason;
    private AdInteractionListener listener;

    public int getECPM() {
        return ecpm;
    }

    public void setBidEcpm(int ecpm, int secondPrice) {
        bidEcpm = ecpm;
        bidSecondPrice = secondPrice;
    }

    public void reportAdExposureFailed(int code, AdExposureFailedReason reason) {
        exposureFailedCode = code;
        exposureFailedReason = reason;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        listener.onAdShow();
        listener.onVideoPlayStart();
    }

    public void click() {
        listener.onAdClicked();
    }

    public void skip() {
        listener.onSkippedAd();
    }

    public void close() {
        listener.onAdClosed();
        listener.onPageDismiss();
    }

    public void videoError(int what, int extra) {
        listener.onVideoPlayError(what, extra);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();

        void onVideoPlayEnd();

        void onAdClosed();

        void onPageDismiss();

        void onSkippedAd();
    }
}
