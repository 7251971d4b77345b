/*
 * Only warnings reach Android's log, under tag "NativeAd"; the error and debug methods have empty
 * bodies.
 */
package com.ixtafen.nativead;

import android.util.Log;

class Logger2 {
    public static void logError(String s) {
    }

    public static void logWarning(String s) {
        Log.w("NativeAd", s);
    }

    public static void logDebug(String s) {
    }
}
