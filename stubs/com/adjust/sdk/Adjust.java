// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android is not served): no attribution service here.
// trackEvent only logs the event's token (android.util.Log, tag "Adjust"); every other call is a no-op.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
    }
}
