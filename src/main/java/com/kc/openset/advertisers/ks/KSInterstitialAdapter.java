/*
 * Connects the Kuaishou ad SDK to the interstitial bridge and has two paths, chosen by
 * isOriginalAdType. The original path loads a KsInterstitialAd and lets the SDK show it. The mix
 * path, used only for sub-type "5", loads one KsNativeAd, checks its material, and shows it in a
 * KSNativeMixInterstitialDialog built from KSMixAdViewUtil views. Each path stores its loaded ad
 * in its own field, which price lookup, usability checks, bid reporting and showing all read.
 * Loading must finish before bidding or showing, otherwise those methods find a null ad and fall
 * back to error logs or a default price.
 */
package com.kc.openset.advertisers.ks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.kc.openset.ad.base.bridge.BaseInterstitialBridge;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.ad.base.bridge.utils.LogUtilsBridge;
import com.kc.openset.advertisers.bash.BaseConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.api.model.NativeAdExtraData;

import java.util.List;
import java.util.Objects;

public class KSInterstitialAdapter extends BaseInterstitialBridge {
    private static final String TAG = "KSInterstitialAdapter";
    private static final String FRONT = "KS";
    private static final String ADVERTISERS = "kuaishou";

    /**
     * Native ad from the mix path. It is assigned only after the material and interaction checks
     * pass, and is null before loading and after destroyAd.
     */
    private KsNativeAd mKsNativeAd;
    /**
     * Interstitial ad from the original path. It is null until a load succeeds and after
     * destroyAd.
     */
    private KsInterstitialAd mKsInterstitialAd;

    @Override
    public String getAdvertisers() {
        return ADVERTISERS;
    }

    @Override
    public void bidFail(WinAdData data, boolean isLoadFail) {
        // A failed load leaves no ad object to report against, so the loss is neither reported to
        // the SDK nor passed to doBidFail.
        if (isLoadFail) {
            return;
        }
        Object adObj;

        //竞败回调，拿到竞败上报的广告对象
        if (isOriginalAdType()) {
            adObj = mKsInterstitialAd;
        } else {
            adObj = mKsNativeAd;
        }

        // With no ad object, error 70017 is uploaded and the method returns before any SDK report
        // or doBidFail call.
        if (adObj == null) {
            LogUtilsBridge.writeD(TAG, "竞败上报失败，广告对象为空");
            requestErrorLogUpLoad(String.valueOf(70017)," mKsInterstitialAd=" + mKsInterstitialAd,getErrorTypeOther());
            return;
        }

        //快手广告sdk支持的竞价失败原因
        AdExposureFailedReason adExposureFailedReason = KSInitAdapter.getBiddingFailReason(data);
        // The value depends on the cache window in isUsable. For example, an ad cached 10 seconds
        // ago with a 30 second default cache time is still usable, so it reports 2.
        int adExposureFailedReasonValue;
        //广告仍可用时上报2，否则上报3
        if (isUsable()) {
            adExposureFailedReasonValue = 2;
        } else {
            adExposureFailedReasonValue = 3;
        }

        if (isOriginalAdType()) {
            mKsInterstitialAd.reportAdExposureFailed(adExposureFailedReasonValue, adExposureFailedReason);
        } else {
            mKsNativeAd.reportAdExposureFailed(adExposureFailedReasonValue, adExposureFailedReason);
        }

        // The bridge receives extra info built from the same reason and value that were just sent
        // to the SDK, so both sides record the same loss.
        doBidFail(KSInitAdapter.getBidFailExtraInfo(adExposureFailedReason,adExposureFailedReasonValue));

        LogUtilsBridge.writeD(TAG, "竞败上报成功 " + "快手价格:" + getEcpm() + "  竞胜信息:" + data + " isLoadFail:" + isLoadFail);
    }

    @Override
    public String getAdFront() {
        return FRONT;
    }

