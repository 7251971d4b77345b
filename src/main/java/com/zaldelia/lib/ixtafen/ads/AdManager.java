/*
 * Static facade over the AppLovin MAX SDK holding one banner, interstitial and rewarded ad in
 * static fields shared by every caller. init starts the SDK and, in its callback, builds the ads
 * the application flags enable and sets initialized, which every show and ready method checks
 * first. A shared event listener from createEventListener stamps the interstitial cooldown when
 * full-screen ads close and fans rewards out to registered callbacks; remote config supplies the
 * cooldown length.
 */
package com.zaldelia.lib.ixtafen.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.dot.to.dot.connect.puzzle.game.R;
import com.zaldelia.lib.ixtafen.max.BannerAd;
import com.zaldelia.lib.ixtafen.max.InterstitialAd;
import com.zaldelia.lib.ixtafen.max.RewardedAd;
import com.zaldelia.lib.ixtafen.callback.AdEventListener;
import com.zaldelia.lib.ixtafen.callback.AdInfoCallback;
import com.zaldelia.lib.ixtafen.callback.AdLoadCallback;
import com.zaldelia.lib.ixtafen.remoteconfig.RemoteConfigManager;
import com.zaldelia.lib.ixtafen.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class AdManager {
    /**
     * Callbacks told of earned rewards through onAdLoaded; addListener keeps out null and
     * duplicates.
     */
    private static final List<AdInfoCallback> listeners = new ArrayList<>();
    private static BannerAd bannerAd;
    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;
    /**
     * Epoch milliseconds of the last hidden interstitial or rewarded ad; 0 means none yet, which
     * canShowInterstitial treats as free to show.
     */
    private static long lastInterstitialTime;
    private static AdEventListener eventListener;
    private static AdLoadCallback infoListener;
    /**
     * Set only in the SDK init callback after initAds and cleared by releaseAds; while false,
     * every show method does nothing and every ready check returns false.
     */
    private static boolean initialized = false;
    private static float bannerHeight = 0.0F;
    private static final RemoteConfigManager remoteConfig = new RemoteConfigManager();

    /**
     * The banner is hidden here, not shown; showing it again goes through showBanner.
     */
    public static void onResume(Activity activity) {
        if (initialized && bannerAd != null) {
            bannerAd.hide();
        }
    }

    /**
     * Clearing initialized first lets a later init run initAds again and replace the ad objects,
     * which keep their old, cleared values until then.
     */
    public static void releaseAds() {
        if (initialized) {
            initialized = false;
            if(bannerAd!=null)
            bannerAd.clear();
            if(interstitialAd!=null)
            interstitialAd.clear();
            if(rewardedAd!=null)
            rewardedAd.clear();
        }
    }

    public static float getBannerHeight() {
        return bannerHeight;
    }

    @Nullable
    public static String getFollowConfig() {
        return remoteConfig.transform("follow");
    }

    /**
     * Shows only when the cooldown in canShowInterstitial has run out and the interstitial is
     * ready.
     */
    public static void showInterstitial(@Nullable AdEventListener listener) {
        if (initialized && canShowInterstitial())
            interstitialAd.show(listener);
    }

    /**
     * Skips the cooldown and the readiness check, needing only an existing interstitial.
     */
    public static void forceShowInterstitial(@Nullable AdEventListener listener) {
        if (initialized && interstitialAd != null)
            interstitialAd.show(listener);
    }

    /**
     * Example: "45" gives 45, while a missing, empty, "4.5" or "abc" value gives 0, so callers
     * cannot tell 0 from missing.
     */
    public static int getConfigInt(String key) {
        String value = remoteConfig.transform(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static void showRewarded(@Nullable AdEventListener listener) {
        if (initialized && rewardedAd != null)
            rewardedAd.show(listener);
    }

    /**
     * Returns null for a null ad; type is the format's display name, and the event listener
     * matches AdInfo.type against each ad's getAdType.
     */
    public static AdInfo toAdInfo(MaxAd ad) {
        if (ad == null) return null;
        AdInfo adInfo = new AdInfo();
        adInfo.adId = ad.getAdUnitId();
        adInfo.name = ad.getNetworkName();
        adInfo.page = ad.getPlacement();
        adInfo.type = ad.getFormat().getDisplayName();
        return adInfo;
    }

    /**
     * Each ad is built only when its flag is on, so the rest stay null, which is why callers check
     * for null; eventListener is attached as it stands now, so createEventListener has to run
     * before init for the ads to get it.
     */
    private static void initAds(Activity activity) {
        IxtafenApplication.Companion config = IxtafenApplication.Companion;
        if (config.getRevenueEnabled()) {
            bannerAd = new BannerAd( activity.getString(R.string.banner_unit_id));
            bannerAd.attachSecondaryListener(eventListener);
        }
        if (config.getAnalyticsEnabled()) {
            interstitialAd = new InterstitialAd(activity.getString(R.string.interstitial_unit_id), activity);
            interstitialAd.attachSecondaryListener(eventListener);
        }
        if (config.getFeatureEnabled()) {
            rewardedAd = new RewardedAd(activity.getString(R.string.rewarded_unit_id), activity);
            rewardedAd.attachSecondaryListener(eventListener);
        }
        // Converts the adaptive banner height for this activity from dp to pixels.
        bannerHeight = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight()) * 1f;
    }

    public static void createEventListener() {
        eventListener = new AdEventListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                super.onAdLoaded(adInfo);
                if (infoListener != null) {
                    infoListener.onAdLoaded(adInfo);
                }
            }

            @Override
            public void onAdHidden(AdInfo adInfo) {
                super.onAdHidden(adInfo);
                // A rewarded ad closing also stamps lastInterstitialTime, so it starts the same
                // cooldown as an interstitial.
                if (adInfo != null && (interstitialAd != null && interstitialAd.getAdType().equals(adInfo.type)
                        || (rewardedAd != null && rewardedAd.getAdType().equals(adInfo.type)))) {
                    markInterstitialShown();
                }
            }

            @Override
            public void onRewardEarned(AdInfo adInfo) {
                super.onRewardEarned(adInfo);
                // Fans a reward out to every registered callback through onAdLoaded; events whose
                // type is not the rewarded ad's are dropped.
                if (adInfo != null && rewardedAd != null && adInfo.type.equals(rewardedAd.getAdType())) {
                    for (AdInfoCallback listener : listeners) {
                        listener.onAdLoaded(adInfo);
                    }
                }
            }
        };
    }

    /**
     * Returns at once if already initialized; otherwise selects MAX mediation and starts the SDK,
     * building the ads in its completion callback.
     */
    public static void init(Activity activity, Function0<?> onComplete) {
        if (initialized)
            return;
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // Rechecked here because two init calls can both pass the first check before
                // either callback runs; onComplete still runs when no ads are built.
                if (!initialized && AppLovinSdk.getInstance(activity).isInitialized()) {
                    initAds(activity);
                    initialized = true;
                }
                onComplete.invoke();
            }
        });
    }

    public static boolean canShowInterstitial() {
        // Example: a remote value of 0 or none gives a 30000 ms gap and 45 gives 45000 ms; abs
        // counts a clock moved backwards by its distance.
        int config = getConfigInt("interstitial_ad");
        int millis = config == 0 ? 30 * 1000 : config * 1000;
        return (Math.abs(System.currentTimeMillis() - lastInterstitialTime) > millis || lastInterstitialTime == 0) && isInterstitialReady();

    }

    public static void removeListener(AdInfoCallback listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static RemoteConfigManager getRemoteConfig() {
        return remoteConfig;
    }

    public static void markInterstitialShown() {
        lastInterstitialTime = System.currentTimeMillis();
    }

    public static void addListener(AdInfoCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean isInterstitialReady() {
        return initialized && interstitialAd != null && interstitialAd.isReady();
    }

    public static void showBanner(Activity activity, @Nullable AdEventListener listener) {
        if (initialized && bannerAd != null && bannerAd.isReady()) {
            bannerAd.show(activity,0f, listener);
        }
    }

    public static boolean isRewardedReady() {
        return initialized && rewardedAd != null && rewardedAd.isReady();
    }

}
