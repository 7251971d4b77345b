/*
 * Draws a circular gauge filled by two translucent waves, with a percentage label. onLayout
 * derives the circle bounds and diameter from the view size. The two path getters rebuild the
 * waves from diameter and progress on each draw, and drawWave clips them to the circle through an
 * offscreen layer. setProgress animates progress over one second and invalidates each frame. Wave
 * and text share one Paint, so drawWave must clear its transfer mode before the text is drawn.
 */
package com.zaldelia.lib.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.Size

import com.zaldelia.lib.ui.util.ColorUtils
import com.zaldelia.lib.ui.util.DisplayUtils

class WaveProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    /**
     * Inset from each edge is 12 dp, or 18 dp on large screens; dp2px adds 0.5, so 12 dp at
     * density 2 is 24.5 px.
     */
    private val margin: Float = DisplayUtils.dp2px(context, if (DisplayUtils.isLargeScreen(context)) 18f else 12f)
    /**
     * dp2px of 0 still yields 0.5 px, so bounds are inset by margin + 0.5 on each side.
     */
    private val padding: Float = DisplayUtils.dp2px(context, 0f)
    private val offsetY: Float = DisplayUtils.dp2px(context, 2f)
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds: RectF = RectF() // 边界
    private val circlePath: Path = Path()

    private var progress = 0f

    @Size(1)
    private var radius = 0f
    private var diameter = 0f
    private var offsetX = 0f
    private var animator: ValueAnimator? = null
    /**
     * -0x1 is 0xFFFFFFFF, opaque white.
     */
    private var waveColor = -0x1
    private fun drawWave(canvas: Canvas, p: Paint) {
        p.color = Color.WHITE
        // 1.第一次绘制圆形，进行离屏渲染。
        val layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(circlePath, p)
        // 2.第二次绘制路径
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        // SRC_ATOP keeps wave pixels only where the white circle lies in the layer; the front wave
        // uses alpha 200 and the back wave 120.
        p.color = ColorUtils.withAlpha(waveColor, 200)
        canvas.drawPath(path, p)
        p.color = ColorUtils.withAlpha(waveColor, 120)
        canvas.drawPath(pathTwo, p)
        // Clearing the xfermode after the layer is composited keeps drawProgressText from being
        // clipped to the circle.
        canvas.restoreToCount(layerId)
        p.xfermode = null
    }

    /**
     * 根据圆成所在的矩形边界缩放调整大小
     */
    private fun fitPathToBounds() {
        // Before the first layout both are empty, so nothing is transformed.
        if (circlePath.isEmpty || bounds.isEmpty) return
        val bCircle = RectF()
        circlePath.computeBounds(bCircle, false)
        val m = Matrix()
        // 将圆形平移至边界中心
        m.setTranslate(-bCircle.centerX() + bounds.centerX(), -bCircle.centerY() + bounds.centerY())
        // 缩放至适合指定矩形框 取缩放宽高的最小值
        val scale = Math.min(bounds.width() / bCircle.width(), bounds.height() / bCircle.height())
        // With 200x100 bounds the circle has radius 100; scale is min(1, 0.5) = 0.5, which leaves
        // a 100 px circle equal to diameter.
        m.postScale(scale, scale, bounds.centerX(), bounds.centerY())
        circlePath.transform(m)
    }

    private val path: Path
        get() {
            val path = Path()
            path.reset()
            // Each pair of quads spans 4 * waveWidth = diameter, one trough and one crest, so the
            // two pairs cover two diameters.
            val waveWidth = diameter / 4
            val waveHeight = diameter / 12
            // The path starts one diameter left of the circle's left edge and ends at its right
            // edge plus offsetX.
            val startX = (width - diameter) / 2 - diameter + offsetX
            // y 轴起始位置
            var startY = (height + diameter) / 2 - diameter / 15
            // With height 200, diameter 120 and waveHeight 10, startY = 160 - 8 = 152, and
            // progress 0.5 lifts it by 55 to 97.
            startY -= progress * (diameter - waveHeight)
            path.moveTo(startX, startY)

            // 第一个二阶贝塞尔曲线
            path.quadTo(startX + waveWidth, startY + waveHeight, startX + 2 * waveWidth, startY)
            path.quadTo(startX + 3 * waveWidth, startY - waveHeight, startX + 4 * waveWidth,
                    startY)
            // 第二个二阶贝塞尔曲线
            path.quadTo(startX + diameter + waveWidth, startY + waveHeight,
                    startX + diameter + 2 * waveWidth, startY)
            path.quadTo(startX + diameter + 3 * waveWidth, startY - waveHeight,
                    startX + diameter + 4 * waveWidth, startY)
            // 两条直线，强制闭环
            path.lineTo((width + diameter) / 2, height.toFloat())
            path.lineTo((width - diameter) / 2, height.toFloat())
            path.close()
            return path
        }
    private val pathTwo: Path
        get() {
            val path = Path()
            path.reset()
            val waveWidth = diameter / 4
            val waveHeight = diameter / 14
            // Same shape as path but flatter (diameter / 14) and shifted a fifth of a diameter
            // left, so its crests fall out of step with path.
            val startX = (width - diameter) / 2 - diameter + offsetX - diameter / 5
            // y 轴起始位置
            var startY = (height + diameter) / 2 - diameter / 15
            startY -= progress * (diameter - waveHeight)
            path.moveTo(startX, startY)

            // 第一个二阶贝塞尔曲线
            path.quadTo(startX + waveWidth, startY + waveHeight, startX + 2 * waveWidth, startY)
            path.quadTo(startX + 3 * waveWidth, startY - waveHeight, startX + 4 * waveWidth,
                    startY)
            // 第二个二阶贝塞尔曲线
            path.quadTo(startX + diameter + waveWidth, startY + waveHeight,
                    startX + diameter + 2 * waveWidth, startY)
            path.quadTo(startX + diameter + 3 * waveWidth, startY - waveHeight,
                    startX + diameter + 4 * waveWidth, startY)
            // 两条直线，强制闭环
            path.lineTo((width + diameter) / 2, height.toFloat())
            path.lineTo((width - diameter) / 2, height.toFloat())
            path.close()
            return path
        }

    private fun drawProgressText(canvas: Canvas, p: Paint) {
        // The percentage truncates, so 0.456 shows as 45%.
        val text = (progress * 100).toInt().toString() + "%"
        val height2 = p.fontMetrics.bottom - p.fontMetrics.top
        p.color = Color.BLACK
        // The baseline reduces to height / 2 + fontMetrics.bottom.
        canvas.drawText(text, width / 2f,
                (height + height2) / 2 + (p.fontMetrics.bottom + p.fontMetrics.top) / 2, p)
    }

    override fun onDraw(canvas: Canvas) {
        // bounds stays empty until onLayout sees a positive width.
        if (bounds.isEmpty) return
        canvas.translate(0f, offsetY)
        drawWave(canvas, textPaint)
        drawProgressText(canvas, textPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // bounds under paddings and margin
        if (width > 0) {
            bounds.set(padding + margin, padding + margin, width - padding - margin, height - padding - margin)
            // 绘制圆直径为边界最短边
            diameter = Math.min(bounds.width(), bounds.height())
            radius = diameter / 2
            circlePath.reset()
            // The radius uses only the bounds width; fitPathToBounds then scales the circle down
            // to the shorter side.
            circlePath.addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, Path.Direction.CW)
            fitPathToBounds()
        }
    }

    fun setProgress(@Size(1) p: Float) {
        // Cancelling a running animation makes the new one start from the progress already
        // reached.
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        val startP = progress
        animator = ValueAnimator.ofFloat(p - startP).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            // The animated value is added to the starting progress, so progress ends at p.
            addUpdateListener { progress = startP + it.animatedValue as Float
            postInvalidateOnAnimation() }
            start()
        }
    }

    fun setWaveColor(waveColor: Int) {
        // No invalidate is requested here, so the new color appears on the next draw.
        this.waveColor = waveColor
    }

    init {
        // The offscreen layer and PorterDuff blending in drawWave are drawn on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isFakeBoldText = true
        // The text is 11 dp, centered horizontally on the x passed to drawText.
        textPaint.textSize = DisplayUtils.dp2px(context, 11f)
    }
}
