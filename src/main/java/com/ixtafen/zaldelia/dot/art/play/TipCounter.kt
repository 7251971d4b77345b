/*
 * Keeps the tip, tipDoneAll, tipDoneAllFragment, tipDoneTen and autoConnect counters in SPConfig
 * properties. Each getter reads storage on every access. Each add or sub reads the current value,
 * adds or subtracts count, and writes the result back. Nothing is clamped, so subtracting more
 * than is stored leaves a negative value.
 */
package com.ixtafen.zaldelia.dot.art.play

import com.ixtafen.zaldelia.dot.art.config.SPConfig

class TipCounter {

    val tip: Int get() = SPConfig.GET_TIP_PROP.getValue<Int>()

    fun addTip(count: Int) {
        // Works as read, add, write: with tip at 3, addTip(2) stores 5.
        SPConfig.GET_TIP_PROP.setValue(tip + count)
    }

    fun subTip(count: Int) {
        SPConfig.GET_TIP_PROP.setValue(tip - count)
    }

    val tipDoneAllFragment: Int get() = SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.getValue<Int>()
    val tipDoneAll: Int get() = SPConfig.GET_TIP_DONE_ALL_PROP.getValue<Int>()

    fun addTipDoneAllFragment(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.setValue(tipDoneAllFragment + count)
    }

    fun addTipDoneAll(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP.setValue(tipDoneAll + count)
    }

    /**
     * With a stored 1, subTipDoneAllFragment(4) stores -3.
     */
    fun subTipDoneAllFragment(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.setValue(tipDoneAllFragment - count)
    }

    fun subTipDoneAll(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP.setValue(tipDoneAll - count)
    }

    val tipDoneTen: Int get() = SPConfig.GET_TIP_DONE_TEN_PROP.getValue<Int>()

    fun addTipDoneTen(count: Int) {
        SPConfig.GET_TIP_DONE_TEN_PROP.setValue(tipDoneTen + count)
    }

    fun subTipDoneTen(count: Int) {
        SPConfig.GET_TIP_DONE_TEN_PROP.setValue(tipDoneTen - count)
    }

    val autoConnect: Int get() = SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.getValue<Int>()

    fun addAutoConnect(count: Int) {
        SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.setValue(autoConnect + count)
    }

    fun subAutoConnect(count: Int) {
        SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.setValue(autoConnect - count)
    }
}
