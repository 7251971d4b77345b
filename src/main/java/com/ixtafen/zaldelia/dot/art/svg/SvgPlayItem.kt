/*
 * Describes one entry of SvgPathData's play list: a type code fixed at construction, plus a point
 * list and float arrays assigned later.
 */
package com.ixtafen.zaldelia.dot.art.svg

import android.graphics.PointF

class SvgPlayItem(
    val type: Int
) {
    lateinit var pointFs: MutableList<PointF>

    lateinit var bounds: FloatArray

    lateinit var pointArr: FloatArray

    lateinit var textPointArr: FloatArray

    companion object
}
