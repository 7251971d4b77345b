/*
 * Checks whether a Context is an Activity that is finishing or destroyed, and enforces that the
 * check only runs on the thread whose Looper is the main Looper.
 */
package com.zaldelia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

public class ActivityUtils {

    /**
     * Activity是否已结束或已销毁
     * 是：true
     * 否：false
     */
    public static boolean isDestroyed(Context pContext) {
        // The thread check comes before the null check, so a call off the main thread throws even
        // when pContext is null.
        checkMainThread();
        if (pContext == null)
            return false;
        if (pContext instanceof Activity) {
            Activity activity = (Activity) pContext;
            return activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
        }
        return false;
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
