/*
 * Ends the game on the board, then shows the level-done state, and PlayDoneOrReset decides what
 * follows before DelayedPropsReveal runs.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

class LevelDoneSequence(
    private val activity: DotGameActivity,
    private val isNewLevel: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.dotControl.endGame()
        val propsReveal = DelayedPropsReveal(activity)
        activity.showLevelDone(true, PlayDoneOrReset(isNewLevel, activity, propsReveal))
    }
}
