/*
 * Fills a RelativeLayout with star ImageViews: a fixed field of faint stars plus two repeating
 * waves of animated ones. startStars adds 25 static stars. startTimers posts two messages to a
 * main-looper Handler that reschedules each one, so batches of ten drifting stars and single large
 * diagonal stars keep spawning until clearStars drops the pending messages. Each animated star
 * runs one ValueAnimator that fades it in, holds, and fades it out while translating it, then
 * removes its view. clearStars depends on the static stars being the first 25 children.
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
import com.zaldelia.utils.animation.SimpleAnimatorListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random

class StarBackground(
    private val context: Context,
    private val container: RelativeLayout
) {
    private val random = Random.Default
    /**
     * Bound to the main looper and created on first use by startTimers or clearStars.
     */
    private val handler by lazy {
        StarHandler()
    }

    /**
     * Gives a magnitude in [from, to) with a random sign, so a 10 to 30 px range yields values
     * such as 17 or -17.
     */
    private fun randomSigned(from: Int, to: Int): Float {
        return (random.nextFloat() * (to - from) + from) * if (random.nextFloat() > 0.5f) -1 else 1
    }

    private fun randomInt(from: Float, to: Float): Int {
        return (random.nextFloat() * (to - from) + from).toInt()
    }

    /**
     * Maps a 0..255 range to view alpha; randomAlpha(50, 100) gives about 0.2 to 0.39.
     */
    private fun randomAlpha(from: Int, to: Int): Float {
        return (random.nextFloat() * (to - from) + from) / 255f
    }

    /**
     * 动画延迟
     */
    private fun randomMoveDelay(): Long {
        // Up to 3000 ms, so the ten stars of one batch start at staggered times.
        return (random.nextFloat() * 3000).toLong()
    }

    private fun spawnStaticStars() {
        val width = ScreenUtils.getScreenWidth()
        // Static and drifting stars are placed within the top two thirds of the screen.
        val height = ScreenUtils.getScreenHeight() * 2 / 3f

        for (i in 0 until 25) {
            val size = randomInt(minStarSize, maxStarSize)
            // Equal bounds make this a fixed 50/255, about 0.2.
            val alpha = randomAlpha(50, 50)
            val left = (width * random.nextFloat()).toInt()
            val top = (height * random.nextFloat()).toInt()

            val params = RelativeLayout.LayoutParams(size, size)
            params.leftMargin = left
            params.topMargin = top
            val view = AppCompatImageView(context)
            view.alpha = alpha
            container.addView(view, params)

            ImageLoader.loadImage(context, R.drawable.bg_home_star_1, view)
        }
    }

    private fun spawnCenterStar() {
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight() / 3f
        val size = ScreenUtils.dpToPx(27f).toInt()

        // The large star starts in the right half, offset by its own size; with width 1080 and
        // size 81 px, left spans 621 to just under 1080.
        val left = width / 2 + (random.nextFloat() * (width / 2 - size)).toInt() + size
        val top = (height * random.nextFloat()).toInt() + size

        val params = RelativeLayout.LayoutParams(size, size)
        params.leftMargin = left
        params.topMargin = top
        val view = AppCompatImageView(context)
        view.alpha = 0f
        container.addView(view, params)

        view.scaleType = ImageView.ScaleType.CENTER
        view.setImageResource(R.drawable.bg_home_star_2)

        val initAlpha = view.alpha
        val targetAlpha = 200 / 255f
        // Distance lies between 120 dp and 200 dp in px. The star travels that far left and the
        // same distance down, taking 1000*moveX/cycleSpeed ms, so 160 dp takes about 5333 ms.
        val moveX = random.nextFloat() * (cycleDistance.toInt() - largeStarSize.toInt()) + largeStarSize.toInt()
        animateStar(
            view,

            initAlpha,
            targetAlpha,

            0f,
            -moveX,
            0f,
            moveX,
            0L,
            (1000L * moveX / cycleSpeed).toLong()
        ) {
            container.removeView(view)
        }
    }

    private fun runDriftingStars() {
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight() * 2 / 3f
        for (i in 0 until 10) {
            // Drifting stars are 3 to 5 dp and fade up to 50..100/255.
            val size = randomInt(starSpacing, driftRange)
            val left = (width * random.nextFloat()).toInt()
            val top = (height * random.nextFloat()).toInt()

            val params = RelativeLayout.LayoutParams(size, size)
            params.leftMargin = left
            params.topMargin = top
            val view = AppCompatImageView(context)
            view.alpha = 0f
            container.addView(view, params)

            view.setImageResource(R.drawable.bg_home_star_1)

            val initAlpha = view.alpha
            val targetAlpha = randomAlpha(50, 100)
            val moveX = randomSigned(bigStarSize.toInt(), maxMove.toInt())
            var endX = moveX
            // If the move would carry the star past the screen width or below the two-thirds band,
            // the direction on that axis is reversed.
            if (left + moveX < 0 || left + moveX + size > width) {
                endX = -moveX
            }
            val moveY = randomSigned(bigStarSize.toInt(), maxMove.toInt())
            var endY = moveY
            if (top + moveY < 0 || top + moveY + size > height) {
                endY = -moveY
            }

            // Duration scales with the longer axis: 30 dp against moveFactor 10 dp gives 2000*3 =
            // 6000 ms, so delay plus run stays within 9000 ms.
            val delay = randomMoveDelay()
            animateStar(
                view,

                initAlpha,
                targetAlpha,

                0f,
                endX,
                0f,
                endY,
                delay,
                (2000L * max(abs(endX), abs(endY)) / moveFactor).toLong()
            ) {
                container.removeView(view)
            }
        }
    }

    private fun animateStar(
        view: View,

        initAlpha: Float,
        targetAlpha: Float,

        initX: Float,
        endX: Float,

        initY: Float,
        endY: Float,

        delay: Long,
        duration: Long,
        onEnd: () -> Unit
    ) {
        // The four alpha keyframes fade in over the first third, hold, then fade out; a, x and y
        // are holder names read back in applyAnimatorValues, not view properties.
        val animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("a", initAlpha, targetAlpha, targetAlpha, initAlpha),
            PropertyValuesHolder.ofInt(
                "x",
                initX.toInt(), endX.toInt()
            ),
            PropertyValuesHolder.ofInt(
                "y",
                initY.toInt(), endY.toInt()
            )
        )
        animator.apply {
            this.duration = duration
            this.interpolator = AccelerateDecelerateInterpolator()
            startDelay = delay
            addUpdateListener {
                applyAnimatorValues(view, it)
            }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The callback is posted 10 ms later instead of running inside the animator's
                    // end notification.
                    container.postDelayed({
                        onEnd()
                    }, 10L)
                }
            })
            start()
        }
    }

    /**
     * Values are applied as translations, so each star moves relative to the margins it was given
     * when added.
     */
    private fun applyAnimatorValues(view: View, valueAnimator: ValueAnimator) {
        view.alpha = valueAnimator.getAnimatedValue("a") as Float
        val x = valueAnimator.getAnimatedValue("x") as Int
        val y = valueAnimator.getAnimatedValue("y") as Int
        view.translationX = x.toFloat()
        view.translationY = y.toFloat()
    }

    /**
     * Adds only the static field; the animated stars need startTimers.
     */
    fun startStars() {
        spawnStaticStars()
    }

    fun clearStars() {
        // Dropping every pending message ends both self-rescheduling loops.
        handler.removeCallbacksAndMessages(null)

        // 从末尾向前移除，避免移除后下标前移导致漏删
        for (i in container.childCount - 1 downTo 25) {
            val child = container.getChildAt(i)
            if (child != null) {
                container.removeView(child)
            }
        }
    }

    fun startTimers() {
        // Each message reschedules itself, so each call starts one more chain of each kind.
        handler.sendEmptyMessage(MSG_RUN_DRIFTING_STARS)
        handler.sendEmptyMessage(MSG_SPAWN_CENTER_STAR)
    }

    inner class StarHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                MSG_RUN_DRIFTING_STARS -> {
                    runDriftingStars()
                    // Re-posts itself, so this loop runs until clearStars removes the pending
                    // messages.
                    handler.sendEmptyMessageDelayed(MSG_RUN_DRIFTING_STARS, twinkleDuration)
                }

                MSG_SPAWN_CENTER_STAR -> {
                    spawnCenterStar()
                    handler.sendEmptyMessageDelayed(MSG_SPAWN_CENTER_STAR, driftDuration)
                }
            }
        }
    }

    companion object {
        private var minStarSize = ScreenUtils.dpToPx(2f)
        private var maxStarSize = ScreenUtils.dpToPx(3f)

        private var starSpacing = ScreenUtils.dpToPx(3f)
        private var driftRange = ScreenUtils.dpToPx(5f)

        private var bigStarSize = ScreenUtils.dpToPx(10f)
        private var maxMove = ScreenUtils.dpToPx(30f)
        private var moveFactor = ScreenUtils.dpToPx(10f)  // 大星移动系数 moveFactor越大，移动速度越大

        /**
         * Density cancels out: 1000*30*2/10 + 3500 = 9500 ms between batches, which exceeds the
         * 3000 ms maximum delay plus the 6000 ms maximum run.
         */
        private var twinkleDuration = (ANIM_DURATION * maxMove * 2 / moveFactor).toLong() + 3000L + 500L

        private var largeStarSize = ScreenUtils.dpToPx(120f)
        private var cycleDistance = ScreenUtils.dpToPx(200f)

        private var cycleSpeed = ScreenUtils.dpToPx(30f)
        /**
         * 1000*200/30 + 1500 gives about 8166 ms between large stars, longer than the longest
         * flight of about 6666 ms.
         */
        private var driftDuration = (ANIM_DURATION * cycleDistance / cycleSpeed).toLong() + 1000L + 500L

        private const val MSG_SPAWN_CENTER_STAR = 10002
        private const val MSG_RUN_DRIFTING_STARS = 10001

        private const val ANIM_DURATION = 1000L
    }
}
