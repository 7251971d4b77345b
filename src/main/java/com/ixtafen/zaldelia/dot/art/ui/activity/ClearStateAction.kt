/*
 * Callback that marks the activity's result as no longer showing.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class ClearStateAction(private val activity: DotGameActivity) : () -> Unit {
    override fun invoke() {
        activity.setResultShowing(false)
    }
}
