/*
 * Hands 1200L and ClearStateAction to accessFadeOutThenRun, so the result-showing flag is cleared
 * afterward.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class DelayedClearAction(private val activity: DotGameActivity) : () -> Unit {
    override fun invoke() {
        activity.accessFadeOutThenRun(
            1200L,
            ClearStateAction(activity)
        )
    }
}
