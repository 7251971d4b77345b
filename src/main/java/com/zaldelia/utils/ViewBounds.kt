package com.zaldelia.utils

import android.view.View

object ViewBounds {

    /**
     * Returns a view's bounding rectangle in window coordinates.
     * @return int[4] = {left, top, width, height}
     */
    fun getViewRect(view: View): IntArray {
        val screenLocation = IntArray(2)
        // Window coordinates, so the position of the window itself (for example a dialog) is not
        // added.
        view.getLocationInWindow(screenLocation)
        return intArrayOf(screenLocation[0], screenLocation[1], view.width, view.height)
    }
}
