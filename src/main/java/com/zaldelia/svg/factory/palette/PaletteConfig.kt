package com.zaldelia.svg.factory.palette

import android.graphics.Color

/**
 * Fixed red and black palette colors, plus a mapping from a pencilType number to a brush type and
 * a stroke width.
 */
object PaletteConfig {

    /**
     * 红色
     */
    val REDCOLOR = Color.parseColor("#E60012")

    /**
     * 就是黑色
     */
    val BLACKCOLOR = Color.parseColor("#000000")

    /**
     *
     *  获取画笔类型
     */
    fun getBrushType(pencilType: Int): Int {
        // Up to 40 gives 0, 41..80 gives 2, and anything above gives 3; for example, 55 gives 2.
        return when {
            pencilType <= 20 -> 0
            pencilType <= 40 -> 0
            pencilType <= 60 -> 2
            pencilType <= 80 -> 2
            pencilType <= 100 -> 3
            else -> 3
        }
    }

    /**
     *  获取画笔线宽
     */
    fun getStrokeWidth(pencilType: Int): Float {
        // Width grows by 1 per band of 20: for example, 55 gives 6f and anything over 100 gives
        // 9f.
        return when {
            pencilType <= 20 -> 4f
            pencilType <= 40 -> 5f
            pencilType <= 60 -> 6f
            (pencilType <= 80) -> 7f
            (pencilType <= 100) -> 8f
            else -> 9f
        }
    }
}
