/*
 * When its animation ends, calls animateControlView(false) with a 600 ms delay and a 400 ms
 * duration, passing a ShowControlAnimListener so that the control animation chain continues.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import com.zaldelia.utils.animation.SimpleAnimatorListener
import com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.ShowControlAnimListener

class HideControlAnimListener(
    private val activity: DotGameActivity,
) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        activity.animateControlView(false, duration = 400, startDelay = 600, listener = ShowControlAnimListener(activity))
    }
}
