// Stand-in for the AppLovin SDK entry point (com.applovin:applovin-sdk is not served): no ad network here.
// initializeSdk answers at once; the ads of this stand-in load only while a test sets testAdsLoad.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /** Set by tests only: while true, the stand-in ads (MaxInterstitialAd, MaxRewardedAd) load and show. */
    public static boolean testAdsLoad = false;

    private static AppLovinSdk instance;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context).initialized = true;
        if (listener != null) {
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    public void setMediationProvider(String provider) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
    }
}
