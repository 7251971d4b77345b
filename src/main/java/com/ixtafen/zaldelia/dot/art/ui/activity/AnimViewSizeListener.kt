/*
 * Waits until the animation view has been laid out with a real size, then gives its screen
 * rectangle to the activity and hides the done layout.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.dot.to.dot.connect.puzzle.game.R

class AnimViewSizeListener(
    private val ivAnim: android.view.View,
    private val activity: DotGameActivity
) : android.view.View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: android.view.View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // A layout pass can report zero width or height, and acting then would record an empty
        // rectangle.
        if (ivAnim.width > 0 && ivAnim.height > 0) {
            activity.setDoneAnimationViewInfo(com.zaldelia.utils.ViewRectHelper.getViewRect(ivAnim))
            activity.findViewById<android.view.View>(R.id.ll_done)
                .visibility = android.view.View.GONE
            // Unregisters itself so the rectangle is captured once, not on every later layout
            // pass.
            ivAnim.removeOnLayoutChangeListener(this)
        }
    }
}
