/*
 * Adapts an Animator end event into a plain Kotlin callback, run after the adapter's own end
 * handling.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimEndListener(
    private val onEnd: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        onEnd()
    }
}
