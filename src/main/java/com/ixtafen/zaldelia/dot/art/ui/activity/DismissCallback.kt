/*
 * Ignores the dismissed flag and in every case runs the 1200L fade-out before HideOnDismissAction.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class DismissCallback(private val activity: DotGameActivity) : (Boolean) -> Unit {
    override fun invoke(dismissed: Boolean) {
        activity.accessFadeOutThenRun(1200L, HideOnDismissAction(activity))
    }
}
