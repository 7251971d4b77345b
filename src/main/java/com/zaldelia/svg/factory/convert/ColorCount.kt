package com.zaldelia.svg.factory.convert

/**
 * 颜色及其像素个数和占比
 */
class ColorCount(
        val color: Int,
        var count: Int = 0,
        var ratio: Float = 0f
)
