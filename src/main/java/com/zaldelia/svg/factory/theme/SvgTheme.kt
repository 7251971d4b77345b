/*
 * Fixed theme colours, plus stroke widths and size levels that step up with character count.
 */
package com.zaldelia.svg.factory.theme

import android.graphics.Color

object SvgTheme {
    val getRedColor: Int = Color.parseColor("#E60012") //亮鲜红
    val getBlackColor: Int = Color.parseColor("#000000") //黑

    /**
     * Steps every 20 characters: 1 to 20 gives 4, 41 to 60 gives 6, and over 100 gives 9. Zero and
     * negative counts give 4.
     */
    fun getStrokeWidth(charCount: Int): Float {
        return when {
            charCount <= 20 -> 4f
            charCount <= 40 -> 5f
            charCount <= 60 -> 6f
            charCount <= 80 -> 7f
            charCount <= 100 -> 8f
            else -> 9f
        }
    }

    /**
     * Only levels 0, 2 and 3 occur; for example, 50 characters gives 2.
     */
    fun getSizeLevel(charCount: Int): Int {
        return when {
            charCount <= 20 -> 0
            charCount <= 40 -> 0
            charCount <= 60 -> 2
            charCount <= 80 -> 2
            charCount <= 100 -> 3
            else -> 3
        }
    }
}
