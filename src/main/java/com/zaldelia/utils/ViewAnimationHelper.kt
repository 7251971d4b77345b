/*
 * Builds an animation that makes one view appear to travel between a source rectangle and another
 * view's rectangle, by scaling and translating it around its own centre. createMoveAnimation
 * measures both views in window coordinates and passes the rectangles, ordered by direction, to
 * createScaleTranslateAnimation. Rectangles are int arrays of x, y, width, height.
 */
package com.zaldelia.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object ViewAnimationHelper {
    fun createMoveAnimation(
        forward: Boolean,
        srcLocation: IntArray,
        moveView: View,
        destView: View
    ): Animation {
        val locDest = IntArray(2)
        moveView.getLocationInWindow(locDest)
        val rectMoved = intArrayOf(
            locDest[0],
            locDest[1], moveView.getWidth(), moveView.getHeight()
        )
        locDest[0] = 0
        locDest[1] = 0
        destView.getLocationInWindow(locDest)
        // The destination size includes its current scale, so a 100-pixel-wide view scaled 0.5
        // counts as 50 wide.
        val rectDest =
            intArrayOf(
                locDest[0], locDest[1], (destView.getWidth()
                        * destView.scaleX).toInt(), (destView.getHeight()
                        * destView.scaleY).toInt()
            )
        // 判断 srcLocation 和 rectDest 的位置关系，来计算 缩放比例 和 偏移位置
        return if (forward) {
            createScaleTranslateAnimation(rectMoved, srcLocation, rectDest)
        } else {
            createScaleTranslateAnimation(rectMoved, rectDest, srcLocation)
        }
    }

    fun createScaleTranslateAnimation(
        rectMoved: IntArray,
        fromRect: IntArray,
        toRect: IntArray
    ): Animation {
        // true shares one interpolator, so scale and translation progress together.
        val animationSet =
            AnimationSet(true)

        // 计算需要的缩放值
        var fromScale: Float =
            Math.min(
                (fromRect[2] * 1.0f / rectMoved[2]),
                (fromRect[3] * 1.0f / rectMoved[3])
            )
        // As with fromScale, the smaller ratio fits the moving view inside the rectangle while
        // keeping its aspect: a 200x100 view aimed at 100x100 gets min(0.5, 1.0) = 0.5.
        var toScale: Float =
            Math.min(
                (toRect[2] * 1.0f / rectMoved[2]),
                (toRect[3] * 1.0f / rectMoved[3])
            )
        val scaleAnim =
            ScaleAnimation(
                fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )


        // 计算起点和终点位置的差值
        val fX: Float = fromRect[0] + fromRect[2] / 2.0f - (rectMoved[0] + rectMoved[2] / 2.0f)
        // Offsets run centre to centre from the view's own position: a view centred at x 150,
        // starting from a rectangle centred at x 50, gets fX = -100.
        val fY: Float = fromRect[1] + fromRect[3] / 2.0f - (rectMoved[1] + rectMoved[3] / 2.0f)
        val tX: Float = toRect[0] + toRect[2] / 2.0f - (rectMoved[0] + rectMoved[2] / 2.0f)
        val tY: Float = toRect[1] + toRect[3] / 2.0f - (rectMoved[1] + rectMoved[3] / 2.0f)
        //偏移动画
        val translateAnim = TranslateAnimation(
            Animation.ABSOLUTE, fX,
            Animation.ABSOLUTE, tX,
            Animation.ABSOLUTE, fY,
            Animation.ABSOLUTE, tY
        )

        animationSet.addAnimation(scaleAnim)
        animationSet.addAnimation(translateAnim)

        return animationSet
    }
}
