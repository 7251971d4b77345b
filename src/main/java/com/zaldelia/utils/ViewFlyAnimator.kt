package com.zaldelia.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object ViewFlyAnimator {

    /**
     * Tạo animation "bay" view giữa vị trí nguồn và view đích.
     * @param open true = bay từ srcLocation đến destView, false = bay từ destView về srcLocation
     * @param srcLocation int[4] vị trí nguồn {left, top, width, height}
     * @param moveView view di chuyển
     * @param destView view đích
     */
    fun createFlyAnimation(open: Boolean, srcLocation: IntArray, moveView: View, destView: View): Animation {
        val loc = IntArray(2)
        moveView.getLocationInWindow(loc)
        // This is the moved view's own rect; both the scale and the translation are measured
        // relative to it.
        val toRect = intArrayOf(loc[0], loc[1], moveView.width, moveView.height)

        val loc2 = IntArray(2)
        destView.getLocationInWindow(loc2)
        // The destination size includes its current scale, so the fly targets its visible size.
        val vecRect2 = intArrayOf(
            loc2[0], loc2[1],
            (destView.width * destView.scaleX).toInt(),
            (destView.height * destView.scaleY).toInt()
        )

        return if (open) {
            buildFlyAnimation(toRect, srcLocation, vecRect2)
        } else {
            buildFlyAnimation(toRect, vecRect2, srcLocation)
        }
    }

    /**
     * Build animation bay từ startLocation đến endLocation.
     * @param animationLocation int[4] vị trí view được animate {left, top, width, height}
     * @param startLocation int[4] vị trí bắt đầu {left, top, width, height}
     * @param endLocation int[4] vị trí kết thúc {left, top, width, height}
     */
    fun buildFlyAnimation(animationLocation: IntArray, startLocation: IntArray, endLocation: IntArray): Animation {
        // true makes both child animations share one interpolator, so scale and move stay in step.
        val animationSet = AnimationSet(true)

        // min keeps the aspect ratio and fits the view inside the rect: a 100x50 view into a 40x40
        // rect gives min(0.4, 0.8) = 0.4.
        val fromScale = Math.min(startLocation[2] * 1f / animationLocation[2], startLocation[3] * 1f / animationLocation[3])
        val toScale = Math.min(endLocation[2] * 1f / animationLocation[2], endLocation[3] * 1f / animationLocation[3])

        // Scaling about the view's centre leaves the centre in place, so only the translation
        // moves it.
        val scaleAnimation = ScaleAnimation(
            fromScale, toScale, fromScale, toScale,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        // Moves centre to centre: a view at {0,0,100,50} (centre 50,25) starting at
        // {200,100,40,40} (centre 220,120) gives fromX 170 and fromY 95.
        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE, startLocation[0] + startLocation[2] / 2f - (animationLocation[0] + animationLocation[2] / 2f),
            Animation.ABSOLUTE, endLocation[0] + endLocation[2] / 2f - (animationLocation[0] + animationLocation[2] / 2f),
            Animation.ABSOLUTE, startLocation[1] + startLocation[3] / 2f - (animationLocation[1] + animationLocation[3] / 2f),
            Animation.ABSOLUTE, endLocation[1] + endLocation[3] / 2f - (animationLocation[1] + animationLocation[3] / 2f)
        )

        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(translateAnimation)

        return animationSet
    }
}
