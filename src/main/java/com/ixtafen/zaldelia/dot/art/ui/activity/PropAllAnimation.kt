/*
 * Passes the la_prop_all view to accessAnimatePropToCourse with ResetAfterPropAll as the
 * follow-up, which hides it, resets game state and prepares the level.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.dot.to.dot.connect.puzzle.game.R

class PropAllAnimation(
    private val activity: DotGameActivity,
    private val isNewLevel: Boolean
) : () -> Unit {
    override fun invoke() {
        val view = activity.findViewById<android.view.View>(R.id.la_prop_all)
        activity.accessAnimatePropToCourse(
            view,
            ResetAfterPropAll(activity, isNewLevel)
        )
    }
}
