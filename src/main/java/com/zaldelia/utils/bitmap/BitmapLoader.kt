/*
 * Loads a Bitmap from an asset path, resource id, content Uri or file path, reusing one
 * process-wide memory cache. A caller sets the source on the loader's BitmapRequest and then calls
 * load. load checks the cache, decodes with options built from the request's target size, applies
 * any transform and stores the result. The sample size comes from a bounds-only decode done before
 * the full decode, so the source is opened twice.
 */
package com.zaldelia.utils.bitmap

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
     * One request per loader; setSource writes it and load reads it, so setSource must come first.
     */
    private val request = BitmapRequest()

    companion object {
        // Kept in the companion, so every loader reads and writes the same cache.
        private val memoryCache = BitmapMemoryCache()

        fun createLoader(context: Context): BitmapLoader {
            // Passes the application context, so the loader keeps no reference to an Activity or
            // other short-lived context.
            return BitmapLoader(context.applicationContext)
        }
    }

    fun setSource(path: Any): BitmapLoader {
        request.source = path
        return this
    }

    // Reads only the bounds, then picks a sample size that fits the requested size
    private fun calculateInSampleSize(r: BitmapRequest): Int {
        var opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        decodeBounds(r.source!!, r.isFromAssets, opts)
        var inSampleSize = 1
        // Example: 4000x3000 bounds with a 1000x1000 target give ratios 4 and 3, so the sample
        // size is 3. A source no larger than the target keeps 1.
        if (opts.outWidth > request.reqWidth!!
                || opts.outHeight > request.reqHeight!!
        ) {
            val widthRatio = Math
                    .round(opts.outWidth.toFloat() / request.reqWidth!!).toFloat()
            val heightRatio = Math
                    .round(opts.outHeight.toFloat() / request.reqHeight!!).toFloat()
            inSampleSize = Math.min(widthRatio, heightRatio).toInt()
        }
        return inSampleSize
    }

    private fun buildDecodeOptions(r: BitmapRequest): BitmapFactory.Options? {
        var opts = r.options
        if (request.reqWidth != null) {
            opts = opts ?: BitmapFactory.Options()
            // Options supplied by the caller are reused, and their inSampleSize is overwritten.
            opts!!.inSampleSize = calculateInSampleSize(r)
        }
        return opts
    }

    fun load(): Bitmap? {
        // On a hit, the cached bitmap is returned as is, with no decode and no transform.
        var bitmap = memoryCache.getBitmap(buildCacheKey())
        if (bitmap == null) {
            bitmap = decodeSource(
                request.source!!,
                request.isFromAssets, buildDecodeOptions(request)
            )
            var transform = request.transform
            if (transform != null) {
                bitmap = transform.invoke(request.source!!, bitmap)
            }
            if (bitmap != null) {
                // Stored under the source's string form.
                memoryCache.putBitmap(request.source.toString(), bitmap)
            }
        }
        return bitmap
    }

    private fun buildCacheKey(): String {
        return if (request.keyGenerator != null) {
            var generate = request.keyGenerator!!.invoke(request.source!!)
            // An empty generated key falls back to the source's string form.
            if (!TextUtils.isEmpty(generate)) {
                generate
            } else {
                request.source.toString()
            }
        } else {
            request.source.toString()
        }
    }

    private fun decodeStream(inputStream: InputStream,
                             opts: BitmapFactory.Options?): Bitmap {
        var bmp = BitmapFactory.decodeStream(inputStream, null, opts)
        inputStream.close()
        // Throws if the decoder returned null.
        return bmp!!
    }

    private fun decodeBounds(
            src: Any,
            isAssets: Boolean, opts: BitmapFactory.Options
    ) {
        // Branch order matters: a String is opened as an asset only when the flag is set.
        // Otherwise it falls through to the file-path branch.
        if (isAssets && src is String) {
            val inputStream = context.assets.open(src)
            decodeAndClose(inputStream, opts)
        } else if (src is Int) {
            BitmapFactory.decodeResource(context.resources, src, opts)
        } else if (src is Uri) {
            val inputStream = context.contentResolver
                    .openInputStream(src as Uri)
            // A null stream from the resolver is handed to the decoder as is, and the close is
            // skipped.
            BitmapFactory.decodeStream(inputStream, Rect(), opts)
            inputStream?.close()
        } else {
            decodeAndClose(FileInputStream(File(src as String)), opts)
        }
    }

    private fun decodeAndClose(inputStream: InputStream, opts: BitmapFactory.Options?) {
        BitmapFactory.decodeStream(inputStream, null, opts)
        inputStream.close()
    }

    private fun decodeSource(src: Any,
                             isAssets: Boolean, opts: BitmapFactory.Options?): Bitmap? {
        var bmp: Bitmap?
        if (isAssets && src is String) {
            val inputStream = context.assets.open(src)
            bmp = decodeStream(inputStream, opts)
        } else if (src is Int) {
            bmp = BitmapFactory.decodeResource(context.resources, src, opts)
        } else if (src is Uri) {
            val inputStream = context.contentResolver.openInputStream(src as Uri?)
            bmp = BitmapFactory.decodeStream(inputStream, Rect(), opts)
            inputStream?.close()
        } else {
            bmp = decodeStream(FileInputStream(File(src as String)), opts)
        }
        return bmp
    }
    
}
