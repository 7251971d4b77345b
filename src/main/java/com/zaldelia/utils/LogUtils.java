/*
 * Prints a tag and its varargs at error level while debug is on; debug starts on and stays on
 * until setDebug(false).
 */
package com.zaldelia.utils;

import android.util.Log;

import java.util.Arrays;

public class LogUtils {

    private static boolean debug = true;

    public static void setDebug(boolean pDebug) {
        debug = pDebug;
    }

    public static void log(String tag, Object... msg) {
        if (debug)
            Log.e(tag, "------------" + tag + "  " + Arrays.toString(msg));
    }
}
