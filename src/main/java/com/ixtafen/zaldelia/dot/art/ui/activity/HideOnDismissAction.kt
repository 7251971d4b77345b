/*
 * Runs after the dismiss fade-out to clear the activity's result-showing flag.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class HideOnDismissAction(private val activity: DotGameActivity) : () -> Unit {
    override fun invoke() {
        activity.setResultShowing(false)
    }
}
