/*
 * Picks a display name from a JSON object keyed by language code, taking the code from the
 * device's first locale. getLanguageCode maps Chinese variants to "cn" or "zh". getLocalizedName
 * then tries that code, then "en", then the given id, and turns underscores into spaces in every
 * case.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.content.Context
import android.os.Build
import org.json.JSONObject

object LanguageUtil {

    private fun getLanguageCode(context: Context): String {
        val locale = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.resources.configuration.locale
        } else {
            val localeList = context.resources.configuration.locales
            localeList.get(0)
        }

        val lang = locale.language
        val isCn = when (lang) {
            "zh", "yue" -> {
                // Example: zh-CN gives "cn", zh-TW gives "zh", and yue gives "cn" whatever its
                // country.
                if (locale.country.equals("CN", ignoreCase = true) || lang == "yue") {
                    "cn"
                } else {
                    "zh"
                }
            }

            else -> lang
        }
        return isCn
    }

    fun getLocalizedName(context: Context, idName: String, languageJson: String):String {
        // 取配置key
        val languageCode = getLanguageCode(context)
        try {
            val jsonObject = JSONObject(languageJson)
            jsonObject.takeIf {
                it.has(languageCode)
            }?.let {
                return it.getString(languageCode).replace("_", " ")
            }
            jsonObject.takeIf {
                it.has("en")
            }?.let {
                return it.getString("en").replace("_", " ")
            }
        } catch (e: Exception) {
        }
        // Reached when the JSON fails to parse or has neither the locale key nor "en".
        return idName.replace("_", " ")
    }
}
