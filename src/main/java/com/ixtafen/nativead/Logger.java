/*
 * Only warnings reach the Android log, under the tag NativeAd; debug and info calls do nothing.
 */
package com.ixtafen.nativead;

import android.util.Log;

class Logger {
    public static void logDebug(String s) {
    }

    public static void logInfo(String s) {
    }

    public static void logWarning(String s) {
        Log.w("NativeAd", s);
    }
}
