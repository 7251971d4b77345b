/*
 * Wraps a no-argument lambda as an animator listener and calls it after the base end handler
 * whenever an animation ends.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class CallbackAnimEndListener2(private val callback: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        callback()
    }
}
