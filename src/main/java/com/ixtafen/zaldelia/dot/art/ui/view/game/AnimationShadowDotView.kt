/*
 * Keeps an offscreen square bitmap of shadow line segments drawn in box coordinates, and paints it
 * back scaled to the box size and moved by the event matrix. onLayout sizes the bitmap to the
 * smaller view side, capped at 500 pixels, and gives it a canvas. setData supplies the box size,
 * blur filters, alpha levels and gradient. setShadowPaint must be called before updateShadow
 * redraws. updateShadow and clearShadow write into the bitmap and invalidate, so onDraw shows the
 * result.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.zaldelia.utils.BitmapUtils
import kotlin.math.min

class AnimationShadowDotView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {

    /**
     * Read as two values, so index 0 is the box width and index 1 is the box height.
     */
    private var dotSize: FloatArray? = null

    /**
     * Must be assigned through setShadowPaint before updateShadow redraws, or the lateinit access
     * throws.
     */
    private lateinit var mShadowPaint: Paint

    private var shadowBitmap: Bitmap? = null
    private var dotData: ArtPage? = null

    /**
     * Copy of the matrix passed to setEventMatrix, applied after the bitmap-to-box scale.
     */
    private val eventMatrix = Matrix()
    /**
     * Maps box coordinates down to bitmap pixels while lines are painted into the bitmap.
     */
    private val scaleMatrix = Matrix()
    private val bitmapMatrix = Matrix()
    private var shadowCanvas: Canvas? = null

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Scales bitmap pixels up to box units and then applies the event matrix. For example, a
     * 500-pixel bitmap with a 1000-unit box gets a scale of 2. Nothing is drawn until both the
     * bitmap and the size exist.
     */
    private fun drawShadowBitmap(canvas: Canvas) {
        run {
            val bitmap = shadowBitmap ?: return
            val (dotWidth, dotHeight) = dotSize ?: return
            val widthScale = dotWidth / bitmap.width
            val heightScale = dotHeight / bitmap.height
            bitmapMatrix.setScale(widthScale, heightScale)
            bitmapMatrix.postConcat(eventMatrix)
            canvas.drawBitmap(bitmap, bitmapMatrix, null)
        }
    }

    /**
     * Strokes the same segment once per blur filter, each pass using the alpha at the same index.
     * alphaLevels must therefore be at least as long as blurFilters, and setData must have run
     * first.
     */
    private fun drawShadowLines(
        canvas: Canvas,
        paint: Paint,
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
    ) {
        val lines = floatArrayOf(startX, startY, endX, endY)
        val artPage = dotData!!
        artPage.blurFilters.forEachIndexed { index, blurFilter ->
            paint.alpha = artPage.alphaLevels[index]
            paint.maskFilter = blurFilter
            canvas.drawLines(lines, paint)
        }
    }

    /**
     * clear wipes the bitmap to transparent. redraw paints the segment (x, y)-(z, w) in box units,
     * scaled to bitmap pixels; a 1000-unit box on a 500-pixel bitmap gives 0.5. Both are skipped
     * until layout and setData have run, but invalidate always happens.
     */
    fun updateShadow(clear: Boolean, redraw: Boolean, x: Float, y: Float, z: Float, w: Float) {
        if (clear || redraw) {
            val canvas = shadowCanvas
            val dotSize = dotSize
            if (canvas != null && dotSize != null) {
                if (clear) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                }
                if (redraw) {
                    val bitmap = shadowBitmap!!
                    val widthScale = bitmap.width / dotSize[0]
                    val heightScale = bitmap.height / dotSize[1]
                    scaleMatrix.setScale(widthScale, heightScale)
                    // save and restore keep the scale from piling up on the shared shadow canvas
                    // across calls.
                    canvas.save()
                    canvas.concat(scaleMatrix)
                    mShadowPaint.shader = dotData!!.mLinearGradient
                    drawShadowLines(canvas, mShadowPaint, x, y, z, w)
                    canvas.restore()
                    // Clears the gradient so the paint holds no shader after the call.
                    mShadowPaint.shader = null
                }
            }
        }
        invalidate()
    }

    fun setShadowPaint(shadowPaint: Paint) {
        mShadowPaint = shadowPaint
    }

    fun setData(data: ArtPage) {
        dotData = data
        dotSize = data.boxSize
    }

    fun setEventMatrix(matrix: Matrix) {
        eventMatrix.set(matrix)
    }

    fun recycleBitmap() {
        BitmapUtils.recycleBitmaps(shadowBitmap)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制连线区域
        if (shadowBitmap != null) {
            drawShadowBitmap(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // For example, a 1080x1920 view gets a 500x500 bitmap and a 400x800 view gets a 400x400
        // one.
        var min = min(width, height)
        if (min > 500) min = 500
        if (width > 0 && height > 0) {
            // Checking the width alone is enough because the bitmap is square.
            if (shadowBitmap == null || shadowBitmap!!.width != min) {
                BitmapUtils.recycleBitmaps(shadowBitmap)
                shadowBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
                shadowCanvas = Canvas(shadowBitmap!!)
            }
        }
    }

    fun clearShadow(show: Boolean) {
        if (show) {
            // Throws if called before onLayout has created the canvas.
            shadowCanvas!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
        invalidate()
    }
}
