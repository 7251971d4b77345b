/*
 * Picks a display name from a JSON object keyed by language, trying the device's primary language,
 * then "en", then the id, with underscores shown as spaces.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.content.Context
import android.os.Build
import org.json.JSONObject
import java.util.Locale

/**
 * Simple locale -> language key resolver.
 */
object LanguageResolver {
    private fun resolveLanguage(context: Context): String {
        val cfg = context.resources.configuration
        // From API 24 the configuration holds a locale list; its first entry is the primary one.
        val locale: Locale = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) cfg.locale else cfg.locales[0]
        val lang = locale.language
        // Chinese maps to "cn" for mainland China or Cantonese and to "zh" otherwise, e.g. zh-TW
        // gives "zh".
        return when (lang) {
            "zh", "yue" -> if (locale.country.equals("CN", ignoreCase = true) || lang == "yue") "cn" else "zh"
            else -> lang
        }
    }

    fun getLocalizedName(context: Context, idName: String, languageJson: String): String {
        val langKey = resolveLanguage(context)
        try {
            val json = JSONObject(languageJson)
            if (json.has(langKey)) return json.getString(langKey).replace("_", " ")
            if (json.has("en")) return json.getString("en").replace("_", " ")
        } catch (e: Exception) {}
        return idName.replace("_", " ")
    }
}
