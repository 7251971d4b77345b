/*
 * When an animator ends, removes two image views and a text view from their RelativeLayout and
 * then runs the end callback. The removal is posted with a 10 ms delay and is not done inside the
 * end callback itself.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.utils.animation.SimpleAnimatorListener

class RemoveTilesListener(
    private val layout: RelativeLayout,
    private val imageViewTop: ImageView,
    private val imageViewBtm: ImageView,
    private val textView: AppCompatTextView,
    private val animationEnd: () -> Unit
) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animator: Animator?) {
        super.onAnimationEnd(animator)
        // postDelayed queues the removal on the layout's message queue to run after at least 10
        // ms, outside this listener call.
        layout.postDelayed({
            removeTilesAndNotify(layout, imageViewTop, imageViewBtm, textView, animationEnd)
        }, 10)
    }

    companion object {
        private fun removeTilesAndNotify(
            layout: RelativeLayout,
            imageViewTop: ImageView,
            imageViewBtm: ImageView,
            textView: AppCompatTextView,
            animationEnd: () -> Unit
        ) {
            // The views are removed before animationEnd runs, so the callback already sees the
            // layout without them.
            layout.removeView(imageViewTop)
            layout.removeView(imageViewBtm)
            layout.removeView(textView)
            animationEnd.invoke()
        }
    }
}
