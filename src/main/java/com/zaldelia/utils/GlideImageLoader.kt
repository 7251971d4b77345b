/*
 * Loads an image from any source object into an ImageView through Glide, with optional disk cache
 * strategy, placeholder resource, corner radius and listener. The simpler entry points delegate
 * down. loadImage calls loadImageFull with AUTOMATIC, -1 and 0f. loadImageWithListener calls
 * loadRoundedImage with radius 0f, which builds an e and hands it to loadImageWithOptions. Each
 * call starts a fresh chain from c_2.if__2(context) and ends with do__10(imageView), so calls
 * share no state.
 */
package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.b_2
import com.bumptech.glide.c_2
import com.bumptech.glide.e.d
import com.bumptech.glide.e.e
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.s

object GlideImageLoader {

    /**
     * RequestOptions đầy đủ: cho phép cấu hình diskCacheStrategy, placeholderId và cornerRadius.
     */
    fun loadImageFull(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy,
        placeholderId: Int,
        cornerRadius: Float
    ) {
        val option = e()
        option.try_()
        // The radius is truncated rather than rounded, so 0.9f gives 0 and skips the corner step,
        // while 2.7f gives 2.
        val round = cornerRadius.toInt()
        if (round > 0) {
            // A separate e wrapping s(round) is merged into option, only when round is positive.
            option.do__17(e().do__14(s(round)))
        }
        option.if_(diskCacheStrategy)

        val builder = c_2.if__2(context)
            .try_()
            .do_(option)
            .do__5(imagePath)

        // -1 is the marker for no placeholder; any other value, including 0, is passed to
        // b_2.do__3.
        if (placeholderId != -1) {
            builder.do__3(b_2.do__3(placeholderId))
        }
        builder.do__10(imageView)
    }

    /** Load ảnh đơn giản với DiskCacheStrategy.AUTOMATIC. */
    fun loadImage(context: Context, imagePath: Any, imageView: ImageView) {
        loadImageFull(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, 0f)
    }

    /** Load ảnh kèm listener. */
    fun loadImageWithListener(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        listener: d<Bitmap>
    ) {
        loadRoundedImage(context, imagePath, imageView, 0f, listener)
    }

    /** Load ảnh bo góc kèm listener. */
    fun loadRoundedImage(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        cornerRadius: Float,
        listener: d<Bitmap>
    ) {
        val option = e()
        option.try_()
        // Same truncation as in loadImageFull: a radius below 1f leaves the corners untouched.
        val round = cornerRadius.toInt()
        if (round > 0) {
            option.do__17(e().do__14(s(round)))
        }
        option.if_(DiskCacheStrategy.AUTOMATIC)
        loadImageWithOptions(context, imagePath, imageView, option, listener)
    }

    /** Load ảnh với RequestOptions tùy chỉnh và listener. */
    fun loadImageWithOptions(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        options: e,
        listener: d<Bitmap>
    ) {
        // Same chain as in loadImageFull, but the listener is attached through do__4 before the
        // target, and there is no placeholder step.
        c_2.if__2(context)
            .try_()
            .do_(options)
            .do__5(imagePath)
            .do__4(listener)
            .do__10(imageView)
    }
}
