/*
 * Scatters decorative star images over a RelativeLayout and animates short-lived ones. start()
 * adds starCount static stars at random screen positions, each with a fixed alpha, and they stay
 * in the layout. Batches of floating stars and single decor stars are spawned from a main-looper
 * Handler that re-posts its own message on each run, so each kind repeats at an interval set by
 * the companion constants. Each short-lived star is an ImageView added to the layout. animateStar
 * fades it in, holds it and fades it out while translating it, then removes it from the layout.
 */
package com.ixtafen.zaldelia.dot.art.play

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dot.to.dot.connect.puzzle.game.R
import com.zaldelia.utils.ImageLoader
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.anim.SimpleAnimatorListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random

class HomeStarAnimator(
    private val mContext: Context,
    private val starCount: Int,
    private val minSize: Float,
    private val maxSize: Float,
    private val mRelativeLayout: RelativeLayout
) {
    private val random = Random.Default
    /**
     * Created on first use and bound to the main looper, so any spawn it triggers runs on the UI
     * thread and can add views to the layout.
     */
    private val handler by lazy {
        StarHandler()
    }

    /**
     * The magnitude is uniform in [min, max) and the sign is a coin flip, so min 10 and max 30
     * give values in (-30, -10] or [10, 30).
     */
    private fun randomOffset(min: Int, max: Int): Float {
        return (random.nextFloat() * (max - min) + min) * if (random.nextFloat() > 0.5f) -1 else 1
    }

    /**
     * Uniform in [min, max), truncated toward zero to whole pixels.
     */
    private fun randomInt(min: Float, max: Float): Int {
        return (random.nextFloat() * (max - min) + min).toInt()
    }

    /**
     * Takes an alpha range in 0–255 and scales it to view alpha 0..1, so (50, 100) gives about
     * 0.20 to 0.39.
     */
    private fun randomAlpha(min: Int, max: Int): Float {
        return (random.nextFloat() * (max - min) + min) / 255
    }

    /**
     * Uniform start delay below 3000 ms, which floatDuration leaves room for.
     */
    private fun randomDelay(): Long {
        return (random.nextFloat() * 3000).toLong()
    }


    /**
     * Sizes come from the constructor range. Alpha is fixed at 50/255 (about 0.2) because min and
     * max are equal. Margins put each star's top-left corner anywhere on the screen, so stars near
     * the right or bottom edge can extend past it.
     */
    private fun spawnStars() {
        var time = 0
        val w = ScreenUtils.getScreenWidth()
        val h = ScreenUtils.getScreenHeight()
        while (time < starCount) {
            time++
            val size = randomInt(minSize, maxSize)
            val alpha = randomAlpha(50, 50)
            val x = (random.nextFloat() * w).toInt()
            val y = (random.nextFloat() * h).toInt()
            val starParams = RelativeLayout.LayoutParams(size, size)
                .apply {
                    leftMargin = x
                    topMargin = y
                }
            val star = AppCompatImageView(mContext).apply {
                this.alpha = alpha
                mRelativeLayout.addView(this, starParams)
            }
            ImageLoader.loadImage(mContext, R.drawable.bg_home_star_1, star)

        }
    }

    /**
     * Places one star in the right half of the screen and the top third, then slides it left and
     * down by the same distance. Example: with width 1080 and size 81 px, x is 540 + [0, 459) +
     * 81, which is [621, 1080), and y starts at least one size below the top.
     */
    private fun spawnDecorStar() {
        val w = ScreenUtils.getScreenWidth()
        val h = ScreenUtils.getScreenHeight() / 3f
        val size = ScreenUtils.dpToPx(27f).toInt()
        val x = w / 2 + (random.nextFloat() * (w / 2 - size)).toInt() + size
        val y = (random.nextFloat() * h).toInt() + size
        val starParams = RelativeLayout.LayoutParams(size, size)
            .apply {
                leftMargin = x
                topMargin = y
            }
        val star = AppCompatImageView(mContext).apply {
            this.alpha = 0f
            mRelativeLayout.addView(this, starParams)
        }
        star.scaleType = ImageView.ScaleType.CENTER
        star.setImageResource(R.drawable.bg_home_star_2)
        val startAlpha = star.alpha
        val endAlpha = 200f / 255
        // Travel distance is uniform between bigStarSize and largeStarSize, and the duration gives
        // one second per fadeStarSize of travel, so 120 dp to 200 dp take about 4 s to 6.7 s.
        val time = random.nextFloat() * (largeStarSize.toInt() - bigStarSize.toInt()) + bigStarSize.toInt()
        val fDistance = time
        val duration = (1000L * time / fadeStarSize).toLong()
        animateStar(
            star,
            startAlpha,
            endAlpha,
            0F,
            -fDistance,
            0F,
            fDistance,
            0L,
            duration
        ) {
            mRelativeLayout.removeView(star)
        }

    }

    /**
     * Spawns ten small stars in the top two thirds of the screen, each drifting by a random signed
     * offset on both axes after a random delay.
     */
    private fun spawnFloatingStars() {
        var time = 0
        val w = ScreenUtils.getScreenWidth()
        val h = ScreenUtils.getScreenHeight() * 2 / 3f
        while (time < 10) {
            time++
            val size = randomInt(mediumStarSize, tinyStarSize)
            val x = (random.nextFloat() * w).toInt()
            val y = (random.nextFloat() * h).toInt()
            val starParams = RelativeLayout.LayoutParams(size, size)
                .apply {
                    leftMargin = x
                    topMargin = y
                }
            val star = AppCompatImageView(mContext).apply {
                this.alpha = 0f
                mRelativeLayout.addView(this, starParams)
            }
            star.setImageResource(R.drawable.bg_home_star_1)
            val startAlpha = star.alpha
            val endAlpha = randomAlpha(50, 100)
            var fDistance = randomOffset(spawnOffset.toInt(), maxStarSize.toInt())
            // If the moved position falls outside [0, w], the horizontal direction is reversed.
            // The vertical check below does the same against h, which is only two thirds of the
            // screen height.
            if (x + fDistance + star.width < 0 || x + fDistance + star.width > w) {
                fDistance = -fDistance
            }
            var eDistance = randomOffset(spawnOffset.toInt(), maxStarSize.toInt())
            if (y + eDistance + star.height < 0 || y + eDistance + star.height > h) {
                eDistance = -eDistance
            }
            val delay = randomDelay()
            // Two seconds per starStep along the longer axis, so offsets of 10–30 dp give 2 s to 6
            // s.
            val duration = (2000 * max(
                abs(fDistance),
                abs(eDistance)
            ) / starStep).toLong()
            animateStar(
                star,
                startAlpha,
                endAlpha,
                0F,
                fDistance,
                0F,
                eDistance,
                delay,
                duration
            ) {
                mRelativeLayout.removeView(star)
            }
        }
    }

    /**
     * startX through endY are translations from the view's layout position, not absolute
     * coordinates.
     */
    private fun animateStar(
        target: View,
        startAlpha: Float,
        endAlpha: Float,
        startX: Float,
        endX: Float,
        startY: Float,
        endY: Float,
        startDelay: Long,
        duration: Long,
        onEnd: () -> Unit
    ) {
        // Four evenly spaced alpha keyframes: fade to endAlpha, hold, then return to startAlpha,
        // so a star that starts at 0 is invisible again before it is removed.
        val holder = PropertyValuesHolder.ofFloat("a", startAlpha, endAlpha, endAlpha, startAlpha)
        // Positions animate as Int, so the translation moves in whole pixels.
        val holderX = PropertyValuesHolder.ofInt("x", startX.toInt(), endX.toInt())
        val holderY = PropertyValuesHolder.ofInt("y", startY.toInt(), endY.toInt())
        val animator = ValueAnimator.ofPropertyValuesHolder(holder,holderX,holderY)
            .apply {
                this.duration = duration
                interpolator = AccelerateDecelerateInterpolator()
                this.startDelay = startDelay
            }
        animator.addUpdateListener {
            target.alpha = it.getAnimatedValue("a") as Float
            val x = it.getAnimatedValue("x") as Int
            val y = it.getAnimatedValue("y") as Int
            target.translationX = x.toFloat()
            target.translationY = y.toFloat()
        }
        animator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // onEnd is posted to the layout to run 10 ms later instead of running inside the
                // end callback.
                mRelativeLayout.postDelayed({
                    onEnd()
                }, 10)
            }
        })
        animator.start()
    }

    /**
     * Each message kind sends itself again after its interval, so a single message keeps that
     * spawn loop running.
     */
    inner class StarHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // floating stars, repeated every floatDuration
                10001 -> {
                    spawnFloatingStars()
                    handler.sendEmptyMessageDelayed(10001, floatDuration)
                }

                // decor star, repeated every fadeDuration
                10002 -> {
                    spawnDecorStar()
                    handler.sendEmptyMessageDelayed(10002, fadeDuration)
                }
            }
        }
    }

    /**
     * Adds only the static stars; the floating and decor loops run through handler messages.
     */
    fun start() {
        spawnStars()
    }

    /**
     * Pixel sizes from dpToPx, computed once when the companion is first loaded.
     */
    companion object {
        private var minStarSize = ScreenUtils.dpToPx(2f)
        private var smallStarSize = ScreenUtils.dpToPx(3f)
        private var mediumStarSize = ScreenUtils.dpToPx(3f)
        private var tinyStarSize = ScreenUtils.dpToPx(5f)
        private var spawnOffset = ScreenUtils.dpToPx(10f)
        private var maxStarSize = ScreenUtils.dpToPx(30f)
        private var starStep = ScreenUtils.dpToPx(10f)
        /**
         * The longest floating batch is 30 dp at 2 s per 10 dp (6 s) plus up to 3 s of delay.
         * Adding 500 ms gives 9.5 s, so each batch finishes before the next one spawns.
         */
        private var floatDuration: Long = (maxStarSize * 1f * 2000L / starStep).toLong() + 3000L + 500L

        private var bigStarSize = ScreenUtils.dpToPx(120f)
        private var largeStarSize = ScreenUtils.dpToPx(200f)
        private var fadeStarSize = ScreenUtils.dpToPx(30f)
        /**
         * About 200/30 s (roughly 6.7 s, the longest decor travel) plus 1.5 s, so one decor star
         * finishes before the next appears.
         */
        private var fadeDuration: Long = (largeStarSize * 1f * 1000L / fadeStarSize).toLong() + 1000L + 500L
    }
}
