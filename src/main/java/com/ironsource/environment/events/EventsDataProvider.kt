/*
 * Returns, as one JSONObject, the global data read for the event keys, which are copied into a
 * list once at construction.
 */
package com.ironsource.environment.events

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

class EventsDataProvider {
    private val eventsKeys = ArrayList(EventsKeys().keys)
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun getEventsData(): JSONObject {
        return globalDataReader.getDataByKeys(eventsKeys)
    }
}
