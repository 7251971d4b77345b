/*
 * When the banner animation ends, calls animateControlView(true) with a 600 ms delay and a 400 ms
 * duration, chaining HideControlAnimListener, then hides the level banner.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import com.zaldelia.utils.animation.SimpleAnimatorListener

class LevelBannerEndListener(
    private val activity: DotGameActivity,
) : SimpleAnimatorListener() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        activity.animateControlView(true, duration = 400, startDelay = 600, listener = HideControlAnimListener(activity))
        activity.levelBannerView.hide()
    }
}
