package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.b_2
import com.bumptech.glide.c_2
import com.bumptech.glide.load.engine.i_2
import com.bumptech.glide.load.resource.bitmap.s
import com.bumptech.glide.m.d_2
import com.bumptech.glide.m.e_2

object ImageLoader {
    fun loadImage(ctx: Context, imagePath: Any, imageView: ImageView) {
        // -1 means no extra resource, and a radius of 0 means no rounding.
        loadImageAdvanced(ctx, imagePath, imageView, i_2.try_, -1, 0f)
    }

    // 高级方法,支持自定义缓存策略和圆角
    fun loadImageAdvanced(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        diskCacheStrategy: i_2,
        resId: Int,
        topLeftRadius: Float
    ) {
        val options = e_2()
        options.break_()

        // 只有当topLeftRadius大于0时才设置圆角效果
        val radiusInDp = topLeftRadius.toInt()
        if (radiusInDp > 0) {
            options.do__2(e_2().u(s(radiusInDp)))
        }

        options.else_(diskCacheStrategy)

        val requestBuilder = c_2.public_(ctx)
            .break_()
            .for_(options)
            .throw_(imagePath)

        // 资源ID为-1时不设置
        if (resId != -1) {
            requestBuilder.native_(b_2.else_(resId))
        }

        requestBuilder.const_(imageView)
    }


    // 加载圆角图片
    fun loadRoundedImage(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        topLeftRadius: Float,
        listener: d_2<Bitmap>
    ) {
        val options = e_2()
        options.break_()

        // 只有当topLeftRadius大于0时才设置圆角效果
        val radiusInDp = topLeftRadius.toInt()
        if (radiusInDp > 0) {
            options.do__2(e_2().u(s(radiusInDp)))
        }

        options.else_(i_2.try_)

        loadImageWithOptions(ctx, imagePath, imageView, options, listener)
    }

    // 加载带有回调的图片
    fun loadImageWithCallback(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        listener: d_2<Bitmap>
    ) {
        // A radius of 0f means no rounding is applied.
        loadRoundedImage(ctx, imagePath, imageView, 0f, listener)
    }

    fun loadImageWithOptions(
        ctx: Context,
        imagePath: Any,
        imageView: ImageView,
        options: e_2,
        listener: d_2<Bitmap>
    ) {
        c_2.public_(ctx)
            .break_()
            .for_(options)
            .throw_(imagePath)
            .super_(listener)
            .const_(imageView)
    }
}
