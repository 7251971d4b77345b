/*
 * Loads a bitmap from an asset, resource id, content Uri or file path, checking a process-wide
 * memory cache first and storing decoded results in it. withPath sets the source on the loader's
 * request. load then resolves a cache key, and on a miss decodes through decodeSource with options
 * from createOptions and applies the request's transformer. When a maximum width is set,
 * createOptions first reads only the image bounds through decodeBounds to pick a sample size.
 */
package com.zaldelia.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class BitmapLoader(private val context: Context) {

    /**
     * Each loader has one request; withPath mutates it, so reusing a loader for another path
     * overwrites the previous path.
     */
    private var request = BitmapRequest()

    /**
     * The bounds-only decode gives outWidth and outHeight without pixels; e.g. 4000x3000 against a
     * 1000x1000 limit gives ratios 4 and 3, so inSampleSize is 3. Both maxWidth and maxHeight must
     * be non-null here.
     */
    private fun calculateInSampleSize(c: BitmapRequest): Int {
        var inSampleSize = 1

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        decodeBounds(c.path!!, c.fromAssets, options)

        // Downsample only when the image exceeds the requested width or height.
        if (options.outWidth > request.maxWidth!! || options.outHeight > request.maxHeight!!) {

            // Calculate ratios of height and width to requested height and width
            val widthRatio = Math.round(options.outWidth.toFloat() / request.maxWidth!!)
            val heightRatio = Math.round(options.outHeight.toFloat() / request.maxHeight!!)

            // Choose the smaller ratio as inSampleSize value.
            inSampleSize = Math.min(widthRatio, heightRatio)
        }

        return inSampleSize
    }

    private fun decodeAndClose(stream: InputStream, options: BitmapFactory.Options) {
        BitmapFactory.decodeStream(stream, null, options)
        stream.close()
    }

    /**
     * A String goes to assets only when fromAssets is true and is otherwise treated as a file
     * path; any type other than String, Int or Uri fails the cast. A Uri that the resolver cannot
     * open yields null.
     */
    private fun decodeSource(path: Any, fromAssets: Boolean, options: BitmapFactory.Options?): Bitmap? {
        return if (fromAssets && path is String) {
            decodeStream(context.assets.open(path), options)
        } else if (path is Int) {
            BitmapFactory.decodeResource(context.resources, path, options)
        } else if (path is Uri) {
            context.contentResolver.openInputStream(path)?.use { BitmapFactory.decodeStream(it, Rect(), options) }
        } else  {
            decodeStream(FileInputStream(File(path as String)), options)
        }
    }

    private fun decodeBounds(path: Any, fromAssets: Boolean, options: BitmapFactory.Options) {
        if (fromAssets && path is String) {
            decodeAndClose(context.assets.open(path), options)
        } else if (path is Int) {
            BitmapFactory.decodeResource(context.resources, path, options)
        } else if (path is Uri) {
            var stream = context.contentResolver.openInputStream(path)
            BitmapFactory.decodeStream(stream, Rect(), options)
            stream?.close()
        } else {
            decodeAndClose(FileInputStream(File(path as String)), options)
        }
    }

    /**
     * A null result from BitmapFactory makes the !! throw rather than return null.
     */
    private fun decodeStream(stream: InputStream, options: BitmapFactory.Options?): Bitmap {
        val bitmap = BitmapFactory.decodeStream(stream, null, options)
        stream.close()
        return bitmap!!
    }

    /**
     * A missing generator, or a null or empty generated key, falls back to the path's string form.
     */
    private fun resolveCacheKey(): String {
        val key: String? = request.keyGenerator?.invoke(request.path!!)

        return if (TextUtils.isEmpty(key)) {
            request.path.toString()
        } else {
            key!!
        }
    }

    /**
     * Sampling applies only when maxWidth is set; supplied options are changed in place, otherwise
     * fresh ones are created.
     */
    private fun createOptions(c: BitmapRequest): BitmapFactory.Options? {
        var result: BitmapFactory.Options? = c.options
        if (request.maxWidth != null) {
            if (c.options == null) {
                result = BitmapFactory.Options()
            }
            result!!.inSampleSize = calculateInSampleSize(c)
        }

        return result
    }

    fun load(): Bitmap? {
        val key = resolveCacheKey()
        var result = memoryCache.getBitmap(key)

        if (result == null) {
            val path = request.path

            result = decodeSource(path!!, request.fromAssets, createOptions(request))

            if (request.transformer != null && result != null) {
                result = request.transformer!!.invoke(path, result)
            }

            if (result != null) {
                memoryCache.putBitmap(request.path.toString(), result)
            }
        }

        return result
    }

    /**
     * Returns the same loader for chaining; it must be called before load, which requires a
     * non-null path.
     */
    fun withPath(path: Any): BitmapLoader {
        this.request.path = path
        return this
    }

    companion object {
        /**
         * Shared by every loader instance in the process.
         */
        private val memoryCache = BitmapMemoryCache()

        /**
         * Keeps the application context rather than the caller's context.
         */
        fun create(context: Context): BitmapLoader {
            return BitmapLoader(context.applicationContext)
        }
    }
}
