package com.ixtafen.zaldelia.dot.art.config

import com.ixtafen.zaldelia.dot.art.MainApplication
import com.zaldelia.utils.SharedPrefsUtils

/**
 * The app's stored settings and progress, one key each in the "app_dot_config" preferences file.
 * Each key's default also fixes the type stored there.
 */
object SPConfig {
    @JvmField val IS_OPEN_MUSIC = Pref("is_open_music", true)
    @JvmField val IS_OPEN_SOUND = Pref("is_open_sound", true)
    @JvmField val IS_OPEN_VIBRATE = Pref("is_open_vibrate", true)
    @JvmField val GET_MUSIC_PATH = Pref("get_music_path", "")
    @JvmField val GET_MUSIC_SELECT = Pref("get_music_select", 1)
    @JvmField val IS_CHECK_SHOW_POLICY = Pref("is_check_show_policy", true)
    @JvmField val IS_SHOW_POLICY = Pref("is_show_policy", false)
    @JvmField val IS_SHOW_RATE = Pref("is_show_rate", true)
    @JvmField val COURSE_USE_WHO = Pref("course_use_who", 1)
    @JvmField val MAIN_FRAGMENT_USE_WHO = Pref("main_fragment_use_who", 1)

    /** Levels at which each tutorial step shows; 0 or -1 once it has been done. */
    @JvmField val COURSE_SHOW_BASE = Pref("course_show_base", 1)
    @JvmField val COURSE_SHOW_BASE_2 = Pref("course_show_base_2", 1)
    @JvmField val COURSE_SHOW_FIND = Pref("course_show_find", 2)
    @JvmField val COURSE_SHOW_FIND_2 = Pref("course_show_find_2", 2)
    @JvmField val COURSE_SHOW_AUTO_CONNECT = Pref("course_show_auto_connect", 3)
    @JvmField val COURSE_SHOW_AUTO_CONNECT_2 = Pref("course_show_auto_connect_2", 3)
    @JvmField val COURSE_SHOW_AUTO_CONNECT_ALL = Pref("course_show_auto_connect_all", 4)
    @JvmField val COURSE_SHOW_AUTO_CONNECT_ALL_2 = Pref("course_show_auto_connect_all_2", 4)
    @JvmField val GET_SHOW_RATE_LEVEL = Pref("get_show_rate_level", 5)
    @JvmField val GET_SHOW_RATE_LEVEL_2 = Pref("get_show_rate_level_2", 5)

    @JvmField val GET_DOT_COUNT_LEVEL = Pref("get_dot_count_level", 0)
    @JvmField val GET_DOT_CURRENT_LEVEL = Pref("get_dot_current_level", 0)
    @JvmField val GET_DOT_NEW_PLAY_COUNT = Pref("get_dot_new_play_count", 0)
    @JvmField val GET_SIGN_IN_COUNT = Pref("get_sign_in_count", 0)
    @JvmField val GET_LAST_SIGN_IN_TIME = Pref("get_last_sign_in_time", 0L)
    @JvmField val GET_WATCH_VIDEO_TO_FOLLOW = Pref("get_watch_video_to_follow", 0)

    /** A new player starts with one of each prop: the tutorial's steps on levels 2 to 4 use them. */
    @JvmField val GET_TIP_PROP = Pref("get_tip_prop", 1)
    @JvmField val GET_TIP_DONE_TEN_PROP = Pref("get_tip_done_ten_prop", 1)
    @JvmField val GET_TIP_DONE_ALL_PROP = Pref("get_tip_done_all_prop", 1)
    @JvmField val GET_TIP_DONE_ALL_PROP_FRAGMENT = Pref("get_tip_done_all_prop_fragment", 0)
    @JvmField val GET_AUTO_CONNECT_PROP_FRAGMENT = Pref("get_auto_connect_prop_fragment", 0)

    /**
     * One key. Read and written through the property value, or getValue/setValue and value(v).
     */
    class Pref<T : Any>(private val key: String, private val valueDef: T) {
        var value: T
            @JvmName("readValue") get() = getValue()
            @JvmName("writeValue") set(newValue) = setValue(newValue)

        @Suppress("UNCHECKED_CAST")
        fun <V> getValue(): V {
            return SharedPrefsUtils.getValue(MainApplication.getContext(), "app_dot_config", key, valueDef) as V
        }

        fun <V> setValue(newValue: V) {
            SharedPrefsUtils.putValue(MainApplication.getContext(), "app_dot_config", key, newValue)
        }

        fun value(newValue: T) {
            setValue(newValue)
        }
    }
}
