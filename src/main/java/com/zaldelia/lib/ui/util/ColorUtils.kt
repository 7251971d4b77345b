/*
 * Replaces a color's alpha byte with alpha clamped to 0..255 and keeps RGB, e.g. 0xFF336699 with
 * 128 gives 0x80336699.
 */
package com.zaldelia.lib.ui.util

object ColorUtils{

    fun withAlpha(color: Int, alpha: Int): Int {
        var a = alpha
        val r = 0x00ff0000 and color shr 16
        val g = 0x0000ff00 and color shr 8
        val b = 0x000000ff and color
        if (a < 0) a = 0
        if (a > 255) a = 255

        return a shl 24 or (r shl 16) or (g shl 8) or b
    }
}
