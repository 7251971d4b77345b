/*
 * Forwards each pause and resume of a launcher activity to MobclickAgent, after the base lifecycle
 * call.
 */
package com.zaldelia.lib.ixtafen.ui

import com.zaldelia.lib.ui.activity.BaseCompatFragmentActivity
import com.umeng.analytics.MobclickAgent

abstract class BaseLauncherActivity : BaseCompatFragmentActivity() {
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
