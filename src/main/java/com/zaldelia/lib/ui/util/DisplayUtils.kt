/*
 * Screen helpers that read the application context's resources. dp2px multiplies by density and
 * adds 0.5 without rounding, so 10 dp at density 1.5 gives 15.5. isLargeScreen accepts large and
 * larger size classes.
 */
package com.zaldelia.lib.ui.util

import android.content.Context
import android.content.res.Configuration

object DisplayUtils {

    fun dp2px(context: Context, dp: Float): Float {
        return dp * getDensity(context) + 0.5f
    }

    fun isLargeScreen(context: Context): Boolean {
        return (context.applicationContext.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getDensity(context: Context): Float {
        return context.applicationContext.resources.displayMetrics.density
    }
}
