/*
 * Final step of the level-done flow: it plays a sound if enabled, shows the props, starts the idle
 * animation with 2000L and clears the leaving flag.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.ixtafen.zaldelia.dot.art.util.SoundPlayer

class DelayedPropsReveal(private val activity: DotGameActivity) : () -> Unit {
    override fun invoke() {
        SoundPlayer.playSoundIfEnabled()
        activity.setPropsVisible(true)
        activity.dotControl.startIdleAnimation(2000L)
        activity.setLeaving(false)
    }
}
