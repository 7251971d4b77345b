/*
 * Static debug logging for the SDK, written through android.util.Log under the shared logTag. Each
 * logging method writes only while the shared debugEnabled flag is true. logEvent, logDetailed and
 * logMethodCall build a message and pass it to logInfo, while the error methods call Log.e
 * directly. The info and error writes sit in try/catch, so a failing Log call is swallowed. Call
 * setDebugEnabled(true), and setLogTag if needed, before logging, because anything logged earlier
 * is dropped.
 */
package com.zenratra.utils;

import android.text.TextUtils;
import android.util.Log;

public class AppLogger {

    private static boolean debugEnabled = false;
    private static int sdkCode = 9999;
    /**
     * Built once at class load from the initial sdkCode, so a later setSdkCode does not change it;
     * only setLogTag replaces the tag.
     */
    private static String logTag = "SDK_" + sdkCode;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void setSdkCode(int code) {
        sdkCode = code;
    }

    public static void setDebugEnabled(boolean appDebug) {
        // Logged before the flag changes and whatever its value, so both enabling and disabling
        // leave a debug-level line under the current tag.
        Log.d(logTag, "set appDebug = " + appDebug);
        AppLogger.debugEnabled = appDebug;
    }

    public static void logEvent(String className, String methodName, String adId, String event) {
        if (debugEnabled) {
            // A null adId drops that segment: ("Ad","load",null,"ok") gives "Ad__load==>ok", while
            // adId "7" gives "Ad__load__7==>ok".
            String message = adId == null ? className + "__" + methodName
                    + "==>" + event : className + "__" + methodName + "__"
                    + adId + "==>" + event;
            logInfo(message);
        }
    }


    public static void logDetailed(String className, String methodName, String adCode, String adUnitId, String pos,
            String params) {
        if (debugEnabled) {
            // Each non-empty argument adds one bracketed segment with a leading space, and params
            // is appended as is; adCode is labeled adPlatform, adUnitId adType and pos page.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(className)) {
                sb.append(" [class:").append(className).append("]");
            }
            if (!TextUtils.isEmpty(methodName)) {
                sb.append(" [methodName:").append(methodName).append("]");
            }
            if (!TextUtils.isEmpty(adCode)) {
                sb.append(" [adPlatform:").append(adCode).append("]");
            }

            if (!TextUtils.isEmpty(adUnitId)) {
                sb.append(" [adType:").append(adUnitId).append("]");
            }

            if (!TextUtils.isEmpty(pos)) {
                sb.append(" [page:").append(pos).append("]");
            }

            if (!TextUtils.isEmpty(params)) {
                sb.append(" ").append(params);
            }

            // When every argument is null or empty, the builder stays empty and nothing is logged.
            if (!TextUtils.isEmpty(sb)) {
                logInfo(sb.toString());
            }
        }
    }

    /**
     * log事件的发生
     */
    public static void logMethodCall(String eventName) {
        if (debugEnabled) {
            String message = "Method [" + eventName + "] called!";
            logInfo(message);
        }
    }


    public static void logInfo(String message) {
        if (debugEnabled) {
            // Null or empty messages are dropped before any Log call is made.
            if (TextUtils.isEmpty(message)) {
                return;
            } else {
                try {
                    Log.i(logTag, message);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void logError(String message, Throwable ex) {
        if (debugEnabled) {
            try {
                // With a message, the current thread name is prefixed, e.g. "{Thread:main} fetch
                // failed"; with an empty message only the throwable is logged after "error:".
                if (!TextUtils.isEmpty(message)) {
                    Log.e(logTag, "{Thread:" + Thread.currentThread().getName()
                            + "} " + message, ex);
                } else {
                    Log.e(logTag, "error:", ex);
                }
            } catch (Exception e) {

            }
        }
    }

    public static void logException(Throwable ex) {
        if (debugEnabled) {
            try {
                Log.e(logTag, "error:", ex);
            } catch (Exception e) {

            }
        }
    }

    public static void logErrorMessage(String message) {
        if (debugEnabled) {
            try {
                Log.e(logTag, message);
            } catch (Exception e) {

            }
        }
    }
}
