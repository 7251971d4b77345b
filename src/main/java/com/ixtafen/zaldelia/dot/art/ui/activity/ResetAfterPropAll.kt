/*
 * Hides the all-props view, resets game state, then prepares the level using isNewLevel.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class ResetAfterPropAll(
    private val activity: DotGameActivity,
    private val isNewLevel: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.hidePropAll()
        activity.resetGameState()
        activity.prepareLevel(isNewLevel)
    }
}
