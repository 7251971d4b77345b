/*
 * Sends analytics events to Adjust and Umeng, and skips every call when IxtafenApplication reports
 * a debug build.
 */
package com.zaldelia.lib.ixtafen.ads2;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventTracker {

    public static void trackAdjustEvent(String event) {
        if (!IxtafenApplication.Companion.isDebugBuild()) {
            Adjust.trackEvent(new AdjustEvent(event));
        }
    }

    public static void trackUmengEvent(Context context, String event) {
        if (!IxtafenApplication.Companion.isDebugBuild()) {
            // The application context is passed here, while the parameterised variant passes the
            // given context as is.
            MobclickAgent.onEvent(context.getApplicationContext(), event);
        }
    }

    /**
     * params are read as alternating key, value pairs, and an odd trailing element is dropped. For
     * example ("a","1","b") gives 3>>1 = 1 pair, {a=1}.
     */
    public static void trackUmengEventWithParams(Context context, String event, String... params) {
        if (!IxtafenApplication.Companion.isDebugBuild()) {
            HashMap<String, String> counts = new HashMap<>();
            for(int i=0; i<params.length>>1; i++) {
                counts.put(params[2*i], params[2*i+1]);
            }
            MobclickAgent.onEventValue(context, event, counts, 1);
        }
    }
}
