package com.ironsource.environment.auction

import com.ironsource.environment.metadata.MetadataProcessor
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

/**
 * AuctionDataProvider
 *
 * Collects global auction data based on predefined keys,
 * processes any associated metadata, and returns a combined JSONObject.
 */
class AuctionDataProvider {

    /**
     * Built once per instance, so every getAuctionData call on this instance asks for the same
     * keys.
     */
    private val auctionKeys = ArrayList(AuctionKeys().keys)
    private val globalDataReader = GlobalDataReader()

    /**
     * Retrieves relevant auction data using predefined keys,
     * applies metadata processing if present, and returns the result as a JSONObject.
     *
     * @return JSONObject containing filtered auction data.
     */
    @Throws(JSONException::class)
    fun getAuctionData(): JSONObject {
        val data = globalDataReader.getDataByKeys(auctionKeys)

        // The "md" entry is replaced only when processing returns non-null; otherwise the data is
        // returned with "md" as it was read.
        val processedMetadata = MetadataProcessor.process(data.optJSONObject("md"))
        processedMetadata?.let { data.put("md", it) }

        return data
    }
}
