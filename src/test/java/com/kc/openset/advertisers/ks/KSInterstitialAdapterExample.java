/*
 * Drives KSInterstitialAdapter the way a host would, with SDK ad objects built directly and
 * registered in the load manager under a position id before each load. The interstitial run goes
 * load, show, click, close, then bid win. Each self-rendered run puts one native ad under position
 * 2002, loads with sonAdType "5", clicks the dialog's download button, closes the dialog and
 * reports a loss to a 1500 bid. After each run the adapter's recorded host callbacks are printed
 * in order.
 */
package com.kc.openset.advertisers.ks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * Plays the aggregation host: loads and shows one interstitial and one self-rendered ad of each
 * material kind, runs a bid win and a bid loss, and prints the host callbacks in order.
 * Run: mvn -B test -Dtest=KSInterstitialAdapterExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class KSInterstitialAdapterExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        KsInterstitialAd interstitial = new KsInterstitialAd();
        interstitial.ecpm = 1001;
        // Ads must be registered under the same position id that the adapter is later given as
        // text, here 1001.
        KsAdSDK.getLoadManager().putAds(1001L, Collections.singletonList(interstitial));
        KSInterstitialAdapter adapter = host("1001", "");
        adapter.toLoadAd();
        adapter.toShowAd(activity);
        interstitial.click();
        interstitial.close();
        // For ecpm 1001 the SDK receives 1001 as its bid and floorDiv(1001 × 9, 10) = 900 as the
        // second price.
        adapter.bidSuccess(new LossAdData());
        print("interstitial (SDK got bid " + interstitial.bidEcpm + ", second price " + interstitial.bidSecondPrice + ")", adapter);

        String[] kinds = {"single image", "group image", "video"};
        int[] materials = {2, 3, 1};
        for (int i = 0; i < kinds.length; i++) {
            KsNativeAd ad = new KsNativeAd();
            ad.materialType = materials[i];
            ad.interactionType = 1;
            ad.ecpm = 800 + i;
            // Every kind gets three images and a video URL, because the adapter refuses an image
            // ad with no images and a video ad with no video URL.
            ad.imageList = Arrays.asList(new KsImage("http://127.0.0.1:9/1.png"), new KsImage("http://127.0.0.1:9/2.png"),
                    new KsImage("http://127.0.0.1:9/3.png"));
            ad.videoUrl = "http://127.0.0.1:9/v.mp4";
            ad.appName = "Demo App";
            ad.adDescription = "A demo ad";
            ad.actionDescription = "Download";
            // Each pass replaces the list under 2002, so every load sees only that pass's ad.
            KsAdSDK.getLoadManager().putAds(2002L, Collections.singletonList(ad));
            KSInterstitialAdapter mix = host("2002", "5");
            mix.toLoadAd();
            mix.toShowAd(activity);
            // Self-rendered ads are shown in a dialog, and the latest dialog is the one this pass
            // opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.oset_ks_app_download_btn).performClick();
            dialog.cancel();
            // cancel hands the dialog's listeners to the main looper, so the looper is idled
            // before the close callback can appear in the log.
            shadowOf(Looper.getMainLooper()).idle();
            // With false as the second argument the loss reaches the SDK; with true, the tests
            // show the SDK's code staying at 0.
            mix.bidFail(new WinAdData(1500, "other"), false);
            print("self-rendered " + kinds[i] + " (SDK got loss " + ad.exposureFailedCode + ")", mix);
        }
    }

    private static KSInterstitialAdapter host(String posId, String sonAdType) {
        KSInterstitialAdapter adapter = new KSInterstitialAdapter();
        // The third argument is the same "2" in every run; only the position and sonAdType vary.
        adapter.init(RuntimeEnvironment.getApplication(), posId, "2", sonAdType);
        return adapter;
    }

    private static void print(String title, KSInterstitialAdapter adapter) {
        System.out.println(title + ":");
        // getCallbacks lists the host callbacks in the order they were made.
        for (String callback : adapter.getCallbacks()) {
            System.out.println("  " + callback);
        }
    }
}
