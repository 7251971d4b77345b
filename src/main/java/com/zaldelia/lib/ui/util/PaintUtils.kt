/*
 * Returns the baseline that centers the ascent-to-bottom text box on centerY, as centerY - (bottom
 * - ascent) / 2 - ascent.
 */
package com.zaldelia.lib.ui.util

import android.graphics.Paint

object PaintUtils{
    fun centerTextBaseline(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        val fontHeight = fontMetrics.bottom - fontMetrics.ascent
        return centerY - fontHeight / 2 - fontMetrics.ascent
    }
}
