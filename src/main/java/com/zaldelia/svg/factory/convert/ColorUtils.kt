/*
 * Geometry and color helpers for drawing code: the straight-line distance between two points, an
 * ARGB color int written as a "#" hex string, and the text baseline y that centers text on a given
 * y for a Paint. The functions share no state and can be called in any order.
 */
package com.zaldelia.svg.factory.convert

import android.graphics.Paint
import android.graphics.PointF

import kotlin.math.pow
import kotlin.math.sqrt

object ColorUtils {

    /**
     * 计算2点之间距离
     */
    fun distance(pointF1: PointF, pointF2: PointF): Float {
        return sqrt((pointF1.x - pointF2.x).toDouble().pow(2.0) + (pointF1.y - pointF2.y).toDouble().pow(2.0)).toFloat()
    }

    /**
     * 把color转成#开头的十六进制颜色字符串
     */
    fun toHexString(color: Int, needAlpha: Boolean): String {

        // ushr followed by the 0xFF mask gives the alpha byte as 0..255 even when the sign bit of
        // the color is set.
        val a: Int = color ushr 24 and 0xFF
        val r: Int = color shr 16 and 0xFF
        val g: Int = color shr 8 and 0xFF
        val b: Int = color and 0xFF

        val color16F = StringBuilder()
        color16F.append("#")

        // Alpha is written only when the alpha byte is non-zero. Otherwise "FF" is added on
        // request, e.g. 0xE60012 with needAlpha gives "#FFe60012".
        if (a != 0) {
            var aStr = Integer.toHexString(a)
            if (aStr.length != 2) {
                aStr = "0$aStr"
            }
            color16F.append(aStr)
        } else {
            if (needAlpha) {
                color16F.append("FF")
            }
        }

        // Integer.toHexString gives lowercase digits with no padding, so a component such as 0x05
        // comes out as "5" and is padded to "05" below.
        var rStr = Integer.toHexString(r)
        var gStr = Integer.toHexString(g)
        var bStr = Integer.toHexString(b)
        if (rStr.length != 2) {
            rStr = "0$rStr"
        }
        if (gStr.length != 2) {
            gStr = "0$gStr"
        }
        if (bStr.length != 2) {
            bStr = "0$bStr"
        }
        color16F.append(rStr).append(gStr).append(bStr)

        // Each part is two characters after padding, so the result is "#rrggbb" (7) or "#aarrggbb"
        // (9). Any other length throws.
        if (!(color16F.length in 7..9)) {
            throw Exception("color err  255  $color  $color16F  $a  $r  $g  $b")
        }
        return color16F.toString()
    }

    /**
     * 根据中心点y计算文字绘制的基线y
     */
    fun getTextCenterY(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        // Ascent is negative, so this puts the middle of the ascent-to-bottom box on centerY. For
        // example, ascent -20, bottom 5 and centerY 100 give 100 - 12.5 + 20 = 107.5.
        return centerY - ((fontMetrics.bottom - fontMetrics.ascent) / 2) - fontMetrics.ascent
    }
}
