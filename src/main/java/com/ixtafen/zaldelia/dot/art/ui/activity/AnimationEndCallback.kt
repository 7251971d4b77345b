/*
 * Wraps a view Animation so that only its end triggers the given action, while start and repeat
 * just defer to the interface defaults.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.view.animation.Animation
import com.zaldelia.utils.animation.AnimationCallbacks

class AnimationEndCallback(
    private val onEnd: () -> Unit
) : AnimationCallbacks {

    override fun onAnimationStart(animation: Animation?) {
        super.onAnimationStart(animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        onEnd()
    }

    override fun onAnimationRepeat(animation: Animation?) {
        super.onAnimationRepeat(animation)
    }
}
