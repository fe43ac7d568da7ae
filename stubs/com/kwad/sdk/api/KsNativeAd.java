/*
 * The rotate view exists only when the load copied in extra data with rotation enabled, and
 * getVideoView ignores its config. Registering ignores the activity, the container and the map's
 * values: each key view gets a click listener that reports that view and this ad, then onAdShow
 * fires at once, before any click. Nothing here calls the download dialog callbacks.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.api.model.NativeAdExtraData;

import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's self-rendered ad: the host side sets its material, texts and
 * price; registering views reports the show and makes them report clicks; it keeps what the bid
 * reports gave it, and its video and download listeners can be read to drive their states.
 */
public class KsNativeAd {
    public int materialType;
    public int interactionType;
    public int ecpm;
    public List<KsImage> imageList;
    public String videoUrl;
    public String appName;
    public String productName;
    public String adDescription;
    public String actionDescription;
    public String adSource;
    public String appIconUrl;
    public int bidEcpm;
    public int bidSecondPrice;
    public int exposureFailedCode;
    public AdExposureFailedReason exposureFailedReason;
    NativeAdExtraData extraData;
    private VideoPlayListener videoPlayListener;
    private KsApkDownloadListener downloadListener;

    public int getMaterialType() {
        return materialType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getECPM() {
        return ecpm;
    }

    public List<KsImage> getImageList() {
        return imageList;
    }

    public String getAppName() {
        return appName;
    }

    public String getProductName() {
        return productName;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setBidEcpm(int ecpm, int secondPrice) {
        bidEcpm = ecpm;
        bidSecondPrice = secondPrice;
    }

    public void reportAdExposureFailed(int code, AdExposureFailedReason reason) {
        exposureFailedCode = code;
        exposureFailedReason = reason;
    }

    /** A plain view for video material (1, 8) that has a video, else null. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        if ((materialType == 1 || materialType == 8) && !TextUtils.isEmpty(videoUrl)) {
            return new View(context);
        }
        return null;
    }

    public boolean enableRotate() {
        return extraData != null && extraData.isEnableRotate();
    }

    public View getRotateView(Context context) {
        return enableRotate() ? new View(context) : null;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    public VideoPlayListener getVideoPlayListener() {
        return videoPlayListener;
    }

    public void setDownloadListener(KsApkDownloadListener listener) {
        downloadListener = listener;
    }

    public KsApkDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void registerViewForInteraction(Activity activity, ViewGroup adView, Map<View, Integer> clickViews, final AdInteractionListener listener) {
        for (final View view : clickViews.keySet()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, KsNativeAd.this);
                }
            });
        }
        listener.onAdShow(this);
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayReady();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }
}
