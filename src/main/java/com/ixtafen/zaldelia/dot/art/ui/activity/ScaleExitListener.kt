/*
 * After one animator ends, builds a 300 ms linear scale from 1 to 0.2 and starts it with a delay
 * that leaves fadeAnimator's duration between the end of the scale and totalDuration.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.utils.animation.SimpleAnimatorListener

class ScaleExitListener(
    private val totalDuration: Long,
    private val fadeAnimator: ValueAnimator,
    private val activity: DotGameActivity,
    private val titleView: AppCompatTextView,
    private val imageTop: ImageView,
    private val imageBtm: ImageView
) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animator: Animator?) {
        super.onAnimationEnd(animator)
        val scaleAnim = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("s", 1f, 0.2f)
        )
        scaleAnim.duration = 300L
        // For example, totalDuration 2000 and a 500 ms fade give a 1200 ms delay, so scaling runs
        // from 1200 to 1500, which leaves 500 ms before 2000.
        scaleAnim.startDelay =
            totalDuration - fadeAnimator.duration - scaleAnim.duration
        scaleAnim.interpolator = LinearInterpolator()
        // This is called before start(), so whatever the activity attaches to scaleAnim and the
        // views is set up before the animation runs.
        activity.accessStartScaleExit(scaleAnim, titleView, imageTop, imageBtm)
        scaleAnim.start()
    }
}
