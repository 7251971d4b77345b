/*
 * Reads the global data for the token keys and passes it through processMetadata, which replaces
 * the "md" object with MetadataProcessor's result when that result is not null and otherwise
 * leaves it as it was.
 */
package com.ironsource.environment.token

import com.ironsource.environment.metadata.MetadataProcessor
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

/**
 * Collects global token data based on predefined keys
 * and processes any associated metadata.
 */
class TokenDataProvider {
    @JvmField
    val tokenKeys: Array<String> = TokenKeys.getTokenKeys()
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun getTokenData(): JSONObject {
        val data = GlobalDataReader.getDataByKeys(tokenKeys)
        return processMetadata(data)
    }

    companion object {
        /**
         * Static so callers can run the same metadata step on data they gathered themselves; the
         * given object is changed in place and returned.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun processMetadata(data: JSONObject): JSONObject {
            val metadata = data.optJSONObject("md")

            val processedMetadata = MetadataProcessor.process(metadata)
            processedMetadata?.let { data.put("md", it) }

            return data
        }
    }
}
