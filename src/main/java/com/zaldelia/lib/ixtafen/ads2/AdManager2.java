/*
 * Wraps the SDKAgent ad SDK behind static calls that all use the "main" placement, and forwards
 * SDK callbacks to one replaceable AdListenerStub held in a static field. registerAdListener must
 * run once to install the forwarding listener; after that, setAdListener can swap the target at
 * any time, because each callback reads the field when it fires. Interstitials are throttled by a
 * minimum interval read from the "interstitial_ad" online parameter and measured from
 * lastAdShowTime. That time is recorded whenever any ad closes.
 */
package com.zaldelia.lib.ixtafen.ads2;

import android.app.Activity;
import android.view.Gravity;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.zaldelia.lib.ixtafen.ads.AdCallback;
import com.zaldelia.lib.ixtafen.ads.AdListenerStub;

public class AdManager2 {

    /**
     * When set, it receives the shown ad in onAdShow before adListener does.
     */
    private static AdCallback showListener;
    
    /**
     * Single forwarding target for every SDK event. showInterstitialIfAllowed replaces it and
     * showBanner clears it, so a listener set by a caller does not survive those calls.
     */
    private static AdListenerStub adListener;
    public static void setAdListener(AdListenerStub adListener) {
        AdManager2.adListener = adListener;
    }

    /**
     * Outer listener that the stub installed by showInterstitialIfAllowed passes show and close
     * events on to.
     */
    private static AdListenerStub interstitialListener;
    public static void setInterstitialListener(AdListenerStub interstitialListener) {
        AdManager2.interstitialListener = interstitialListener;
    }

    /**
     * Installs one SDK listener whose methods each null-check adListener on every event, so a null
     * or later-swapped target needs no re-registration.
     */
    public static void registerAdListener() {
        SDKAgent.setAdListener(new AdListener() {

            @Override
            public void onAdInit(AdBase adBase, String s) {
                if (adListener != null) {
                    adListener.onAdInit(adBase, s);
                }
            }

            @Override
            public void onAdStartLoad(AdBase adBase) {
                if (adListener != null) {
                    adListener.onAdStartLoad(adBase);
                }
            }

            @Override
            public void onAdView(AdBase adBase) {
                if (adListener != null) {
                    adListener.onAdView(adBase);
                }
            }

            @Override
            public void onAdClicked(AdBase adBase) {
                if (adListener != null) {
                    adListener.onAdClicked(adBase);
                }
            }

            @Override
            public void onAdViewEnd(AdBase adBase) {
                if (adListener != null) {
                    adListener.onAdViewEnd(adBase);
                }
            }

            @Override
            public void onRewarded(AdBase adBase) {
                if (adListener != null) {
                    adListener.onRewarded(adBase);
                }
            }

            @Override
            public void onAdLoadSucceeded(AdBase adBase) {
                if (adListener != null) {
                    adListener.onAdLoadSucceeded(adBase);
                }
            }

            @Override
            public void onAdNoFound(AdBase adBase) {
                if (adListener != null) {
                    adListener.onAdNoFound(adBase);
                }
            }

            @Override
            public void onAdError(AdBase adBase, String s, Exception e) {
                if (adListener != null) {
                    adListener.onAdError(adBase, s, e);
                }
            }

            // showListener is told before adListener, so anything it does happens before the
            // forwarded onAdShow.
            @Override
            public void onAdShow(AdBase ab) {
                super.onAdShow(ab);
                if (showListener != null) {
                    showListener.onAd(ab);
                }
                if (adListener != null) {
                    adListener.onAdShow(ab);
                }
            }

            // Any closed ad, not only an interstitial, restarts the interstitial interval, and
            // this happens before adListener is notified.
            @Override
            public void onAdClosed(AdBase adBase) {
                super.onAdClosed(adBase);
                recordInterstitialShown();
                if (adListener != null) {
                    adListener.onAdClosed(adBase);
                }
            }
        });
    }

    /**
     * Any parse failure, including a null or non-numeric parameter, yields 0, so a missing value
     * cannot be told apart from an explicit "0".
     */
    public static int getOnlineParamInt(String key) {
        String s = SDKAgent.getOnlineParam(key);
        try {
            return Integer.valueOf(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasInterstitial() {
        return SDKAgent.hasInterstitial("main");
    }

    public static void showInterstitial() {
        SDKAgent.showInterstitial("main");
    }

    /**
     * The online value is in seconds, and 0 or missing means 30 s. For example, "45" gives 45000
     * ms, so an interstitial last recorded 50 s ago passes (50000 > 45000) if one is loaded.
     */
    public static boolean canShowInterstitial() {
        int interval = getOnlineParamInt("interstitial_ad");
        if (interval == 0) {
            interval = 30000;
        } else {
            interval = interval * 1000;
        }
        // Math.abs keeps the check meaningful if the clock moved backward, and lastAdShowTime == 0
        // lets the first interstitial through with no wait.
        if ((Math.abs(System.currentTimeMillis() - lastAdShowTime) > interval
                || lastAdShowTime == 0) && hasInterstitial()) {
            return true;
        }
        return false;
    }

    /**
     * Before showing, adListener is replaced by a stub that passes only onAdShow and onAdClosed on
     * to interstitialListener, so other events stop reaching the previous adListener.
     */
    public static void showInterstitialIfAllowed() {
        if (canShowInterstitial()) {
            setAdListener(new AdListenerStub() {

                @Override
                public void onAdShow(AdBase ab) {
                    super.onAdShow(ab);
                    if (interstitialListener != null) {
                        interstitialListener.onAdShow(ab);
                    }
                }

                @Override
                public void onAdClosed(AdBase adBase) {
                    super.onAdClosed(adBase);
                    if (interstitialListener != null) {
                        interstitialListener.onAdClosed(adBase);
                    }
                    // This runs after interstitialListener has handled the close. The SDK-level
                    // onAdClosed has already set the time too.
                    recordInterstitialShown();
                }
            });
            SDKAgent.showInterstitial("main");
        }
    }

    /**
     * Milliseconds since the epoch. It stays 0 until the first recordInterstitialShown call, and
     * canShowInterstitial treats 0 as "never shown".
     */
    private static long lastAdShowTime;
    public static void recordInterstitialShown()  {
        lastAdShowTime = System.currentTimeMillis();
    }

    public static void showVideo() {
        SDKAgent.showVideo("main");
    }

    public static boolean hasVideo() {
        return SDKAgent.hasVideo("main");
    }

    /**
     * Does nothing unless the SDK reports a banner ready. When it shows one, adListener is cleared
     * first, then the banner is placed at the bottom with the given height.
     */
    public static void showBanner(Activity atx, float bannerHeight) {
        if (SDKAgent.hasBanner("main")) {
            setAdListener(null);
            SDKAgent.showBanner(atx, Gravity.BOTTOM, bannerHeight);
        }
    }

    public static void hideBanner(Activity atx) {
        SDKAgent.hideBanner(atx);
    }

    /**
     * Returns the raw "follow" online parameter string without parsing it.
     */
    public static String getFollowParam() {
        return SDKAgent.getOnlineParam("follow");
    }
}
