// Stand-in for AppLovin MAX's MaxInterstitialAd (com.applovin:applovin-sdk is not served): no ad network here.
// loadAd loads nothing unless a test set AppLovinSdk.testAdsLoad; then showAd reports displayed and hidden at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        if (AppLovinSdk.testAdsLoad && !ready) {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new StandInAd(adUnitId, MaxAdFormat.INTERSTITIAL));
            }
        }
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        StandInAd ad = new StandInAd(adUnitId, MaxAdFormat.INTERSTITIAL);
        if (listener != null) {
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        }
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
