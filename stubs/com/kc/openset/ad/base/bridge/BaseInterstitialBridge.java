/*
 * Every do* method and error upload goes through record, which writes the name, then a space and
 * the arguments joined by " | ", so doAdLoadFailed("1", "x") is logged and kept as "doAdLoadFailed
 * 1 | x". doAdLoadSuccess stamps the cache start time and reads the price from the subclass's
 * getEcpm before it records.
 */
package com.kc.openset.ad.base.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.kc.openset.ad.base.bridge.utils.LogUtilsBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the aggregation host's interstitial bridge: the host sets the adapter up with
 * init, and each do* callback and error upload is logged and kept, in order, in getCallbacks().
 */
public abstract class BaseInterstitialBridge {
    private static final long DEFAULT_CACHE_TIME = 30 * 60 * 1000L;
    private static final int AD_OBJ_IS_NULL_BID_DEFAULT_PRICE = 0;

    private final List<String> callbacks = new ArrayList<>();
    private Context context;
    private String posId;
    private String originalAdType;
    private String sonAdType;
    private int price;
    private long startCacheTime;

    public void init(Context context, String posId, String originalAdType, String sonAdType) {
        this.context = context;
        this.posId = posId;
        this.originalAdType = originalAdType;
        this.sonAdType = sonAdType;
    }

    public List<String> getCallbacks() {
        return callbacks;
    }

    public abstract String getAdvertisers();

    public abstract String getAdFront();

    public abstract String getParentAdId();

    public abstract String getLogTag();

    public abstract boolean isLoadByActivity();

    public abstract void toLoadAd();

    public abstract void toShowAd(Activity activity);

    public abstract boolean isUsable();

    public abstract int getEcpm();

    public abstract void bidSuccess(LossAdData data);

    public abstract void bidFail(WinAdData data, boolean isLoadFail);

    public abstract void destroyAd();

    public Context getContext() {
        return context;
    }

    public String getPosId() {
        return posId;
    }

    public String getOriginalAdType() {
        return originalAdType;
    }

    public String getSonAdType() {
        return sonAdType;
    }

    /** The price taken from getEcpm() when the load succeeded. */
    public int getPrice() {
        return price;
    }

    public long getStartCacheTime() {
        return startCacheTime;
    }

    public long getDefaultCacheTime() {
        return DEFAULT_CACHE_TIME;
    }

    public int getAdObjIsNullBidDefaultPrice() {
        return AD_OBJ_IS_NULL_BID_DEFAULT_PRICE;
    }

    public String getErrorTypeOther() {
        return "other";
    }

    public void doAdLoadSuccess() {
        startCacheTime = SystemClock.elapsedRealtime();
        price = getEcpm();
        record("doAdLoadSuccess", String.valueOf(price));
    }

    public void doAdLoadFailed(String code, String msg) {
        record("doAdLoadFailed", code, msg);
    }

    public void doAdImp() {
        record("doAdImp");
    }

    public void doAdClick() {
        record("doAdClick");
    }

    public void doAdClose() {
        record("doAdClose");
    }

    public void doAdSkip() {
        record("doAdSkip");
    }

    public void doAdShowFail(String code, String msg) {
        record("doAdShowFail", code, msg);
    }

    public void doBidSuccess(String extraInfo) {
        record("doBidSuccess", extraInfo);
    }

    public void doBidFail(String extraInfo) {
        record("doBidFail", extraInfo);
    }

    public void requestErrorLogUpLoad(String code, String msg) {
        record("requestErrorLogUpLoad", code, msg);
    }

    public void requestErrorLogUpLoad(String code, String msg, String errorType) {
        record("requestErrorLogUpLoad", code, msg, errorType);
    }

    private void record(String name, String... args) {
        String entry = args.length == 0 ? name : name + " " + String.join(" | ", args);
        LogUtilsBridge.writeD(getLogTag(), entry);
        callbacks.add(entry);
    }
}
