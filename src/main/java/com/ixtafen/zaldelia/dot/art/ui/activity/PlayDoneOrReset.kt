/*
 * Chooses the step after the level-done display: a new level clears done state and resets views
 * first, and otherwise playDoneState runs at once.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class PlayDoneOrReset(
    private val isNewLevel: Boolean,
    private val activity: DotGameActivity,
    private val playDoneState: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (isNewLevel) {
            activity.clearDoneState()
            activity.resetLevelViews()
            activity.showDoneOrReset(playDoneState)
        } else {
            playDoneState()
        }
    }
}
