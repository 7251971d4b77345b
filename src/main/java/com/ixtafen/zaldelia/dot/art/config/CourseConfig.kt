/*
 * Reads settings from SPConfig and chooses between two key sets: when COURSE_USE_WHO is 2 the
 * unsuffixed keys are read, otherwise the _2 keys. Setters write both sets, so a later change of
 * courseUseWho still reads the same value. Nothing is cached; each access goes to SPConfig.
 */
package com.ixtafen.zaldelia.dot.art.config

object CourseConfig {

    /**
     * Stored as given; a value of 2 switches every getter below to the unsuffixed keys.
     */
    var courseUseWho: Int
        get() = SPConfig.COURSE_USE_WHO.getValue()
        set(value) {
            SPConfig.COURSE_USE_WHO.setValue(value)
        }

    /**
     * Has no setter, unlike the properties below.
     */
    val showRateLevel: Int get() =
        if (SPConfig.COURSE_USE_WHO.getValue<Int>() == 2) SPConfig.GET_SHOW_RATE_LEVEL.getValue() else SPConfig.GET_SHOW_RATE_LEVEL_2.getValue()

    var courseShowFind: Int get() =
        if (SPConfig.COURSE_USE_WHO.getValue<Int>() == 2) SPConfig.COURSE_SHOW_FIND.getValue() else SPConfig.COURSE_SHOW_FIND_2.getValue()
        set(value) {
            // Both keys get the value, whichever set courseUseWho selects now.
            SPConfig.COURSE_SHOW_FIND.setValue(value)
            SPConfig.COURSE_SHOW_FIND_2.setValue(value)
        }
    var courseShowAutoConnect: Int get() =
        if (SPConfig.COURSE_USE_WHO.getValue<Int>() == 2) SPConfig.COURSE_SHOW_AUTO_CONNECT.getValue() else SPConfig.COURSE_SHOW_AUTO_CONNECT_2.getValue()
        set(value) {
            SPConfig.COURSE_SHOW_AUTO_CONNECT.setValue(value)
            SPConfig.COURSE_SHOW_AUTO_CONNECT_2.setValue(value)
        }
    var courseShowBase: Int get() =
        if (SPConfig.COURSE_USE_WHO.getValue<Int>() == 2) SPConfig.COURSE_SHOW_BASE.getValue() else SPConfig.COURSE_SHOW_BASE_2.getValue()
        set(value) {
            SPConfig.COURSE_SHOW_BASE.setValue(value)
            SPConfig.COURSE_SHOW_BASE_2.setValue(value)
        }
    var courseShowAutoConnectAll: Int get() =
        if (SPConfig.COURSE_USE_WHO.getValue<Int>() == 2) SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL.getValue() else SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL_2.getValue()
        set(value) {
            SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL.setValue(value)
            SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL_2.setValue(value)
        }
}
