/*
 * Receives the AdInfo of an ad once it has loaded.
 */
package com.zaldelia.lib.ixtafen.callback

import com.zaldelia.lib.ixtafen.model.AdInfo

interface AdLoadCallback {
    fun onAdLoaded(adInfo: AdInfo)
}
