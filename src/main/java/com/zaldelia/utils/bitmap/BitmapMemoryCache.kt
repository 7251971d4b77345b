/*
 * Keeps decoded bitmaps in one LRU cache shared by every instance, sized to an eighth of the VM's
 * maximum heap in bytes.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.util.LruCache

class BitmapMemoryCache {
    
    companion object {
        private val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        private val cache = BitmapLruCache(maxMemory / 8)
    }
    
    fun getBitmap(key: String) = cache.get(key)
    
    /**
     * An existing entry is kept, not replaced.
     */
    fun putBitmap(key: String, bitmap: Bitmap) {
        if (getBitmap(key) == null) {
            cache.put(key, bitmap)
        }
    }

    internal class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            // Measures entries in bytes, so the limit is a byte budget; for example, a 256 MB heap
            // gives a 32 MB cache.
            return value.byteCount
        }
    }
    
}
