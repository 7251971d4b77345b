/*
 * Wraps an optional end block as an animator listener that runs the block when the animation ends;
 * a null block does nothing.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator
import com.zaldelia.utils.animation.SimpleAnimatorListener

internal class AnimationEndCallback(
    private val onEnd: (() -> Unit)?,
) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        onEnd?.invoke()
    }
}
