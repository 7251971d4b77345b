/*
 * Draws a row of DOT_COUNT white bars that fill in as progress rises. setProgress starts a
 * fade-and-slide animator for the one bar that matches the current progress. Each animator writes
 * its fraction into progressMap, and onDraw renders every bar found there. Bars have zero width
 * until onLayout sizes them, and reset cancels all animators and empties the map.
 */
package com.ixtafen.zaldelia.dot.art.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.zaldelia.utils.ScreenUtils

class DotProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : View(context, attrs, 0) {

    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private var dotWidth = 0F
    private val rect = RectF()
    /**
     * Maps a 1-based bar index to its animated fraction; a present key means that bar has already
     * started, so each bar animates at most once until reset.
     */
    private val progressMap = HashMap<Int, Float>()
    private val animators = ArrayList<ValueAnimator>()

    var duration = 500L

    init {
        paint.color = Color.WHITE // 白色点
        paint.strokeWidth = ScreenUtils.dpToPx(5F) // 设置笔触宽度为5dp
    }

    private fun invalidateView() {
        postInvalidateOnAnimation()
    }


    private fun onProgressUpdate(index: Int, animation: ValueAnimator) {
        progressMap[index] = animation.animatedFraction
        invalidateView()
    }

    private var progress = 0F

    // 进度
    fun setProgress(progress: Float) {
        this.progress = progress
        // Example: progress 0.25 gives 0.25 / 0.1 = 2.5, which truncates to 2, plus 1, so bar 3;
        // bars for values never passed in are not started.
        val p = (progress / STEP).toInt() + 1
        if (!progressMap.containsKey(p) && p <= DOT_COUNT) {
            // The key is claimed at 0 before the animator starts, so repeated calls within the
            // same step don't start a second animator.
            progressMap[p] = 0f
            ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = duration
                it.interpolator = DecelerateInterpolator()
                it.addUpdateListener {  onProgressUpdate(p, it)  }
                animators.add(it)
                it.start()
            }
        }
    }

    // 重置视图
    fun reset() {
        progress = 0f
        animators.forEach { it.cancel() }
        animators.clear()
        progressMap.clear()
        invalidateView()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val startX = width / 4f // 点滑入的偏移距离
        for (entry in progressMap) {
            val (key, value) = entry
            paint.alpha = (value * 255).toInt()
            // 计算每个点的位置，考虑到间隔
            val left = (key - 1) * dotWidth + (key - 1) * gap + (1 - value) * startX
            val right = left + dotWidth
            rect.set(left, 0f, right, height.toFloat())
            canvas.drawRect(rect, paint) // 绘制矩形
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (width > 0) {
            // Splits the width left after nine gaps evenly; e.g. width 1000px with a 6px gap gives
            // (1000-54)/10 = 94.6px per bar.
            dotWidth = (width - gap * (DOT_COUNT - 1)) * 1f / DOT_COUNT // 根据宽度计算每个点的宽度
        }
    }

    companion object {
        private val dotSize = ScreenUtils.dpToPx(10F)
        private val gap = ScreenUtils.dpToPx(2F) // 点之间的间隔设置为2dp
        private var DOT_COUNT = 10 // 点的总数
        /**
         * Computed once from the initial DOT_COUNT, so each bar covers a 0.1 slice of progress.
         */
        private val STEP = 1F / DOT_COUNT // 每个点的步骤增量
    }
}
