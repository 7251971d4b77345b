/*
 * Draws an overlay on a dot-drawing page with three animated layers: a line that grows from a
 * start point toward an end point, a pulsing ring-shaped highlight on the current point, and a
 * dashed hint line whose dashes scroll along between two points. Three ValueAnimators each
 * invalidate the view on every frame. onDraw picks between the line and the highlight depending on
 * whether a line animator exists, and draws the hint on top. One page-to-view matrix, filled by
 * applyTransform, is shared by all layers and passed to the companion shadow view. setShadowDot
 * must run before setData, setPaints, applyTransform, resetPoint or stopAnimations, because those
 * use its lateinit field.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.gesture.DotAnimator
import com.ixtafen.zaldelia.dot.art.util.CurveUtils
import com.zaldelia.utils.ScreenUtils

import kotlin.math.pow

class AnimationDotView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    private lateinit var mShadowPaint: Paint

    // 点动画的绘制 ====================================================================================================
    private val mPointPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val animPoint = PointF()
    //动画移动的线的终点坐标
    private val animValues = FloatArray(2)
    /**
     * Held in page coordinates; onDraw maps it through the matrix, and the pulse listener rereads
     * it on every frame.
     */
    private var currentPoint: PointF? = null
    /**
     * Middle colour stop of the highlight gradient: white with a low alpha.
     */
    private val shadowColor = Color.parseColor("#11ffffff")

    // 当前点高亮动画
    private var pulseAnimator: ValueAnimator? = null
    // 提示线动画进度
    private var pulseFraction: Float = 0f

    // 轨迹动画相关 ====================================================================================================
    private lateinit var mAnimationShadowDotView: AnimationShadowDotView

    private val mAnimationLinePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * While this is non-null a line is growing, and onDraw draws the line instead of the
     * highlight.
     */
    private var pointAnimator: ValueAnimator? = null

    // 提示 ============================================================================================================
    private var tipPoints: FloatArray? = null
    private var tipAnimator: ValueAnimator? = null

    private lateinit var mLinePaint: Paint
    /**
     * Page-to-view transform, used by canvas.concat, by mapPoints and as the gradient's local
     * matrix.
     */
    private val matrix = Matrix()

    private var data: ArtPage? = null
    private var dataPoints: FloatArray? = null

    /**
     * Zoom level used to scale the highlight stroke in screen pixels and then divided out again
     * for the gradient radius.
     */
    private var scaleFactor = 1f

    private lateinit var mRadialGradient: RadialGradient

    init {
        mPointPaint.color = Color.WHITE
        mPointPaint.strokeCap = Paint.Cap.ROUND
        mAnimationLinePaint.color = Color.WHITE
        mAnimationLinePaint.style = Paint.Style.FILL
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    // ==================== 画布 ============================================================================================
    private fun invalidateView() {
        invalidate()
    }

    // ==================== 绘制 ============================================================================================
    private fun drawPulseLines(
        canvas: Canvas,
        paint: Paint
    ) {
        // onDraw only calls this when tipPoints is set. Each dash covers PULSE_STEP of the line
        // and is followed by a PULSE_GAP, anchored at pulseFraction so the pattern slides as the
        // fraction advances. With pulseFraction 0.5 the forward dashes run 0.5–0.575, 0.6–0.675
        // and so on.
        val p = tipPoints!!
        val fs = arrayOf(p[0], p[1])
        val fe = arrayOf(p[2], p[3])

        // 从当前进度开始向终点方向逐段绘制虚线
        var progress = pulseFraction
        var currentX = CurveUtils.lerp(fs[0], fe[0], progress)
        var currentY = CurveUtils.lerp(fs[1], fe[1], progress)
        while (progress <= 1f) {
            val nextProgress = progress + PULSE_STEP
            val nextX: Float
            val nextY: Float
            // The last forward dash is clipped to the end point so it never overshoots the line.
            if (nextProgress <= 1f) {
                nextX = CurveUtils.lerp(fs[0], fe[0], nextProgress)
                nextY = CurveUtils.lerp(fs[1], fe[1], nextProgress)
            } else {
                nextX = fe[0]
                nextY = fe[1]
            }
            canvas.drawLine(currentX, currentY, nextX, nextY, paint)
            progress = nextProgress + PULSE_GAP
            currentX = CurveUtils.lerp(fs[0], fe[0], progress)
            currentY = CurveUtils.lerp(fs[1], fe[1], progress)
        }

        // 再从当前进度向起点方向逐段绘制
        progress = pulseFraction - PULSE_GAP
        // The backward pass starts one gap behind pulseFraction. When pulseFraction is below
        // PULSE_GAP, nothing is drawn toward the start on this frame.
        if (progress >= 0f) {
            var endX = CurveUtils.lerp(fs[0], fe[0], progress)
            var endY = CurveUtils.lerp(fs[1], fe[1], progress)
            while (progress >= 0f) {
                val prevProgress = progress - PULSE_STEP
                val prevX: Float
                val prevY: Float
                // The last backward dash is clipped to the start point.
                if (prevProgress >= 0f) {
                    prevX = CurveUtils.lerp(fs[0], fe[0], prevProgress)
                    prevY = CurveUtils.lerp(fs[1], fe[1], prevProgress)
                } else {
                    prevX = fs[0]
                    prevY = fs[1]
                }
                canvas.drawLine(prevX, prevY, endX, endY, paint)
                progress = prevProgress - PULSE_GAP
                endX = CurveUtils.lerp(fs[0], fe[0], progress)
                endY = CurveUtils.lerp(fs[1], fe[1], progress)
            }
        }
    }

    //清除点动画
    private fun cancelPulse() {
        // Listeners are detached before cancel so the cancelled animator runs no callback.
        pulseAnimator?.removeAllUpdateListeners()
        pulseAnimator?.removeAllListeners()
        pulseAnimator?.cancel()
        pulseAnimator = null
    }

    //停止提示动画
    private fun cancelTipAnimation() {
        tipAnimator?.removeAllUpdateListeners()
        tipAnimator?.removeAllListeners()
        tipAnimator?.cancel()
        tipAnimator = null
        // Clearing the endpoints makes isTipActive report false and stops onDraw from drawing the
        // hint.
        tipPoints = null
    }

    /**
     * Highlight diameter in page units before zoom; setPaintSize replaces it.
     */
    private var baseSize = 24f

    private fun setPaintSize(pointCount: Int) {
        // Each step of the index shrinks the size by 0.75. For example, index 2 gives 24 × 0.5625
        // = 13.5 for the highlight and 4.5 for the hint stroke.
        baseSize = (0.75.pow(pointCount) * 24.0).toFloat()
        mAnimationLinePaint.strokeWidth = (24.0 * 0.75.pow(pointCount)).toFloat() * 1 / 3f
    }

    // ==================== callback ====================
    fun resetPoint() {
        // Listeners are removed before cancel, so unlike the end() call in startPointAnimation
        // this does not run the caller's animationEnd callback.
        pointAnimator?.removeAllUpdateListeners()
        pointAnimator?.removeAllListeners()
        pointAnimator?.cancel()
        pointAnimator = null
        mAnimationShadowDotView.clearShadow(true)
        invalidateView()
    }

    /**
     * The shadow view receives the same matrix. A clear and redraw happens only while the line or
     * the highlight is on screen; the hint redraws itself on every frame anyway.
     */
    fun applyTransform(scale: Float, fullDispatchEvent: DotAnimator) {
        this.scaleFactor = scale
        fullDispatchEvent.applyTo(matrix)
        mAnimationShadowDotView.setEventMatrix(matrix)

        if (pointAnimator != null || (currentPoint != null && pulseAnimator != null)) {
            mAnimationShadowDotView.clearShadow(false)
            invalidateView()
        }
    }

    /**
     * Stops the line, pulse and hint animators and recycles the shadow view's bitmap.
     */
    fun stopAnimations() {
        pointAnimator?.removeAllUpdateListeners()
        pointAnimator?.removeAllListeners()
        pointAnimator?.cancel()
        pointAnimator = null
        cancelPulse()

        cancelTipAnimation()
        mAnimationShadowDotView.recycleBitmap()
    }

    fun animatePoints(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        animationEnd: () -> Unit
    ) {
        // Fixed 120 ms duration for this entry point.
        startPointAnimation(
            startX, startY,
            endX, endY,
            120L,
            animationEnd
        )
    }

    fun setShadowDot(animationShadowDotView: AnimationShadowDotView) {
        this.mAnimationShadowDotView = animationShadowDotView
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The growing line is drawn in page coordinates through concat. The highlight is instead
        // mapped point by point, so its stroke width stays in screen pixels.
        if (pointAnimator != null) {
            // Four floats form a single segment from the fixed start to the current animated end.
            val floatArray = arrayOf(animPoint.x, animPoint.y, animValues[0], animValues[1]).toFloatArray()
            canvas.save()
            canvas.concat(matrix)
            canvas.drawLines(floatArray, mLinePaint)
            canvas.restore()
        } else {
            currentPoint?.let { pt ->
                val rawPoint = floatArrayOf(pt.x, pt.y).also { matrix.mapPoints(it) }
                // The gradient is built in page coordinates, so it takes the same matrix to sit
                // over the mapped point.
                mRadialGradient.setLocalMatrix(matrix)
                // 切换到渐变 paint
                mPointPaint.shader = mRadialGradient
                // With a ROUND cap, drawPoint paints a disc whose diameter equals the stroke
                // width.
                canvas.drawPoint(rawPoint[0], rawPoint[1], mPointPaint)

                // 还原
                mPointPaint.shader = null
            }
        }

        // The hint is drawn last, on top of either the line or the highlight.
        if (tipAnimator != null) {
            if (tipPoints != null) {
                canvas.save()
                canvas.concat(matrix)
                drawPulseLines(canvas, mAnimationLinePaint)
                canvas.restore()
            }
        }
    }

    /**
     * The pulse animator is created only once and then reused, so moving to another point only
     * swaps currentPoint.
     */
    fun setCurrentPoint(point: PointF?) {
        currentPoint = point
        point?.let {
            if (pulseAnimator == null) {
                // Extra growth in pixels, larger on large screens.
                val extra = ScreenUtils.dpToPx(if (ScreenUtils.isLargeScreen()) 18f else 10f)
                pulseAnimator = ValueAnimator.ofFloat(0.4f, 1f).setDuration(1000L).apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    addUpdateListener { a ->
                        val f = a.animatedFraction
                        // Width grows from baseSize × scaleFactor to that plus extra and back
                        // every second. For example, baseSize 13.5, scale 2, extra 30 px and f 0.5
                        // give 27 + 15 = 42 px.
                        mPointPaint.strokeWidth = baseSize * scaleFactor + extra * f
                        // 渐变半径同步扩散
                        val rawRadius = mPointPaint.strokeWidth / 2f / scaleFactor
                        val colors = intArrayOf(
                            Color.TRANSPARENT,
                            shadowColor,
                            Color.WHITE,
                        )
                        // Rebuilt on every frame. With evenly spaced stops it runs from
                        // transparent at the centre, through faint white, to solid white at the
                        // rim, and CLAMP keeps white beyond the radius.
                        mRadialGradient = RadialGradient(
                            currentPoint!!.x, currentPoint!!.y, rawRadius, colors, null, Shader.TileMode.CLAMP
                        )
                        invalidateView()
                    }
                    start()
                }
            }
        } ?: run {
            // A null point stops the pulse.
            pulseAnimator?.removeAllUpdateListeners()
            pulseAnimator?.cancel()
            pulseAnimator = null
        }
    }

    /**
     * Stroke sizes are derived from the blur index of the page's total count.
     */
    fun setData(data: ArtPage) {
        this.data = data
        this.dataPoints = data.boxSize
        this.mAnimationShadowDotView.setData(data)
        setPaintSize(ArtPage.getBlurIndex(data.totalCount))
    }

    /**
     * The endpoints are replaced on every call. The animator starts only once and loops linearly
     * every 2 s, restarting at 0, so the dashes keep moving.
     */
    fun setTipPoint(startPointF: PointF, endPointF: PointF) {
        tipPoints = floatArrayOf(
            startPointF.x, startPointF.y,
            endPointF.x, endPointF.y
        )
        if (tipAnimator == null) {
            tipAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000L).apply {
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    pulseFraction = it.animatedFraction
                    invalidateView()
                }
                start()
            }
        }
    }

    /**
     * Reports true while the hint is animating or still has endpoints.
     */
    fun isTipActive(): Boolean = tipAnimator != null || tipPoints != null

    /**
     * mLinePaint is used by onDraw for the growing line, so this must run before any line
     * animation draws.
     */
    fun setPaints(linePaint: Paint, shadowPaint: Paint) {
        this.mLinePaint = linePaint
        this.mShadowPaint = shadowPaint
        mAnimationShadowDotView.setShadowPaint(mShadowPaint)
    }

    fun startPointAnimation(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        duration: Long,
        animationEnd: () -> Unit
    ) {
        // A running line is finished first so that its callback runs before the new one starts.
        pointAnimator?.end()
        // The hint and the pulse are stopped so that only the growing line is shown.
        cancelTipAnimation()
        cancelPulse()

        // Fixed start of the drawn segment; only animValues moves.
        animPoint.set(startX, startY)

        // Any earlier animator has ended above, so this one gets its own endpoints and callback.
        if (pointAnimator == null) {
            pointAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration).apply {
                interpolator = AccelerateDecelerateInterpolator()
                // Captured by this animator so that later calls cannot change its endpoints.
                val startPoints = floatArrayOf(startX, startY).toTypedArray()
                val endPoints = floatArrayOf(endX, endY).toTypedArray()
                addUpdateListener { a ->
                    if (pointAnimator != null) {
                        val progress = a.animatedFraction
                        // 记录当前线终点（动画随 progress 推进）
                        val limitIndex = animValues.size - 1

                        if (limitIndex >= 0) {
                            for (index in 0..limitIndex) {
                                // x and y are interpolated by index. For example, start (0,0), end
                                // (100,50) and an interpolated fraction of 0.5 give (50,25).
                                animValues[index] = CurveUtils.lerp(startPoints[index], endPoints[index], progress)
                            }
                        }

                        // The shadow view traces the same segment, from the fixed start to the
                        // moving end.
                        mAnimationShadowDotView.updateShadow(
                            true, true,
                            startX, startY,
                            animValues[0], animValues[1]
                        )
                        invalidateView()
                    } else {
                        animationEnd()
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The field is cleared before the callback, so onDraw returns to the
                        // highlight and a follow-up start builds a fresh animator.
                        pointAnimator = null
                        animationEnd()
                        mAnimationShadowDotView.clearShadow(true)
                        invalidateView()
                    }
                })
            }
            pointAnimator!!.start()
        }
    }

    companion object {
        /**
         * Dash length as a fraction of the hint line; together with the gap this makes ten
         * dash-and-gap pairs per line.
         */
        private const val PULSE_STEP = 0.075f
        private const val PULSE_GAP = 0.025f
    }
}
