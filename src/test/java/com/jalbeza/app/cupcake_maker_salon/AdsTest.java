/*
 * Tests that drive AppAdsManager's static calls against a freshly started OverridenActivity and
 * check what they leave behind: Unity messages in the log, toasts, analytics log lines, the banner
 * container's visibility and returned strings. Each test starts from the device that AppTestBase
 * prepares, so the logs hold only that test's output. After an ad call, idle() runs the main
 * looper so posted callbacks finish before the asserts read the logs.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.view.View;

import com.tellato.android.ads.AdsManager;
import com.tellato.unity.AppAdsManager;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Ads and cross promotion for Unity. */
public class AdsTest extends AppTestBase {

    @Test
    public void interstitialsEndForUnity() {
        OverridenActivity activity = startApp();

        // Three requests are made: the default one, then AppLovin, then Vungle. The count below
        // expects exactly two InterstitialEnded messages from them, so one of the three must not
        // report an end.
        AppAdsManager.showInterstitial(activity);
        AppAdsManager.showInterstitial(activity, AppAdsManager.AD_APPLOVIN);
        AppAdsManager.showInterstitial(activity, AppAdsManager.AD_VUNGLE);
        idle();

        // Occurrences are counted rather than checked with contains, so a missing end or a doubled
        // end both fail the test.
        int ended = 0;
        for (String message : unityMessages()) {
            if (message.equals("cc_ads_manager.InterstitialEnded()")) {
                ended++;
            }
        }
        assertEquals(2, ended);
    }

    @Test
    public void aRewardedVideoRewardsWhenOneIsAvailable() {
        OverridenActivity activity = startApp();
        // No reward has been made available yet, so no video counts as available. The latest toast
        // must then be the "No ads" one, and showing a video anyway reports VideoAdFailed to
        // Unity.
        assertFalse(AppAdsManager.isVideoAdAvailable(activity));
        assertEquals("No ads. Try later", latestToast());
        AppAdsManager.showVideoAd(activity, false);
        idle();
        assertTrue(unityMessages().contains("cc_ads_manager.VideoAdFailed()"));

        // The reward name "coins" given here comes back inside the VideoAdSucceeded message, and a
        // completed reward video is logged to analytics.
        AdsManager.makeRewardAvailable(app, "coins");
        assertTrue(AppAdsManager.isVideoAdAvailable(activity));
        AppAdsManager.showVideoAd(activity, true);
        idle();
        assertTrue(unityMessages().contains("cc_ads_manager.VideoAdSucceeded(coins)"));
        assertTrue(logs("FirebaseAnalytics").contains("select_content content_type=Adreward video complete"));
    }

    @Test
    public void withoutNetworkVideoAdsOnlyToast() {
        OverridenActivity activity = startApp();
        // A reward is made available before the network goes down, so connectivity is the only
        // thing that can make the video unavailable.
        AdsManager.makeRewardAvailable(app, "coins");
        networkDown();

        assertFalse(AppAdsManager.isVideoAdAvailable(activity));
        // The message count is taken before the call, so the final assert proves that showVideoAd
        // sent nothing to Unity and only showed a toast.
        int sent = unityMessages().size();
        AppAdsManager.showVideoAd(activity, false);
        idle();

        assertEquals("No internet connection", latestToast());
        assertEquals(sent, unityMessages().size());
    }

    @Test
    public void aBannerWithoutFillStaysHidden() {
        OverridenActivity activity = startApp();

        AppAdsManager.loadBanner(activity, true);
        idle();
        assertEquals(View.GONE, AppAdsManager.bannerContainer.getVisibility());
        // The container is forced visible so that the assert after hideBanner proves the call
        // hides it again, rather than it simply staying gone.
        AppAdsManager.bannerContainer.setVisibility(View.VISIBLE);
        AppAdsManager.hideBanner();

        assertEquals(View.GONE, AppAdsManager.bannerContainer.getVisibility());
        assertNull(AppAdsManager.getAdmobBannerUnitId());
        assertNull(AppAdsManager.getFacebookBannerUnitId());
    }

    @Test
    public void crossPromoListsTheAdsStoredForTheLocation() throws Exception {
        OverridenActivity activity = startApp();
        // The JSON is written where loadCrossPromo looks for the native-ads location. The launcher
        // location has no stored file, and an unknown location name must both give "[]". The final
        // event call is only required not to throw.
        File stored = new File(app.getFilesDir(), "crosspromo/native_ads.json");
        stored.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(stored)) {
            writer.write("[{\"name\":\"Pizza Maker\",\"package\":\"com.example.pizza\"}]");
        }

        assertEquals("[{\"name\":\"Pizza Maker\",\"package\":\"com.example.pizza\"}]",
                AppAdsManager.loadCrossPromo(activity, AppAdsManager.CROSS_NATIVE_ADS));
        assertEquals("[]", AppAdsManager.loadCrossPromo(activity, AppAdsManager.CROSS_LAUNCHER));
        assertEquals("[]", AppAdsManager.loadCrossPromo(activity, "somewhere"));
        AppAdsManager.sendCrossPromoEvent("shown");
    }
}
