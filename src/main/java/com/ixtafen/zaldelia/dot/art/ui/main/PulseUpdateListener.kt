/*
 * Copies the animator's "s" value onto a view's X and Y scale, so it grows evenly.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

import android.animation.ValueAnimator
import android.view.View

internal class PulseUpdateListener(private val view: View) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val s = animation.getAnimatedValue("s") as Float
        view.scaleX = s
        view.scaleY = s
    }

}
