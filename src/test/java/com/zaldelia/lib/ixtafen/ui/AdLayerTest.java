package com.zaldelia.lib.ixtafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ads.AdManager;
import com.zaldelia.lib.ixtafen.callback.AdEventListener;
import com.zaldelia.lib.ixtafen.callback.AdInfoCallback;
import com.zaldelia.lib.ixtafen.model.AdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad layer on the AppLovin stand-in: an activity on EWBaseAdActivity starts the SDK and its ads;
 * the stand-in ads fill only where a test sets AppLovinSdk.testAdsLoad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdLayerTest.AdsApp.class)
public class AdLayerTest {

    /** The app's switches with ads on; analytics SDKs and native ads left out of this test. */
    public static class AdsApp extends IxtafenApplication {
        @Override
        public boolean isAdsEnabled() {
            return true;
        }

        @Override
        public boolean isUmengEnabled() {
            return false;
        }

        @Override
        public boolean isNativeEnabled() {
            return false;
        }
    }

    public static class AdActivity extends EWBaseAdActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /** Records the hooks the app's activities and dialogs override. */
    static class Recorder extends AdEventListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdShown(AdInfo adInfo) {
            events.add("shown " + adInfo.type);
        }

        @Override
        public void onAdDismissed(AdInfo adInfo) {
            events.add("dismissed");
        }

        @Override
        public void onAdFinished(AdInfo adInfo) {
            events.add("finished");
        }

        @Override
        public void onRewardEarned(AdInfo adInfo) {
            events.add("reward " + adInfo.type);
        }
    }

    private ActivityController<AdActivity> controller;

    private AdActivity start(boolean adsFill) {
        AppLovinSdk.testAdsLoad = adsFill;
        controller = Robolectric.buildActivity(AdActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // the last activity gone releases the ads (IxtafenApplication's lifecycle callbacks)
        controller.destroy();
        AppLovinSdk.testAdsLoad = false;
    }

    @Test
    public void interstitialAndRewardedShowAndReachTheAppHooks() {
        AdActivity activity = start(true);
        assertTrue(IxtafenApplication.Companion.getAdsEnabled());

        Recorder interstitial = new Recorder();
        activity.showAd(interstitial);
        assertEquals(List.of("shown Interstitial", "dismissed", "finished"), interstitial.events);
        // the closed interstitial starts the cooldown
        assertFalse(AdManager.canShowInterstitial());

        List<String> granted = new ArrayList<>();
        AdInfoCallback callback = adInfo -> granted.add(adInfo.type);
        AdManager.addListener(callback);
        Recorder rewarded = new Recorder();
        AdManager.showRewarded(rewarded);
        AdManager.removeListener(callback);

        assertTrue(rewarded.events.contains("reward Rewarded"));
        assertEquals(List.of("Rewarded"), granted);
    }

    @Test
    public void withoutAdsNothingShows() {
        AdActivity activity = start(false);
        Recorder listener = new Recorder();

        activity.showAd(listener);
        AdManager.showRewarded(listener);
        AdManager.forceShowInterstitial(listener);

        assertFalse(AdManager.isInterstitialReady());
        assertFalse(AdManager.isRewardedReady());
        assertTrue(listener.events.isEmpty());
    }
}
