/*
 * Hides the tip-prop view, resets game state, then prepares the level using isNewLevel.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class ResetAfterPropTip(
    private val activity: DotGameActivity,
    private val isNewLevel: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.hidePropTip()
        activity.resetGameState()
        activity.prepareLevel(isNewLevel)
    }
}