    @Override
    public void bidSuccess(LossAdData data) {
        Object adObj;

        //竞胜回调，拿到竞胜上报的广告对象
        if (isOriginalAdType()) {
            adObj = mKsInterstitialAd;
        } else {
            adObj = mKsNativeAd;
        }

        if (adObj == null) {
            LogUtilsBridge.writeD(TAG, "竞败上报失败，广告对象为空");
            requestErrorLogUpLoad(String.valueOf(70017)," mKsInterstitialAd=" + mKsInterstitialAd,getErrorTypeOther());
            return;
        }
        // The second price is derived from the bridge price by BaseConfig. Both the winning price
        // and the second price are passed to the SDK before doBidSuccess is called.
        int secondPrice = BaseConfig.getSecondPrice(getPrice());

        //上报竞胜价格与二价
        if (isOriginalAdType()) {
            mKsInterstitialAd.setBidEcpm(getPrice(), secondPrice);
        } else {
            mKsNativeAd.setBidEcpm(getPrice(), secondPrice);
        }
        //竞胜上报 快手价格:XX 上报二价:XX
        doBidSuccess(KSInitAdapter.getBidSuccessExtraInfo(getPrice(),secondPrice));
        // The log prints getEcpm, which is the price the SDK returned, while getPrice is the price
        // reported to the SDK above.
        LogUtilsBridge.writeD(TAG, "竞胜上报成功 " + "快手价格:" + getEcpm() + " 上报二价:" + secondPrice);
    }

    @Override
    public boolean isLoadByActivity() {
        // Loading needs no Activity: toLoadAd only uses the position id, and the mix video check
        // uses getContext.
        return false;
    }

    @Override
    public void destroyAd() {
        // Clearing both references makes isUsable return false and getEcpm fall back to the
        // default price until the next load.
        mKsInterstitialAd = null;
        mKsNativeAd = null;
    }

    @Override
    public int getEcpm() {
        Object adObj;
        if (isOriginalAdType()) {
            adObj = mKsInterstitialAd;
        } else {
            adObj = mKsNativeAd;
        }

        // A missing ad uploads error 70043 and returns the bridge's default bid price instead of
        // throwing.
        if (adObj == null) {
            requestErrorLogUpLoad(String.valueOf(70043),"价格获取异常，广告对象为空");
            return getAdObjIsNullBidDefaultPrice();
        }

        int price;

        if (isOriginalAdType()) {
            price = mKsInterstitialAd.getECPM();
        } else {
            price = mKsNativeAd.getECPM();
        }

        return price;
    }

