/*
 * Centres the prop-tip Lottie view over dstView and loops its animation once the composition is
 * ready.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.airbnb.lottie.LottieComposition

class PositionLottieAction(
    private val dstView: android.view.View,
    private val activity: DotGameActivity
) : (LottieComposition) -> Unit {
    override fun invoke(composition: LottieComposition) {
        val rec = com.zaldelia.utils.ViewRectHelper.getViewRect(dstView)
        // Treats rec as x, y, width, height: x=100 and width=80 give 140 minus dpToPx(20f), which
        // puts the view's 20dp point on dstView's centre.
        activity.propTipAnim.x = rec[0] + rec[2] / 2f - com.zaldelia.utils.ScreenUtils.dpToPx(20f)
        activity.propTipAnim.y = rec[1] + rec[3] / 2f - com.zaldelia.utils.ScreenUtils.dpToPx(20f)
        activity.propTipAnim.visibility = android.view.View.VISIBLE
        // INFINITE makes the tip loop until something else stops or hides it.
        activity.propTipAnim.repeatCount = android.animation.ValueAnimator.INFINITE
        activity.propTipAnim.setComposition(composition)
        activity.propTipAnim.playAnimation()
    }
}
