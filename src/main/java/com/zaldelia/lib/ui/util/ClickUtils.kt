/*
 * Process-wide debouncer: a call within 150 ms of the last accepted call returns true and leaves
 * that timestamp unchanged.
 */
package com.zaldelia.lib.ui.util

object ClickUtils {
    private var lastClickTime: Long = 0

    @JvmStatic
    fun isFastDoubleClick(time: Int): Boolean {
        var isFast = false
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 150) {
            isFast = true
        } else {
            lastClickTime = System.currentTimeMillis()
        }
        return isFast
    }
}
