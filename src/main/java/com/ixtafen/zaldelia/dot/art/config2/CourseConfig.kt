/*
 * Holds course display settings as properties backed by SPConfig entries, each kept under a
 * primary key and a "_2" key. The getters choose the key set by useWho, while every setter writes
 * the same value to both keys. Changing useWho therefore changes which stored values are read, and
 * values written through this object stay the same after such a switch.
 */
package com.ixtafen.zaldelia.dot.art.config2

// When COURSE_USE_WHO is 2 the primary keys are read, otherwise the "_2" keys
object CourseConfig {

    /**
     * Selector for which key set the getters below read; it is stored in SPConfig, so it persists
     * like the other values.
     */
    var useWho: Int
        get() = SPConfig.COURSE_USE_WHO.value
        set(value) {
            SPConfig.COURSE_USE_WHO.value = value
        }

    /**
     * Read-only here: unlike the properties below, no setter keeps the two rate-level keys in
     * step.
     */
    fun getRateLevel(): Int = if (SPConfig.COURSE_USE_WHO.value != 2) {
        SPConfig.GET_SHOW_RATE_LEVEL_2.value
    } else {
        SPConfig.GET_SHOW_RATE_LEVEL.value
    }

    var showBase: Int
        get() = if (SPConfig.COURSE_USE_WHO.value != 2) {
            SPConfig.COURSE_SHOW_BASE_2.value
        } else {
            SPConfig.COURSE_SHOW_BASE.value
        }
        set(value) {
            // Both keys are written so that the value read does not depend on the current useWho.
            SPConfig.COURSE_SHOW_BASE.value = value
            SPConfig.COURSE_SHOW_BASE_2.value = value
        }

    var showFind: Int
        get() = if (SPConfig.COURSE_USE_WHO.value != 2) {
            SPConfig.COURSE_SHOW_FIND_2.value
        } else {
            SPConfig.COURSE_SHOW_FIND.value
        }
        set(value) {
            SPConfig.COURSE_SHOW_FIND.value = value
            SPConfig.COURSE_SHOW_FIND_2.value = value
        }

    var showAutoConnect: Int
        get() = if (SPConfig.COURSE_USE_WHO.value != 2) {
            SPConfig.COURSE_SHOW_AUTO_CONNECT_2.value
        } else {
            SPConfig.COURSE_SHOW_AUTO_CONNECT.value
        }
        set(value) {
            SPConfig.COURSE_SHOW_AUTO_CONNECT.value = value
            SPConfig.COURSE_SHOW_AUTO_CONNECT_2.value = value
        }

    var showAutoConnectAll: Int
        get() = if (SPConfig.COURSE_USE_WHO.value != 2) {
            SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL_2.value
        } else {
            SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL.value
        }
        set(value) {
            SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL.value = value
            SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL_2.value = value
        }
}
