/*
 * After a successful make, shows a message, then either saves or opens a level depending on
 * resToWhere.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.dot.to.dot.connect.puzzle.game.R

class OnMakeSuccess(private val activity: DotGameActivity) : () -> Unit {
    override fun invoke() {
        activity.showMessage(R.string.dot_make_success)
        // Any value other than "save" is passed on as the level to open.
        when (activity.resToWhere) {
            "save" -> {
                activity.accessSave(DelayedClearAction(activity))
            }
            else -> {
                activity.accessOpenLevel(activity.resToWhere, DismissCallback(activity))
            }
        }
    }
}
