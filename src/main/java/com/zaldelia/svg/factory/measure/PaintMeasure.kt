/*
 * Helpers for placing text vertically with Paint font metrics and for measuring the distance
 * between two PointF values.
 */
package com.zaldelia.svg.factory.measure

import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.pow
import kotlin.math.sqrt

object PaintMeasure {
    /**
     * Example: ascent -20 and bottom 5 give centerY + 7.5, so the text spans centerY ± 12.5.
     */
    fun getCenteredBaseline(paint: Paint, centerY: Float): Float {
        val fm = paint.fontMetrics
        return centerY - (fm.bottom - fm.ascent) / 2 - fm.ascent
    }

    fun distance(p1: PointF, p2: PointF): Float {
        return sqrt(((p1.x - p2.x).toDouble().pow(2.0) + (p1.y - p2.y).toDouble().pow(2.0))).toFloat()
    }

}
