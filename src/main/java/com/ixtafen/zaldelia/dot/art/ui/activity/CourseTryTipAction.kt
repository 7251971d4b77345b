/*
 * A function object that, when invoked, sets the activity's level to 2, shows the course "try use"
 * tip and plays the click animation on the prop tip view.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.view.View
import com.dot.to.dot.connect.puzzle.game.R

internal class CourseTryTipAction(
    private val activity: DotGameActivity,
) : () -> Unit {

    override fun invoke() {
        activity.level = 2
        val tipStr = activity.getString(R.string.dot_course_try_use)
        activity.showTip(tipStr, false)
        val view = activity.findViewById<View>(R.id.la_prop_tip)
        activity.playTipAnimation(view, "anim/click.json")
    }
}
