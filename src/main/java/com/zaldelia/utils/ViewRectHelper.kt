/*
 * Returns a view's window x and y with its unscaled width and height.
 */
package com.zaldelia.utils

import android.view.View

object ViewRectHelper {
    fun getViewRect(view: View): IntArray {
        val location =
            IntArray(2)
        view.getLocationInWindow(location)
        return intArrayOf(location[0], location[1], view.width, view.height)
    }
}
