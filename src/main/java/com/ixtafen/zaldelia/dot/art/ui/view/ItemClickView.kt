/*
 * Overlays a tap effect: each ACTION_DOWN on API 23 and above adds a StarCluster under a random
 * UUID, with a fading ring and a few star sprites. A 500 ms animator per cluster updates that
 * cluster's fields every frame and removes the cluster when it ends. onDraw renders every cluster
 * still in the map. Touch events are not consumed here and continue through normal dispatch.
 */
package com.ixtafen.zaldelia.dot.art.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.animation.SimpleAnimatorListener
import java.util.UUID
import kotlin.random.Random

// 星星爆炸闪烁
class ItemClickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs, 0) {

    /**
     * Live clusters keyed by UUID, so overlapping taps animate independently; an entry exists only
     * from ACTION_DOWN until its animator ends.
     */
    private val ripples = HashMap<String, StarCluster>()

    // 涟漪最大半径
    private val maxRadius = ScreenUtils.getScreenWidth() * 42.426f / 360f

    private val rippleColor = Color.parseColor("#99ffffff")
    private val matrix = Matrix()
    private val random = Random.Default

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private fun invalidateView() = ViewCompat.postInvalidateOnAnimation(this)

    private fun animateRipple(id: String) {
        // With a single value, ValueAnimator treats 1f as the end value, so the animated value
        // runs from 0 to 1 over 500 ms.
        ValueAnimator.ofFloat(1f).apply {
            duration = 500L
            addUpdateListener { onRippleUpdate(id, it) }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Dropping the entry stops onDraw from drawing it and makes any late update
                    // return early.
                    ripples.remove(id)
                    invalidateView()
                }
            })
        }.start()
    }

    private fun addRipple(x: Float, y: Float) {
        val id = UUID.randomUUID().toString()
        ripples[id] = StarCluster(id, 0f, PointF(x, y), 0f, 1f, null, createParticles(x, y))
        animateRipple(id)
    }

    private fun onRippleUpdate(id: String, animation: ValueAnimator) {
        val progress = animation.animatedValue as Float // progress: 0 - 1
        val ripple = ripples[id] ?: return
        val start = maxRadius / 4f
        // The ring radius grows from a quarter to three quarters of maxRadius; on a 1080px-wide
        // screen maxRadius is 1080*42.426/360 ≈ 127.3, so the ring grows from about 31.8px to
        // 95.5px.
        val newRadius = start + maxRadius * progress / 2f // 圆环扩散半径

        ripple.radius = progress // 动画进度
        ripple.spin = newRadius // 圆环半径
        ripple.offset = 1f - progress // 透明度

        ripple.gradient = if (0f < ripple.spin) {
            // With null positions the four stops are evenly spaced, so the inner two thirds stay
            // transparent and only the outer edge fades to translucent white.
            RadialGradient(
                ripple.center.x, ripple.center.y, newRadius,
                intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, rippleColor),
                null,
                Shader.TileMode.CLAMP
            )
        } else null

        for (starParticle in ripple.stars) {
            // Each star moves linearly from (startValue, endValue) to (delay, duration); progress
            // and alpha hold its current x and y, which onDraw uses as the sprite center.
            starParticle.progress =
                starParticle.startValue + (starParticle.delay - starParticle.startValue) * progress
            starParticle.alpha =
                starParticle.endValue + (starParticle.duration - starParticle.endValue) * progress
        }
        invalidateView()
    }

    // 随机生成粒子状态
    private fun createParticles(centerX: Float, centerY: Float): MutableList<StarParticle> {
        val particles = mutableListOf<StarParticle>()
        // 星星数量：大屏幕8到10个，其余5到7个
        val count = (if (ScreenUtils.isLargeScreen()) 8 else 5) + random.nextInt(3)
        val start = maxRadius / 4f
        val delta = maxRadius / 4f
        for (i in 0..<count) {
            val positiveX = random.nextFloat() > 0.5f
            val positiveY = random.nextFloat() > 0.5f
            // About 30% of stars keep x at the tap and move only vertically; lockY is only checked
            // when x is free and makes about 30% of the rest move only horizontally.
            val lockX = random.nextFloat() > 0.7f
            val lockY = random.nextFloat() < 0.3f
            val startPX = centerX + (if (lockX) 0f else if (positiveX) 1f else -1f) * (random.nextFloat() * start)
            val startPY = centerY + (if (!lockX && lockY) 0f else if (positiveY) 1f else -1f) * (random.nextFloat() * start)
            // The end offset lies in [start, start+delta), the start offset is below start, and
            // both use the same sign, so each star moves away from the tap.
            val endPX = centerX + (if (lockX) 0f else if (positiveX) 1f else -1f) * (random.nextFloat() * delta + start)
            val endPY = centerY + (if (!lockX && lockY) 0f else if (positiveY) 1f else -1f) * (random.nextFloat() * delta + start)
            val particle = StarParticle(
                startPX, startPY, endPX, endPY, startPX, startPY
            )
            particles.add(particle)
        }
        return particles
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (null == event) {
            return super.dispatchTouchEvent(event)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0以下，无水波纹，也无星光点点
            return super.dispatchTouchEvent(event)
        }
        // Only the first finger going down spawns a cluster; moves, ups and extra pointers
        // (ACTION_POINTER_DOWN) do not.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) {
            addRipple(event.x, event.y)
        }
        return super.dispatchTouchEvent(event)
    }

    @SuppressLint("DrawAllocation")

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        // 光圈
        for ((_, ripple) in ripples) {
            // spin is 0 until the first update, so a new cluster is skipped for that frame instead
            // of being drawn without a gradient.
            if (0f < ripple.spin) {
                fillPaint.shader = ripple.gradient
                // The ring's alpha falls from 255 to 0 as offset drops from 1 to 0.
                fillPaint.alpha = (ripple.offset * 255).toInt()
                canvas.drawCircle(
                    ripple.center.x,
                    ripple.center.y,
                    ripple.spin,
                    fillPaint
                )

                //画图
                strokePaint.alpha = (if (ripple.offset > 0.7f) {
                    (1f - ripple.offset) * 255f / (1f - 0.7f)
                } else {
                    // Star alpha rises over the first 30% of the animation and falls over the
                    // rest; e.g. at progress 0.15, offset is 0.85, giving 0.15*255/0.3 = 127.
                    ripple.offset * 255f / 0.7f
                }).toInt()
                for (star in ripple.stars) {
                    val bitmap = starBitmap
                    matrix.setTranslate(
                        (star.progress - bitmap.width / 2.0f),
                        (star.alpha - bitmap.height / 2.0f)
                    )
                    // Shrinks the sprite toward nothing as progress nears 1, pivoting on the
                    // top-left corner it was translated to, not on the star's center.
                    matrix.postScale(
                        1.0f - ripple.radius,
                        1.0f - ripple.radius,
                        (star.progress - bitmap.width / 2.0f),
                        (star.alpha - bitmap.height / 2.0f)
                    )
                    canvas.drawBitmap(bitmap, matrix, strokePaint)
                }
            }
        }
    }

    /**
     * The star bitmap is decoded once from the application context and shared by every instance.
     */
    companion object {
        // 星星闪烁的图片资源
        private val starBitmap = BitmapFactory.decodeResource(
            MainApplication.getContext().resources,
            R.drawable.ic_star_click
        )
    }
}
