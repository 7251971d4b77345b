/*
 * Draws a title into an offscreen bitmap and shows that bitmap scaled about the text baseline. One
 * progress value from 0 to 1 cross-fades the text from the default color to the selected color
 * while growing it from the minimum size to the maximum size. Layout creates or reuses the bitmap.
 * Layout and setProgress both redraw the bitmap, recompute the scale matrix and schedule onDraw,
 * which only copies the bitmap through the matrix. The text is rendered at the maximum size, and
 * the smaller size comes only from the matrix.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.view.View
import androidx.core.view.ViewCompat
import com.zaldelia.lib.ui.util.DisplayUtils

class TextVariableView(context: Context) : View(context) {

    // 背景
    private var bitmap: Bitmap? = null
    /**
     * Offscreen canvas that draws into bitmap; it is replaced together with the bitmap whenever
     * the bitmap is recreated.
     */
    private var canvas: Canvas? = null

    private val baseSize = DisplayUtils.dp2px(context, 6f)

    private var progress = 0f

    /**
     * Turns on anti-aliasing and bitmap filtering for the view canvas in onDraw, so the downscaled
     * bitmap is smoothed.
     */
    private var drawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )

    // 画笔
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var title = ""

    // text尺寸
    private var maxStateTextSize = DisplayUtils.dp2px(context, 20f)
    private var minStateTextSize = DisplayUtils.dp2px(context, 12f)

    // 颜色
    private var selectTextColor = Color.BLACK
    private var defaultTextColor = Color.parseColor("#808080")

    private val matrix = Matrix()

    /**
     * Alpha channels taken from the two colors. drawStates multiplies them by the fade factor,
     * because assigning textPaint.alpha replaces the alpha of the color just set.
     */
    private var defaultAlpha = 0xFF
    private var selectAlpha = 0xFF

    init {
        initPaint()
    }

    /**
     * Keeps one ARGB_8888 bitmap that matches the view size. It does nothing while the view has no
     * size and reuses the bitmap when the size is unchanged and it is not recycled. Otherwise it
     * recycles the old bitmap, creates a new one with its canvas and draws it at once.
     */
    private fun ensureBitmap() {
        if (width <= 0 || height <= 0) {
            return
        }
        val existsBitmap = bitmap
        if (existsBitmap != null && !existsBitmap.isRecycled && width == existsBitmap.width && height == existsBitmap.height) {
            // 直接返回
            return
        }
        // 需要重新创建bitmap
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap?.let {
            canvas = Canvas(it)
        }
        refresh()
    }

    private fun initPaint() {
        textPaint.apply {
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = maxStateTextSize
            isFakeBoldText = true
        }
    }

    /**
     * 使用新标题
     * @param title 新标题
     */
    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * 设置最大状态TextSize
     * @param maxStateTextSize 最大状态TextSize
     */
    fun setMaxStateTextSize(maxStateTextSize: Float) {
        this.maxStateTextSize = maxStateTextSize
        textPaint.textSize = maxStateTextSize
    }

    /**
     * 设置最小状态TextSize
     * @param minStateTextSize 最小状态TextSize
     */
    fun setMinStateTextSize(minStateTextSize: Float) {
        this.minStateTextSize = minStateTextSize
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        refresh()
    }

    fun setTextDefaultColor(color: Int) {
        this.defaultTextColor = color
        // Takes the top byte of the ARGB int, e.g. 0x80808080 gives 0x80 = 128.
        defaultAlpha = (color shr 24 and 0xFF)
    }

    fun setTextSelectColor(color: Int) {
        this.selectTextColor = color
        selectAlpha = (color shr 24 and 0xFF)
    }

    private fun drawStates() {
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // 竖直居中显示
        textPaint.color = defaultTextColor
        // Example: defaultAlpha 255 and progress 0.25 give 191 here, and selectAlpha 255 gives 63
        // below. Both layers share one anchor, so the text appears to blend between the two
        // colors.
        textPaint.alpha = (defaultAlpha * (1 - progress)).toInt()
        canvas?.drawText(
            title,
            bitmap!!.width / 2f,
            bitmap!!.height * 3 / 4f, // 按照俩行计算竖直居中标题
            textPaint
        )
        textPaint.color = selectTextColor
        textPaint.alpha = (selectAlpha * progress).toInt()
        canvas?.drawText(
            title,
            bitmap!!.width / 2f,
            bitmap!!.height * 3 / 4f, // 按照俩行计算竖直居中标题
            textPaint
        )
    }

    private fun refresh() {
        drawStates()
        updateMatrix()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun updateMatrix() {
        // Linear from min/max up to 1: with 12dp and 20dp the ratio is 0.6, so progress 0 gives
        // 0.6, 0.5 gives 0.8 and 1 gives 1.0, the full drawn size.
        val scale  = (minStateTextSize / maxStateTextSize) + ((1 - minStateTextSize / maxStateTextSize) * progress)
        // The pivot is the same point as the text anchor, so scaling keeps the text centered
        // horizontally and on its baseline.
        matrix.setScale(scale, scale, width / 2f, height * 3 / 4f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val temp = bitmap
        if (temp != null && !temp.isRecycled) {
            canvas?.drawFilter = drawFilter
            canvas?.drawBitmap(temp, matrix, null)
        }
    }

    /**
     * Runs on every layout; ensureBitmap returns early when the size is unchanged.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        ensureBitmap()
    }
}
