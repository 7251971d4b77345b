/*
 * Reads screen size, density and a large-screen flag from the application context saved by init,
 * which must run before the getters; isLargeScreen stays false until then.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static boolean largeScreen;

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    public static float dpToPx(float dp) {
        // The added 0.5 makes truncation to int round to nearest, e.g. 10dp at density 2.75 gives
        // 28.0.
        return dp * getDensity() + 0.5f;
    }

    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // True for large and xlarge screen layouts.
        largeScreen = (appContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
