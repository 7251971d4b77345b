package com.zaldelia.lib.ixtafen.ads;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Sends event names to Adjust or Umeng, each only when getAdsEnabled is off and that SDK's own
 * flag is on. The four single-argument log methods all go to Adjust, and the Context overload goes
 * to Umeng with the application context.
 */
public class AnalyticsTracker {
    public static void trackAdjust(String eventName) {
        IxtafenApplication.Companion config = IxtafenApplication.Companion;
        // Both flags are read at each call, so a change takes effect from the next event.
        if (!config.getAdsEnabled() && config.getAdjustEnabled()) {
            Adjust.trackEvent(new AdjustEvent(eventName));
        }
    }

    public static void trackUmeng(Context context, String eventName) {
        IxtafenApplication.Companion config = IxtafenApplication.Companion;
        if (!config.getAdsEnabled() && config.getUmengEnabled()) {
            MobclickAgent.onEvent(context.getApplicationContext(),eventName);
        }
    }

    public static void logEvent(String eventName) {
        trackAdjust(eventName);
    }

    public static void logEventId(String eventName) {
        trackAdjust(eventName);
    }

    public static void logCampaign(String eventName) {
        trackAdjust(eventName);
    }

    public static void trackEvent(String eventName) {
        trackAdjust(eventName);
    }

    public static void logEvent(Context context, String eventName) {
        trackUmeng(context, eventName);
    }
}
