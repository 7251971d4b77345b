package com.zaldelia.utils.animation

import android.view.animation.Animation

/**
 * Default no-op bodies let implementers override only the callbacks they need.
 */
interface AnimationCallbacks: Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) { }

    // Detach the listener once the animation has finished.
    override fun onAnimationEnd(animation: Animation?) {
        animation?.setAnimationListener(null)
    }

    override fun onAnimationRepeat(animation: Animation?) { }
}
