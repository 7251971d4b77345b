package com.zaldelia.lib.ixtafen.ads

import com.zaldelia.lib.ixtafen.IxtafenApplication

object AdState {
    /**
     * The application's ads switch, as snapshotted in IxtafenApplication.onCreate.
     */
    @JvmStatic
    fun isAdEnabled(): Boolean = IxtafenApplication.adsEnabled
}
