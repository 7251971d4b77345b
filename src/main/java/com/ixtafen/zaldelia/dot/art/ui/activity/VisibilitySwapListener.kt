/*
 * Swaps two views around a view Animation: showView becomes visible when the animation starts and
 * hideView becomes invisible when it ends, while repeats change nothing.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.animation.AnimationCallbacks

class VisibilitySwapListener(
    private val showView: View,
    private val hideView: View
) : AnimationCallbacks {

    override fun onAnimationStart(animation: Animation?) {
        super.onAnimationStart(animation)
        showView.setVisibility(View.VISIBLE)
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        // INVISIBLE rather than GONE keeps hideView's layout space, so sibling views do not shift.
        hideView.setVisibility(View.INVISIBLE)
    }

    override fun onAnimationRepeat(animation: Animation?) {
        super.onAnimationRepeat(animation)
    }
}
