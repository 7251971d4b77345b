/*
 * Writes tagged messages at error level unless switched off, and logging starts enabled. Arguments
 * are joined with Arrays.toString, e.g. log("Tag", 1, "a") prints "------------Tag  [1, a]".
 */
package com.zaldelia.utils;

import android.util.Log;

import java.util.Arrays;

public class DebugLog {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(String who, Object... msg) {
        if (!enabled) return;
        Log.e(who, "------------" + who + "  " + Arrays.toString(msg));
    }
}
