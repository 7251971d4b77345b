/*
 * Wraps a single LruCache shared by all instances, sized to an eighth of the VM's maximum heap and
 * measured in bitmap bytes; putBitmap keeps the first bitmap stored under a key and ignores later
 * ones.
 */
package com.zaldelia.utils.image

import android.graphics.Bitmap
import android.util.LruCache

class BitmapMemoryCache {

    fun getBitmap(key: String): Bitmap? {
        return cache[key]
    }

    fun putBitmap(url: String, bitmap: Bitmap) {
        if (getBitmap(url) == null) {
            cache.put(url, bitmap)
        }
    }

    companion object {
        private val cache: LruBitmapCache

        private val maxMemory = (Runtime.getRuntime().maxMemory()).toInt()

        init {
            cache = LruBitmapCache(maxMemory/8)
        }
    }

    class LruBitmapCache(maxSize: Int): LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }
}
