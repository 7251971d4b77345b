package com.zaldelia.utils;

import android.content.Context;

/**
 * Guards for callbacks that arrive after their screen may have gone: each answers true when the
 * context is an Activity that is finishing or destroyed, so the caller leaves its views alone.
 * Main thread only, as ActivityUtils.isDestroyed.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ActivityUtils.isDestroyed(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return ActivityUtils.isDestroyed(context);
    }

    public static boolean isContextInvalid(Context context) {
        return ActivityUtils.isDestroyed(context);
    }
}
