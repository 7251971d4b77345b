// Stand-in for SafeDK's build-time instrumentation logger (no package is served): a no-op.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
