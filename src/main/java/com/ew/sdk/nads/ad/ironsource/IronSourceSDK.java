/*
 * Connects the ironSource demand-only SDK to the ad manager's adapters. initAd registers one
 * rewarded-video listener and one interstitial listener, then initializes both ad units with the
 * configured app key. It sets a shared static flag that also gates lifecycle forwarding in
 * onResume and onPause. Each listener callback turns the SDK instance id plus an ad type string
 * into an AdBase through getAdData, asks AdManager for the adapter created for that ad, updates
 * the adapter's loading and ready flags and forwards the event to its adsListener. Callbacks whose
 * adapter is null do nothing.
 */
package com.ew.sdk.nads.ad.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.zenratra.core.plugin.GdprManager;
import com.zenratra.utils.AppLogger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

public class IronSourceSDK {
    /**
     * Set true as soon as both init calls return, not from an SDK callback; set false again if
     * init threw.
     */
    public static boolean ironSourceInitialized;

    public static void initAd() {
        if (ironSourceInitialized) return;

        // When the configured key is empty the method returns without touching the SDK, so the
        // flag stays false and a later call tries again.
        String appId = AdConfigService.getInstance().ironsourceAppKey;
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if(AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("NGAds_IronSourceSDK_Start init!");
        }
        try {
            // Listeners are registered before the init calls, so they are already in place when
            // either unit starts reporting events.
            IronSource.setISDemandOnlyRewardedVideoListener(createRewardedVideoListener());
            IronSource.setISDemandOnlyInterstitialListener(createInterstitialListener());
            // Demand-only mode is initialized once per ad unit with the same key; the flag is set
            // only if both calls complete without an exception.
            IronSource.initISDemandOnly(GdprManager.activity, appId, IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.initISDemandOnly(GdprManager.activity, appId, IronSource.AD_UNIT.INTERSTITIAL);
            ironSourceInitialized = true;
        } catch (Exception e) {
            // Leaving the flag false means the next initAd call repeats the whole sequence,
            // including listener registration.
            ironSourceInitialized = false;
            AppLogger.logErrorMessage("NGAds_IronSourceSDK_init failed!");
        }
    }

    /**
     * Builds the rewarded-video listener; every callback looks its ad up with the type "video",
     * which is part of the key hashed in getAdData.
     */
    private static ISDemandOnlyRewardedVideoListener createRewardedVideoListener() {
        return new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String instanceId) {
                AdBase adData = getAdData("video", instanceId);

                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // Loading is cleared and ready is set before the listener is notified, so
                    // anything that checks the adapter during that call sees it as ready.
                    adapter.loading = false;
                    adapter.ready = true;
                    adapter.adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
                AdBase adData = getAdData("video", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;
                    if (error != null) {
                        // The error text joins the SDK error code and message with an underscore,
                        // e.g. code 1 with message "x" gives "1_x"; a null error gets a fixed text
                        // instead.
                        adapter.adsListener.onAdError(adData, error.getErrorCode() + "_" + error.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "ironSource load error!", null);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdOpened(String instanceId) {
                AppLogger.logInfo("InronSrc-onRewardedVideoAdOpened");
                AdBase adData = getAdData("video", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // Here the listener hears about the show before the flags are cleared; the
                    // interstitial path clears them first.
                    adapter.adsListener.onAdShow(adData);
                    adapter.loading = false;
                    adapter.ready = false;
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String instanceId) {
                AppLogger.logInfo("InronSrc-onRewardedVideoAdClosed");
                AdBase adData = getAdData("video", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // Closing only forwards the event; loading and ready were already cleared when
                    // the ad opened.
                    adapter.adsListener.onAdClosed(adData);
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
                AppLogger.logInfo("InronSrc-onRewardedVideoAdShowFailed");
                AdBase adData = getAdData("video", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    // A failed show leaves the adapter neither loading nor ready, the same state
                    // as a failed load.
                    adapter.ready = false;
                    if (error != null) {
                        adapter.adsListener.onAdError(adData, error.getErrorCode() + "_" + error.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "show ad error!", null);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdClicked(String instanceId) {
                AppLogger.logInfo("InronSrc-onRewardedVideoAdClicked");
                AdBase adData = getAdData("video", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.adsListener.onAdClicked(adData);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(String instanceId) {
                AppLogger.logInfo("InronSrc-onRewardedVideoAdRewarded");
                AdBase adData = getAdData("video", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // The cast assumes the adapter found for a "video" ad is a VideoAdAdapter; the
                    // reward is forwarded only when its needRewarded flag is set.
                    VideoAdAdapter videoAdapter=(VideoAdAdapter)adapter;
                    if(videoAdapter.needRewarded){
                        adapter.adsListener.onRewarded(adData);
                    }
                }
            }
        };
    }

    /**
     * Builds the interstitial listener. It mirrors the rewarded one but looks ads up with the type
     * "interstitial" and has no reward step.
     */
    private static ISDemandOnlyInterstitialListener createInterstitialListener() {
        return new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String instanceId) {
                AppLogger.logInfo("InronSrc-onInterstitialAdLoadSuccess");
                AdBase adData = getAdData("interstitial", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = true;
                    adapter.adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                AppLogger.logInfo("InronSrc-onInterstitialAdLoadFailed");

                AdBase adData = getAdData("interstitial", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;

                    if (ironSourceError != null) {
                        adapter.adsListener.onAdError(adData, ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "ironSource load error!", null);
                    }
                }
            }

            @Override
            public void onInterstitialAdOpened(String instanceId) {
                AppLogger.logInfo("InronSrc-onInterstitialAdOpened");
                AdBase adData = getAdData("interstitial", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;
                    adapter.adsListener.onAdShow(adData);
                }
            }

            @Override
            public void onInterstitialAdClosed(String instanceId) {
                AppLogger.logInfo("InronSrc-onInterstitialAdClosed");
                AdBase adData = getAdData("interstitial", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.adsListener.onAdClosed(adData);
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded(String instanceId) {}

            @Override
            public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
                AppLogger.logInfo("InronSrc-onInterstitialAdShowFailed");
                AdBase adData = getAdData("interstitial", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;
                    if (error != null) {
                        adapter.adsListener.onAdError(adData, error.getErrorCode() + "_" + error.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "show ad error!", null);
                    }
                }
            }

            @Override
            public void onInterstitialAdClicked(String instanceId) {
                AppLogger.logInfo("InronSrc-onInterstitialAdClicked");
                AdBase adData = getAdData("interstitial", instanceId);
                AdAdapter adapter=AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.adsListener.onAdClicked(adData);
                }
            }
        };
    }


    /**
     * Forwards the activity lifecycle to the SDK only after init has succeeded; any exception is
     * logged and not passed to the caller.
     */
    public static void onResume(Activity activity) {
        try {
            if (ironSourceInitialized) {
                IronSource.onResume(activity);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Uses the same gating and error handling as onResume, for pause.
     */
    public static void onPause(Activity activity) {
        try {
            if (ironSourceInitialized) {
                IronSource.onPause(activity);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the second underscore-separated piece of the id: "a_b_c" gives "b", an id with no
     * underscore gives null, and a null or empty id gives null.
     */
    protected static String extractInstanceId(String instanceId){
        if (TextUtils.isEmpty(instanceId)) return null;
        String value=null;
        String[] strings=instanceId.split("_");
        if(strings.length>=2){
            value=strings[1];
        }
        return value;
    }

    /**
     * Finds the configured ad by hashing "ironsrc" + instanceId + adtype and looking that hash up
     * in the config service's adDatas_AdIds map. For example, instance "7" with type "video"
     * hashes "ironsrc7video". A null or empty instance id skips the lookup and returns null.
     */
    protected static AdBase getAdData(String adtype,String instanceId){
        if(AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("NGAds_IronsrcSdk_getAdData_instanceId: "+instanceId);
        }
        AdBase adBase = null;
        if (!TextUtils.isEmpty(instanceId)) {
            adBase = AdConfigService.getInstance().adDatas_AdIds.get(("ironsrc"
                    + instanceId+adtype).hashCode());
        }
        return adBase;
    }
}
