package com.zaldelia.utils

import android.graphics.Bitmap

object BitmapRecycler {
    // Helper to recycle multiple bitmaps
    fun recycleBitmaps(vararg bitmaps: Bitmap?) {
        // Null and already recycled entries are skipped, so passing the same bitmap twice is
        // harmless.
        for (bitmap in bitmaps) {
            if (isBitmapValid(bitmap)) {
                bitmap!!.recycle()
            }
        }
    }

    // Check if a bitmap is non-null and not yet recycled
    fun isBitmapValid(bitmap: Bitmap?): Boolean {
        return bitmap != null && !bitmap.isRecycled
    }
}
