/*
 * AdListener subclass whose load-success, error and no-fill callbacks all ignore the event, so
 * nothing happens on any of them.
 */
package com.zaldelia.lib.ixtafen.ads

import com.ew.sdk.AdListener
import com.ew.sdk.ads.model.AdBase

class AdListenerStub: AdListener() {
    override fun onAdLoadSucceeded(adBase: AdBase?) {
    }

    override fun onAdError(adBase: AdBase?, s: String?, e: Exception?) {
    }

    override fun onAdNoFound(adBase: AdBase?) {
    }

}
