/*
 * Abstract base activity on BaseLauncherActivity that pauses the shared SoundHelper when the
 * screen pauses, and resumes and plays it again when the screen returns.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity.base

import com.ixtafen.zaldelia.dot.art.j.SoundHelper
import com.zaldelia.lib.ixtafen.ui.BaseLauncherActivity

/**
 * 基础 dotActivity, 在 onPause/onResume 中暂停与恢复 SoundHelper.
 */
abstract class BaseDotLauncherActivity : BaseLauncherActivity() {

    override fun onPause() {
        super.onPause()
        SoundHelper.instance.pause()
    }

    override fun onResume() {
        super.onResume()
        SoundHelper.instance.resume()
        SoundHelper.instance.play()
    }

}
