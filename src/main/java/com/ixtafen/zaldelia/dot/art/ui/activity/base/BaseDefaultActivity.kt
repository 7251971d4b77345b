/*
 * Applies the same SoundPlayer hooks over EWDefaultActivity: resuming cancels a scheduled stop and
 * calls playMusicIfEnabled, and pausing schedules a stop.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity.base

import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ixtafen.ui.EWDefaultActivity

abstract class BaseDefaultActivity : EWDefaultActivity() {

    override fun onResume() {
        super.onResume()
        SoundPlayer.cancelStopSound()
        SoundPlayer.playMusicIfEnabled()
    }

    override fun onPause() {
        super.onPause()
        SoundPlayer.scheduleStopSound()
    }

}