    @Override
    public String getParentAdId() {
        // Fixed identifier for this adapter, whichever path is used.
        return "ks_interstitial";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void toLoadAd() {
        // The try block covers only synchronous work. For example, a non-numeric position id such
        // as "abc" makes Long.parseLong throw and is reported as load failure 70015, while SDK
        // errors arrive later through onError.
        try {
            //获取广告位id
            long posId = Long.parseLong(getPosId());
            if (isOriginalAdType()) {
                loadOriginalAd(posId);
            } else {
                loadMixAd(posId, getSonAdType());
            }
        } catch (Exception e) {
            doAdLoadFailed(String.valueOf(70015), e.toString());
        }
    }

    @Override
    public void toShowAd(Activity activity) {
        // The same sub-type test chooses the path here as it did at load time, so the show method
        // matches the field that was filled.
        if (isOriginalAdType()) {
            showOriginalAd(activity);
        } else {
            showMixAd(activity);
        }
    }

    @Override
    public boolean isUsable() {
        if (isOriginalAdType()) {
            // Usable means the ad exists and its cache age is still below the default cache time.
            // For example, with a start of 10000 ms, a current time of 40000 ms and a 30000 ms
            // limit, the age of 30000 is not below the limit, so the ad is stale.
            return !(mKsInterstitialAd == null || (SystemClock.elapsedRealtime() - getStartCacheTime() >= getDefaultCacheTime()));
        } else {
            return !(mKsNativeAd == null || (SystemClock.elapsedRealtime() - getStartCacheTime() >= getDefaultCacheTime()));
        }
    }

    /**
     * 是否是原生广告类型
     */
    private boolean isOriginalAdType() {
        // An empty sub-type counts as the original interstitial path.
        if (TextUtils.isEmpty(getSonAdType())) {
            return true;
        }
        return Objects.equals(getOriginalAdType(), getSonAdType());
    }

    /**
     * 加载混合广告对象
     */
    private void loadMixAd(long posId, String sonAdType) {
        // Only sub-type "5" starts a native load; any other sub-type reports load failure 70025.
        if ("5".equals(sonAdType)) {
            // Requests a single native ad with rotate and shake interactions enabled in the extra
            // data.
            KsScene scene = new KsScene.Builder(posId)
                    .adNum(1)
                    .setNativeAdExtraData(new NativeAdExtraData()
                            .setEnableRotate(true)
                            .setEnableShake(true))
                    .build();
            KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

                @Override
                public void onError(int code, String msg) {
                    doAdLoadFailed(String.valueOf(code), msg);
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                    // Only the first ad is used. A null list, an empty list or a null first
                    // element all report 70020.
                    if (list != null && !list.isEmpty() && list.get(0) != null) {
                        KsNativeAd ad = list.get(0);
                        //按素材类型校验广告素材
                        switch (ad.getMaterialType()) {
                            //视频类素材
                            case 1:
                            case 8:
                                // This video view is created only to check that it is available
                                // and is then discarded. Showing builds its own view through
                                // KSMixAdViewUtil.
                                View videoView = ad.getVideoView(getContext(), new KsAdVideoPlayConfig.Builder().build());
                                if (videoView == null) {
                                    doAdLoadFailed(String.valueOf(70020), "快手自渲染广告加载成功，视频view对象返回空");
                                    return;
                                }
                                break;
                            //图片类素材
                            case 2:
                            case 3:
                                List<KsImage> imageList = ad.getImageList();
                                if (imageList == null || imageList.isEmpty()) {
                                    doAdLoadFailed(String.valueOf(70020), "快手自渲染广告加载成功，图片集合返回空");
                                    return;
                                }
                                break;
                            default:
                                // Any material type other than 1, 8, 2 or 3 is rejected with
                                // 70025, so showMixAd only ever sees those types.
                                doAdLoadFailed(String.valueOf(70025), "快手自渲染广告加载成功，但是返回的广告素材类型不是当前适配支持的广告类型，目前支持的广告类型有\"1、8、2\"、2，当前返回的广告素材类型是\"" + ad.getMaterialType() + "\"");
                                return;
                        }
                        //交互类型为0时不支持
                        int interactionType = ad.getInteractionType();
                        // An ad whose interaction type is 0 is rejected with 70025 even when its
                        // material is valid.
                        if (interactionType == 0) {
                            doAdLoadFailed(String.valueOf(70025), "快手自渲染广告加载成功，但是返回的广告素材交互类型不是当前所支持的类型，返回的广告交互类型是 interactionType=" + interactionType);
                            return;
                        }
                        // Storing the ad only after every check means getEcpm and isUsable never
                        // see a rejected ad.
                        mKsNativeAd = ad;
                        doAdLoadSuccess();
                    } else {
                        doAdLoadFailed(String.valueOf(70020), "快手原生自渲染加载成功，但是返回的广告集合为空，list=" + list);
                    }
                }
            });
        } else {
            doAdLoadFailed(String.valueOf(70025), "快手混合广告不支持当前的广告子类型，sonAdType=" + sonAdType);
        }
    }

    /**
     * 加载原生广告对象
     */
    private void loadOriginalAd(long posId) {
        // The original path requests one ad with no extra data.
        KsScene scene = new KsScene.Builder(posId)
                .adNum(1)
                .build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int code, String msg) {
                doAdLoadFailed(String.valueOf(code), msg);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                if (list != null && !list.isEmpty()) {
                    // The first ad in the list becomes the stored interstitial.
                    mKsInterstitialAd = list.get(0);
                    doAdLoadSuccess();
                } else {
                    doAdLoadFailed(String.valueOf(70020), "快手插屏广告加载成功，但是返回的广告对象为空。list=" + list);
                }
            }

            @Override
            public void onRequestResult(int i) {
                // The request result code is only logged and does not change the load outcome.
                LogUtilsBridge.writeD(getLogTag(), "i = " + i);
            }
        });
    }

    /**
     * 显示混合广告
     */
    private void showMixAd(Activity activity) {
        // If no native ad is stored, nothing is shown and no show-failure callback is sent.
        if (mKsNativeAd != null) {
            View mixAdView = null;

            // There is no default case, so an unexpected material type leaves mixAdView null and
            // leads to show failure 70028 below.
            switch (mKsNativeAd.getMaterialType()) {
                //视频类素材
                case 1:
                case 8:
                    // Each case builds the item view with a fresh listener that routes click, show
                    // and show-fail events to the bridge.
                    mixAdView = KSMixAdViewUtil.getVideoItemView(activity, mKsNativeAd, createAndSetAdInteractionListener());
                    break;
                //单图素材
                case 2:
                    mixAdView = KSMixAdViewUtil.getSingleImageItemView(activity, mKsNativeAd, createAndSetAdInteractionListener());
                    break;
                //组图素材
                case 3:
                    mixAdView = KSMixAdViewUtil.getGroupImageItemView(activity, mKsNativeAd, createAndSetAdInteractionListener());
                    break;
            }

            if (mixAdView != null) {
                KSNativeMixInterstitialDialog nativeMixInterstitialDialog = new KSNativeMixInterstitialDialog(activity, mixAdView);
                //添加了对广告关闭的监听
                nativeMixInterstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        doAdClose();
                    }
                });
                nativeMixInterstitialDialog.show();
            } else {
                LogUtilsBridge.writeD(TAG, "快手广告展示失败，不支持的素材类型");
                requestErrorLogUpLoad(String.valueOf(70028)," mKsInterstitialAd=" + mKsInterstitialAd,getErrorTypeOther());
                doAdShowFail(String.valueOf(70028), "快手广告展示失败，不支持的素材类型");
            }
        }
    }

    /**
     * 显示原生广告
     */
    private void showOriginalAd(Activity activity) {
        if (mKsInterstitialAd != null) {
            // The listener is attached before showInterstitialAd so the first impression and click
            // are not missed. onPageDismiss reports the close, while onAdClosed only logs.
            mKsInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    doAdClick();
                }

                @Override
                public void onAdShow() {
                    doAdImp();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    // The video error code and its extra value are both turned into strings and
                    // forwarded as a show failure.
                    doAdShowFail(String.valueOf(code), String.valueOf(extra));
                }

                @Override
                public void onVideoPlayStart() {
                    LogUtilsBridge.writeD(getLogTag(), "onVideoPlayStart");
                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtilsBridge.writeD(getLogTag(), "onVideoPlayEnd");
                }

                @Override
                public void onAdClosed() {
                    LogUtilsBridge.writeD(getLogTag(), "onAdClosed");
                }

                @Override
                public void onPageDismiss() {
                    doAdClose();
                }

                @Override
                public void onSkippedAd() {
                    doAdSkip();
                }
            });
            mKsInterstitialAd.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().build());
        }
    }

    /**
     * 创建并且设置混合广告监听
     */
    private KSMixAdViewUtil.KSMixNativeAdInteractionListener createAndSetAdInteractionListener() {
        // Maps the mix view's click, show and show-fail events to the matching bridge calls, so
        // the mix path reports events the same way as the original path.
        return new KSMixAdViewUtil.KSMixNativeAdInteractionListener() {
            @Override
            public void onAdClicked() {
                doAdClick();
            }

            @Override
            public void onAdShow() {
                doAdImp();
            }

            @Override
            public void onAdShowFail(String errorCode, String errorMsg) {
                doAdShowFail(errorCode, errorMsg);
            }
        };
    }
}
