package com.ironsource.environment.init

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

/**
 * InitDataProvider
 *
 * Collects global initialization data based on predefined keys,
 * and returns a combined JSONObject.
 */
class InitDataProvider {
    /**
     * Built once per instance, so every getInitData call on this instance asks for the same keys.
     */
    private val initKeys = ArrayList(InitKeys().keys)
    private val globalDataReader = GlobalDataReader()

    /**
     * Retrieves relevant initialization data using predefined keys,
     * and returns the result as JSONObject.
     *
     * @return JSONObject containing filtered initialization data.
     */
    @Throws(JSONException::class)
    fun getInitData(): JSONObject {
        // No metadata step here; the data is returned as read.
        return  globalDataReader.getDataByKeys(initKeys)
    }
}
