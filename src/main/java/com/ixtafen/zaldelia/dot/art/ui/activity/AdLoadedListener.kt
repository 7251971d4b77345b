/*
 * Turns each ad-shown callback from the ad library into one analytics event.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.model.AdInfo

class AdLoadedListener(private val activity: DotGameActivity) : AdEventListener() {

    override fun onAdShown(info: AdInfo?) {
        super.onAdShown(info)
        // Logging is posted through the activity's UI thread instead of running on the callback's
        // own thread.
        activity.runOnUiThread {
            reportAdShown()
        }
    }

    companion object {
        private fun reportAdShown() {
            AnalyticsTracker.logEvent("mpwk8h")
        }
    }
}
