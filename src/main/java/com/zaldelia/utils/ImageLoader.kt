/*
 * Loads images into ImageView targets through Glide, always decoding as a Bitmap with a center
 * crop. The public entry points lead to one of two builders. loadImageAdvanced adds an optional
 * transition animation and a disk cache strategy chosen by the caller. loadImageWithOptions
 * attaches a RequestListener, and loadRoundedImage and loadImageWithCallback reach it with
 * AUTOMATIC caching.
 */
package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

object ImageLoader {
    fun loadImage(ctx: Context, imagePath: Any, imageView: ImageView) {
        // -1 means no transition and 0f means no rounding, so this is a plain center-cropped load
        // with AUTOMATIC caching.
        loadImageAdvanced(ctx, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, 0f)
    }

    // 高级方法,支持自定义缓存策略和圆角
    fun loadImageAdvanced(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy,
        resId: Int,
        topLeftRadius: Float
    ) {
        val options = RequestOptions()
        options.centerCrop()

        // 只有当topLeftRadius大于0时才设置圆角效果
        val radiusInDp = topLeftRadius.toInt()
        // The radius is truncated, not rounded: 7.9f becomes 7, and any value below 1f, such as
        // 0.5f, gives 0 and leaves only the center crop.
        if (radiusInDp > 0) {
            // Replaces the single center crop with a chain that crops first and then rounds the
            // corners of the cropped bitmap.
            options.transform(CenterCrop(), RoundedCorners(radiusInDp))
        }

        options.diskCacheStrategy(diskCacheStrategy)

        val requestBuilder = Glide.with(ctx)
            .asBitmap()
            .apply(options)
            .load(imagePath)

        // 资源ID为-1时不设置
        if (resId != -1) {
            requestBuilder.transition(GenericTransitionOptions.with(resId))
        }

        requestBuilder.into(imageView)
    }


    // 加载圆角图片
    fun loadRoundedImage(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        topLeftRadius: Float,
        listener: RequestListener<Bitmap>
    ) {
        val options = RequestOptions()
        options.centerCrop()

        // 只有当topLeftRadius大于0时才设置圆角效果
        val radiusInDp = topLeftRadius.toInt()
        if (radiusInDp > 0) {
            options.transform(CenterCrop(), RoundedCorners(radiusInDp))
        }

        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        loadImageWithOptions(ctx, imagePath, imageView, options, listener)
    }

    // 加载带有回调的图片
    fun loadImageWithCallback(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        listener: RequestListener<Bitmap>
    ) {
        // A radius of 0f skips the rounded-corner transform, so this is a center-cropped load that
        // still reports to the listener.
        loadRoundedImage(ctx, imagePath, imageView, 0f, listener)
    }

    fun loadImageWithOptions(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        options: RequestOptions,
        listener: RequestListener<Bitmap>
    ) {
        Glide.with(ctx)
            .asBitmap()
            .apply(options)
            .load(imagePath)
            .listener(listener)
            .into(imageView)
    }
}
