package com.ironsource.version

import com.ironsource.sdk.analytics.omid.OmidInfo
import com.ironsource.sdk.utils.SDKUtils

/**
 * Provides version information of the SDK and of its embedded OpenMeasurement library.
 */
object SdkInfo {

    /**
     * Returns the SDK version reported by [SDKUtils].
     *
     * @return the SDK version as a string.
     */
    @JvmStatic
    fun getSdkVersion(): String {
        // Read from SDKUtils on every call; this object keeps no copy of its own.
        return SDKUtils.getSDKVersion()
    }

    /**
     * Retrieves the version of the OpenMeasurement library used by this framework.
     *
     * @return the OpenMeasurement library version as a string.
     */
    @JvmStatic
    fun getOmidLibVersion(): String = OmidInfo.OMID_LIB_VERSION

    /**
     * Returns the fixed version number of this component.
     *
     * @return the version number as a string.
     */
    @JvmStatic
    fun getVersion(): String = "7"
}
