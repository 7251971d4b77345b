/*
 * Reports whether an Activity is finishing or destroyed and insists on being called on the main
 * thread.
 */
package com.zaldelia.google.state

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Looper

object ActivityChecker {

    fun isActivityDestroyed(context: Context?): Boolean {
        ensureMainThread()
        // Only an Activity can count as destroyed; null or any other Context gives false.
        if (context != null && context is Activity) {
            with(context as Activity) {
                // isDestroyed is read only on API 17 and up, so older devices rely on isFinishing
                // alone.
                return isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed)
            }
        }
        return false
    }

    private fun ensureMainThread() {
        // require throws IllegalArgumentException when called off the main thread.
        require(isMainThread()) { "You must call this method on the main thread" }
    }

    private fun isMainThread(): Boolean {
        // myLooper is null on a thread without a looper, and null never equals the main looper.
        val looper = Looper.myLooper()
        val mainLooper = Looper.getMainLooper()
        return looper == mainLooper
    }
}
