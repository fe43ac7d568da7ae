/*
 * Turns the host's winning-bid data into the SDK's AdExposureFailedReason and formats the text the
 * adapter attaches to its bid callbacks. The loss text is read back from that reason object, so
 * the two methods are used together. For example, a 1500 win by "other" with loss type 2 reads
 * 竞胜价格:1500 竞胜方:other 竞败类型:2.
 */
package com.kc.openset.advertisers.ks;

import com.kc.openset.ad.base.bridge.WinAdData;
import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KSInitAdapter {

    /**
     * 竞败原因：竞胜方的价格与名称
     */
    public static AdExposureFailedReason getBiddingFailReason(WinAdData data) {
        AdExposureFailedReason reason = new AdExposureFailedReason();
        reason.winEcpm = data.getWinPrice();
        reason.adnName = data.getWinAdvertisers();
        return reason;
    }

    /**
     * 竞败上报信息 竞胜价格:XX 竞胜方:XX 竞败类型:XX
     */
    public static String getBidFailExtraInfo(AdExposureFailedReason reason, int reasonValue) {
        return "竞胜价格:" + reason.winEcpm + " 竞胜方:" + reason.adnName + " 竞败类型:" + reasonValue;
    }

    /**
     * 竞胜上报信息 快手价格:XX 上报二价:XX
     */
    public static String getBidSuccessExtraInfo(int price, int secondPrice) {
        return "快手价格:" + price + " 上报二价:" + secondPrice;
    }
}
