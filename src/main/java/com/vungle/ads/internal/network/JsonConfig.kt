package com.vungle.ads.internal.network

import kotlinx.serialization.json.Json

/**
 * JSON instance used by the API client, so that all API calls
 * share the same parsing and encoding settings.
 */
private val json = Json {
    // Any flag changed here changes parsing or encoding for every API call sharing this instance.
    case_(true)
    new_(true)
    try_(false)
}
