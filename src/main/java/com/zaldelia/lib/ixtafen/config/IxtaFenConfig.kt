package com.zaldelia.lib.ixtafen.config

import android.app.Application
import com.zaldelia.utils.SharedPrefsUtils

/**
 * Each entry maps to one key in the "zaldelia_ixtafen_config" preferences file. Its default also
 * fixes the type stored there.
 */
enum class IxtaFenConfig(private val key: String, private val valueDef: Any) {
    GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false),

    /**
     *  the current subscription sku id
     */
    GET_CURRENT_SUB_SKU_ID("get_current_sub_sku_id", ""),

    IS_USE_SUB("is_use_subscribe", false),


    IS_SUBSCRIBE("is_subscribe",false);

    companion object {
        private var appContext: Application? = null
        /**
         * Must run before any get or set, because every read and write uses this context.
         */
        fun init(application: Application) {
            appContext = application
        }
    }

    /**
     * V must match the type of valueDef. The cast is unchecked, so a mismatch fails only where the
     * caller uses the result.
     */
    fun <V> getValue(): V {
        return SharedPrefsUtils.getValue(appContext, "zaldelia_ixtafen_config", key, valueDef) as V
    }

    fun <V> setValue(value: V) {
        SharedPrefsUtils.putValue(appContext, "zaldelia_ixtafen_config", key, value)
    }

    /**
     * Same read as getValue.
     */
    /**
     * The flag read as a Boolean, for the Boolean entries.
     */
    val value: Boolean
        @JvmName("booleanValue") get() = getValue<Boolean>()

    fun <V> value(): V {
        return SharedPrefsUtils.getValue(appContext, "zaldelia_ixtafen_config", key, valueDef) as V
    }

    fun <V> value(newValue: V) {
        SharedPrefsUtils.putValue(appContext, "zaldelia_ixtafen_config", key, newValue)
    }
}
