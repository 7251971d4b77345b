/*
 * One svg curve: a type code, where type 1 is what ArtPage's lookups count, plus lateinit point
 * arrays that must be assigned before they are read.
 */
package com.ixtafen.zaldelia.dot.art.canvas

import android.graphics.PointF

/**
 * svg 播放内容
 * */
class SvgPlayItem(
    /**
     * 类型
     * */
    val type: Int,
) {

    /**
     * 点集 坐标集合
     * */
    lateinit var pointFs: MutableList<PointF>

    /**
     * 点集
     * */
    lateinit var pointArr: FloatArray

    /**
     * 数字对应的坐标
     * */
    lateinit var textPointArr: FloatArray

    lateinit var secondaryPoints: FloatArray

    companion object SvgPlayItemCompanion
}
