/*
 * Callback interface that hands an AdBase to its implementer through onAd.
 */
package com.zaldelia.lib.ixtafen.ads

import com.ew.sdk.ads.model.AdBase

interface AdCallback {
    fun onAd(adBase: AdBase)
}
