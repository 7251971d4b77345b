/*
 * Plays one of two 500 ms transitions over the view. In rotate mode, playAnimation turns a play
 * bitmap about the view's vertical axis while scaling it up to fill the view, and swaps in a
 * gradient rectangle once it passes halfway. In fade mode, animateFade fades in a gradient that
 * covers the whole view. setIsRotaAnimation picks the branch that draw renders, and onLayout
 * supplies the center and gradient both modes need. Each entry point runs its callback when its
 * animator ends.
 */
package com.ixtafen.zaldelia.dot.art.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.dot.to.dot.connect.puzzle.game.R
import com.zaldelia.utils.animation.SimpleAnimatorListener
import kotlin.LazyThreadSafetyMode

class RotaPlayAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs, 0) {

    private var isRunning = false
    private var isPending = false
    private var centerX = 0
    private var centerY = 0

    // 动画进度
    private var progress = 0f

    private val scaleFactor = 0.6f

    private val startColor = ContextCompat.getColor(context, R.color.color_0f082b)
    private val endColor = ContextCompat.getColor(context, R.color.color_1f1549)
    private var gradient: LinearGradient? = null

    /**
     * Decoded lazily on the first rotate-mode draw, without locking, since draw runs on the UI
     * thread.
     */
    private val playBitmap: Bitmap by lazy(LazyThreadSafetyMode.NONE) {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.btn_play_2
        )
    }
    private val rectF: RectF by lazy(LazyThreadSafetyMode.NONE) { RectF() }
    private val paint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }

    private val camera = Camera()
    /**
     * Negative, so the full animation turns half a revolution about Y in the negative direction.
     */
    private val maxRotation = -180f
    private val matrix = Matrix()
    private val bitmapMatrix = Matrix()

    // true: 旋转动画, false: 渐变动画
    private var isRotaAnimation = true

    private fun onRotateUpdate(animation: ValueAnimator) {
        progress = animation.animatedValue as Float
        // Saving and restoring around the rotation keeps each frame's angle absolute instead of
        // adding it onto the previous frame's.
        camera.save()
        // Moves the camera's z position from 0 to -50 along with the rotation.
        camera.setLocation(0f, 0f, -50 * progress)
        camera.rotateY(progress * maxRotation) // 绕Y轴旋转
        camera.getMatrix(matrix)
        camera.restore()
        // Shifting to the origin first and back afterwards makes the view center the pivot;
        // centerX and centerY stay 0 until onLayout has run.
        matrix.preTranslate(-centerX.toFloat(), -centerY.toFloat()) // 起始位置左移半个View宽度
        matrix.postTranslate(centerX.toFloat(), centerY.toFloat()) // 结束位置右移半个View宽度
        postInvalidateOnAnimation()
    }

    private fun onFadeUpdate(animation: ValueAnimator) {
        progress = animation.animatedValue as Float
        postInvalidateOnAnimation()
    }

    /**
     * isRunning is true while the animator runs and is cleared before onEnded is invoked.
     */
    private fun runPlayAnimation(onEnded: () -> Unit) {
        startValueAnimator(
            duration = 500L,
            startValue = 0f,
            endValue = 1f,
            onEnd = {
                isRunning = false
                onEnded()
            },
            onStart = {
                isPending = false
                isRunning = true
            }
        )
    }

    private fun startValueAnimator(
        duration: Long,
        startValue: Float,
        endValue: Float,
        onEnd: () -> Unit,
        onStart: () -> Unit
    ) {
        ValueAnimator.ofFloat(startValue, endValue).apply {
            this.duration = duration
            interpolator = LinearInterpolator() // 匀速动画
            // Every animator built here drives onRotateUpdate, so both progress and the rotation
            // matrix change each frame.
            addUpdateListener { onRotateUpdate(it) }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    onStart()
                }
            })
            start()
        }
    }

    /**
     * Overrides draw rather than onDraw and paints after super.draw, so the effect sits on top of
     * the view's own content.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (null == canvas) {
            return
        } else if (width <= 0 || height <= 0) {
            return
        } else if (false == isRotaAnimation) {
            rectF.set(0f, 0f, width.toFloat(), height.toFloat())
            paint.alpha = (progress * 255).toInt()
            paint.shader = gradient
            canvas.drawRect(rectF, paint)
            return
        }
        val translateX = (width - playBitmap.width) / 2f
        val translateY = (height - playBitmap.height) / 2f

        // 将 Bitmap 从 (0,0) 移动到 View 正中心
        bitmapMatrix.setTranslate(translateX, translateY)

        val scaleX = width.toFloat() / playBitmap.width
        val scaleY =  height.toFloat() / playBitmap.height
        // Scales from the bitmap's own size to the view size about the center; e.g. a 100px bitmap
        // in a 300px view has scale 3, so it reaches 1+2*0.5 = 2 (200px) at halfway and 3 at the
        // end.
        bitmapMatrix.postScale(1f + (scaleX - 1f) * progress,
            1f + (scaleY - 1f) * progress, centerX.toFloat(), centerY.toFloat())

        canvas.save()
        // 应用旋转变换
        canvas.concat(matrix)
        // Past 0.5 the turn is beyond 90 degrees, so the back face is shown as a gradient
        // rectangle over the bitmap's bounds instead of the mirrored bitmap.
        if (progress < 0.5f) {
            // 绘制 Bitmap
            canvas.drawBitmap(playBitmap, bitmapMatrix, null)
        } else {
            rectF.set(0f, 0f, playBitmap.width.toFloat(), playBitmap.height.toFloat())
            // mapRect turns the bitmap's own bounds into its current scaled and centered area.
            bitmapMatrix.mapRect(rectF)
            // 使用渐变效果
            paint.shader = gradient
            // 绘制渐变的矩形
            canvas.drawRect(rectF, paint)
            paint.shader = null
        }
        canvas.restore()
    }

    fun playAnimation(animationEnd:()->Unit) {
        runPlayAnimation {
            animationEnd()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        centerX = width / 2
        centerY = height / 2
        // Rebuilt on every layout so the vertical gradient spans the current height, running from
        // startColor at the top to endColor at the bottom.
        gradient = LinearGradient(
            width / 2f, 0f,
            width / 2f, height.toFloat(),

            intArrayOf(startColor, endColor),
            null,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Only changes which branch draw takes and starts no animation, so it takes effect on the next
     * draw.
     */
    fun setIsRotaAnimation(isRotaAnimation: Boolean) {
        this.isRotaAnimation = isRotaAnimation
    }

    fun animateFade(animationEnd:()->Unit) {
        // Drives only progress, through onFadeUpdate, and leaves the rotation matrix unchanged.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500L
            interpolator = LinearInterpolator() // 匀速动画
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animationEnd.invoke()
                }
            })
        }.apply { addUpdateListener { onFadeUpdate(it) } }.start()
    }
}
