/*
 * Checks KSInterstitialAdapter under Robolectric against SDK ad objects registered in the SDK load
 * manager, so that dialogs and the main looper can be driven. Each test registers ads under POS_ID
 * and loads through an adapter built with a sonAdType: "5" selects self-rendered, "" or "2"
 * selects interstitial. It then reads the recorded host callbacks as strings such as
 * "doAdLoadSuccess 1200". Failure cases go through failCode, which requires exactly one
 * doAdLoadFailed entry and returns its code. Dialog tests take the shown view from
 * ShadowDialog.getLatestDialog and idle the main looper after cancel.
 */
package com.kc.openset.advertisers.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KSInterstitialAdapterTest {
    /**
     * Adapters receive this id as decimal text; a non-numeric id such as "12a" fails with 70015
     * even when ads are registered.
     */
    private static final long POS_ID = 1001L;
    /**
     * Used for every native image and, in one test, for the app icon, whose view then shows as
     * VISIBLE.
     */
    private static final String IMG = "http://127.0.0.1:9/a.png";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears what an earlier test registered: with a null list a load fails with 40003, as
        // loadFailures shows.
        KsAdSDK.getLoadManager().putAds(POS_ID, null);
    }

    /**
     * Builds an adapter without loading it, so the bid tests can call it with no ad held.
     */
    private static KSInterstitialAdapter adapter(String posId, String sonAdType) {
        KSInterstitialAdapter adapter = new KSInterstitialAdapter();
        adapter.init(RuntimeEnvironment.getApplication(), posId, "2", sonAdType);
        return adapter;
    }

    /**
     * Callbacks are read straight after this returns, so the load result is recorded before
     * toLoadAd returns.
     */
    private static KSInterstitialAdapter load(String sonAdType, List<?> ads) {
        KsAdSDK.getLoadManager().putAds(POS_ID, ads);
        KSInterstitialAdapter adapter = adapter(String.valueOf(POS_ID), sonAdType);
        adapter.toLoadAd();
        return adapter;
    }

    private static KsInterstitialAd interstitial(int ecpm) {
        KsInterstitialAd ad = new KsInterstitialAd();
        ad.ecpm = ecpm;
        return ad;
    }

    /**
     * Builds a self-rendered ad that passes every content check: three images, a video URL, every
     * text field, and ecpm 800. Tests then clear one field to make it fail.
     */
    private static KsNativeAd nativeAd(int materialType, int interactionType) {
        KsNativeAd ad = new KsNativeAd();
        ad.materialType = materialType;
        ad.interactionType = interactionType;
        ad.ecpm = 800;
        ad.imageList = Arrays.asList(new KsImage(IMG), new KsImage(IMG), new KsImage(IMG));
        ad.videoUrl = "http://127.0.0.1:9/v.mp4";
        ad.appName = "App";
        ad.productName = "Product";
        ad.adDescription = "Desc";
        ad.actionDescription = "Get";
        return ad;
    }

    /**
     * Loads on the self-rendered path and shows it, leaving the dialog for
     * ShadowDialog.getLatestDialog.
     */
    private KSInterstitialAdapter show(KsNativeAd ad) {
        KSInterstitialAdapter adapter = load("5", Collections.singletonList(ad));
        adapter.toShowAd(activity);
        return adapter;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Loads and returns the single callback's code, checking that no ad was kept. */
    private static String failCode(String posId, String sonAdType, List<?> ads) {
        KsAdSDK.getLoadManager().putAds(POS_ID, ads);
        KSInterstitialAdapter adapter = adapter(posId, sonAdType);
        adapter.toLoadAd();
        assertFalse(adapter.isUsable());
        assertEquals(1, adapter.getCallbacks().size());
        String entry = adapter.getCallbacks().get(0);
        // Entries read as name, space, code, so split(" ")[1] is the code: "doAdLoadFailed 70020"
        // gives "70020".
        assertTrue(entry, entry.startsWith("doAdLoadFailed "));
        return entry.split(" ")[1];
    }

    @Test
    public void loadsInterstitialAndTakesItsPrice() {
        // Two interstitials yield a single load success priced at 1200, and getPrice returns the
        // same 1200.
        KSInterstitialAdapter adapter = load("2", Arrays.asList(interstitial(1200), interstitial(5)));
        assertEquals(Collections.singletonList("doAdLoadSuccess 1200"), adapter.getCallbacks());
        assertEquals(1200, adapter.getPrice());
        assertTrue(adapter.isUsable());
    }

    @Test
    public void loadFailures() {
        // A non-numeric position id fails with 70015 even though an interstitial is registered.
        assertEquals("70015", failCode("12a", "", Collections.singletonList(interstitial(1))));
        // A null ad list gives 40003 and an empty list gives 70020, the same on the interstitial
        // and self-rendered paths.
        assertEquals("40003", failCode(String.valueOf(POS_ID), "", null));
        assertEquals("40003", failCode(String.valueOf(POS_ID), "5", null));
        assertEquals("70020", failCode(String.valueOf(POS_ID), "", Collections.emptyList()));
        assertEquals("70020", failCode(String.valueOf(POS_ID), "5", Collections.emptyList()));
    }

    @Test
    public void loadsSelfRenderedVideoAndImageAds() {
        // Material type 8 with interaction 2 and material type 3 with interaction 1 both load,
        // priced at the native ad's 800.
        assertEquals("doAdLoadSuccess 800", load("5", Collections.singletonList(nativeAd(8, 2))).getCallbacks().get(0));
        KSInterstitialAdapter adapter = load("5", Collections.singletonList(nativeAd(3, 1)));
        assertEquals("doAdLoadSuccess 800", adapter.getCallbacks().get(0));
        assertTrue(adapter.isUsable());
    }

    @Test
    public void rejectsSelfRenderedAdsThatCannotShow() {
        KsNativeAd noVideo = nativeAd(1, 1);
        noVideo.videoUrl = null;
        KsNativeAd noImages = nativeAd(2, 1);
        noImages.imageList = Collections.emptyList();
        String pos = String.valueOf(POS_ID);
        // A video-material ad with no video URL, an image ad with an empty image list, and a null
        // entry all fail as 70020.
        assertEquals("70020", failCode(pos, "5", Collections.singletonList(noVideo)));
        assertEquals("70020", failCode(pos, "5", Collections.singletonList(noImages)));
        assertEquals("70020", failCode(pos, "5", Collections.singletonList(null)));
        // Material type 4, or interaction type 0, fails with 70025 instead.
        assertEquals("70025", failCode(pos, "5", Collections.singletonList(nativeAd(4, 1))));
        assertEquals("70025", failCode(pos, "5", Collections.singletonList(nativeAd(2, 0))));
    }

    @Test
    public void interstitialPageEventsReachTheHost() {
        KsInterstitialAd ad = interstitial(1200);
        KSInterstitialAdapter adapter = load("", Collections.singletonList(ad));
        // Showing the interstitial logs doAdImp; each SDK page event then maps to one host
        // callback in the same order.
        adapter.toShowAd(activity);
        ad.click();
        ad.skip();
        // The interstitial's own error code passes straight through, so (3, -5) becomes
        // "doAdShowFail 3 | -5", unlike the self-rendered video error, which reports 70031.
        ad.videoError(3, -5);
        ad.close();
        assertEquals(Arrays.asList("doAdLoadSuccess 1200", "doAdImp", "doAdClick", "doAdSkip",
                "doAdShowFail 3 | -5", "doAdClose"), adapter.getCallbacks());
    }

    @Test
    public void showsImageAdsInTheDialog() {
        KsNativeAd ad = nativeAd(2, 1);
        ad.adSource = "Source";
        ad.appIconUrl = IMG;
        KSInterstitialAdapter adapter = show(ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With interaction type 1 the title is the app name; the group ad below, with interaction
        // type 2, shows the product name instead.
        assertEquals("App", text(dialog, R.id.oset_ks_app_title));
        assertEquals("Desc", text(dialog, R.id.oset_ks_app_desc));
        // adSource fills the logo text and appIconUrl makes the icon visible; the video test
        // leaves both unset and gets the string resource and GONE.
        assertEquals("Source", text(dialog, R.id.oset_ks_ksad_logo_text));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.oset_ks_app_icon).getVisibility());
        assertEquals("Get", text(dialog, R.id.oset_ks_app_download_btn));
        // Download progress rewrites the button as progress/100, so 42 shows "42/100", and a
        // finished download replaces it with the fixed install text.
        ad.getDownloadListener().onProgressUpdate(42);
        assertEquals("42/100", text(dialog, R.id.oset_ks_app_download_btn));
        ad.getDownloadListener().onDownloadFinished();
        assertEquals("立即安装", text(dialog, R.id.oset_ks_app_download_btn));
        // A click on the image logs doAdClick, and cancel plus an idle looper logs doAdClose after
        // the doAdImp from showing.
        dialog.findViewById(R.id.oset_ks_ad_image).performClick();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("doAdLoadSuccess 800", "doAdImp", "doAdClick", "doAdClose"), adapter.getCallbacks());

        show(nativeAd(3, 2));
        Dialog group = ShadowDialog.getLatestDialog();
        assertEquals("Product", text(group, R.id.oset_ks_app_title));
        // The group-image layout carries a second, right-hand image view.
        assertNotNull(group.findViewById(R.id.oset_ks_ad_image_right));
    }

    @Test
    public void showsVideoAdAndReportsItsErrorAs70031() {
        KsNativeAd ad = nativeAd(1, 2);
        KSInterstitialAdapter adapter = show(ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Product", text(dialog, R.id.oset_ks_app_title));
        assertEquals(activity.getString(R.string.oset_ks_ad_source), text(dialog, R.id.oset_ks_ksad_logo_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.oset_ks_app_icon).getVisibility());
        FrameLayout container = (FrameLayout) dialog.findViewById(R.id.oset_ks_video_container);
        // The video view is the container's first child, and clicking it logs doAdClick.
        container.getChildAt(0).performClick();
        // A play error reports the adapter's own code 70031, with the SDK's two codes joined as
        // "3, -5" after the bar.
        ad.getVideoPlayListener().onVideoPlayError(3, -5);
        assertEquals(Arrays.asList("doAdLoadSuccess 800", "doAdImp", "doAdClick", "doAdShowFail 70031 | 3, -5"),
                adapter.getCallbacks());
    }

    @Test
    public void bidsReportToTheSdkAndTheHost() {
        KsInterstitialAd ad = interstitial(1001);
        KSInterstitialAdapter adapter = load("", Collections.singletonList(ad));
        // getEcpm returns the loaded ad's ecpm when an ad is held.
        assertEquals(1001, adapter.getEcpm());
        adapter.bidSuccess(new LossAdData());
        assertEquals(1001, ad.bidEcpm);
        // floorDiv(1001 × 9, 10) = floorDiv(9009, 10) = 900.
        assertEquals(900, ad.bidSecondPrice);
        // A loss with the second flag true leaves the SDK's code at 0 and adds no host callback;
        // only the two false calls show as doBidFail below.
        adapter.bidFail(new WinAdData(1500, "other"), true);
        assertEquals(0, ad.exposureFailedCode);
        adapter.bidFail(new WinAdData(1500, "other"), false);
        assertEquals(2, ad.exposureFailedCode);
        assertEquals(1500, ad.exposureFailedReason.winEcpm);
        assertEquals("other", ad.exposureFailedReason.adnName);
        // Once the cache time has passed on the main looper, the same loss is reported to the SDK
        // and the host with type 3 instead of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(adapter.getDefaultCacheTime()));
        adapter.bidFail(new WinAdData(1500, "other"), false);
        assertEquals(3, ad.exposureFailedCode);
        assertEquals(Arrays.asList("doAdLoadSuccess 1001", "doBidSuccess 快手价格:1001 上报二价:900",
                "doBidFail 竞胜价格:1500 竞胜方:other 竞败类型:2", "doBidFail 竞胜价格:1500 竞胜方:other 竞败类型:3"),
                adapter.getCallbacks());
    }

    @Test
    public void bidsWithoutAdReportErrors() {
        KSInterstitialAdapter adapter = adapter(String.valueOf(POS_ID), "5");
        // With no ad loaded, getEcpm falls back to getAdObjIsNullBidDefaultPrice and logs one
        // 70043 error.
        assertEquals(adapter.getAdObjIsNullBidDefaultPrice(), adapter.getEcpm());
        adapter.bidSuccess(new LossAdData());
        adapter.bidFail(new WinAdData(1500, "other"), false);
        List<String> callbacks = adapter.getCallbacks();
        // Three entries: the 70043 from getEcpm, then one 70017 each for the win and the loss sent
        // with no ad.
        assertEquals(3, callbacks.size());
        assertTrue(callbacks.get(0).startsWith("requestErrorLogUpLoad 70043 "));
        assertTrue(callbacks.get(1).startsWith("requestErrorLogUpLoad 70017 "));
        assertTrue(callbacks.get(2).startsWith("requestErrorLogUpLoad 70017 "));
    }

    @Test
    public void adExpiresAfterCacheTimeAndOnDestroy() {
        KSInterstitialAdapter adapter = load("", Collections.singletonList(interstitial(1200)));
        // Expiry runs on the main looper: the ad is still usable 1 ms before getDefaultCacheTime
        // and stops being usable exactly at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(adapter.getDefaultCacheTime() - 1));
        assertTrue(adapter.isUsable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(adapter.isUsable());

        // Reloading the same adapter makes it usable again, and destroyAd clears it at once.
        adapter.toLoadAd();
        assertTrue(adapter.isUsable());
        adapter.destroyAd();
        assertFalse(adapter.isUsable());
    }
}
