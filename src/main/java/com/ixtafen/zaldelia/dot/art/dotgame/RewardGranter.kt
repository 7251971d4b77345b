/*
 * Keeps four reward counters in SPConfig. Each counter has a getter, plus add and remove methods
 * that read the stored Int, change it by count and write it back. Nothing is cached, so every call
 * sees the current stored value.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import com.ixtafen.zaldelia.dot.art.config2.SPConfig

class RewardGranter {

    fun getTip(): Int = SPConfig.GET_TIP_PROP.getValue<Int>()

    /**
     * A negative count lowers the stored value; addTip(-2) has the same effect as removeTip(2).
     */
    fun addTip(count: Int) {
        SPConfig.GET_TIP_PROP.setValue(SPConfig.GET_TIP_PROP.getValue<Int>() + count)
    }

    /**
     * Subtracts with no floor: a stored 1 with count 3 becomes -2.
     */
    fun removeTip(count: Int) {
        SPConfig.GET_TIP_PROP.setValue(SPConfig.GET_TIP_PROP.getValue<Int>() - count)
    }

    fun getTipDoneTen(): Int = SPConfig.GET_TIP_DONE_TEN_PROP.getValue<Int>()

    fun addTipDoneTen(count: Int) {
        SPConfig.GET_TIP_DONE_TEN_PROP.setValue(SPConfig.GET_TIP_DONE_TEN_PROP.getValue<Int>() + count)
    }

    fun removeTipDoneTen(count: Int) {
        SPConfig.GET_TIP_DONE_TEN_PROP.setValue(SPConfig.GET_TIP_DONE_TEN_PROP.getValue<Int>() - count)
    }

    fun getTipDoneAll(): Int = SPConfig.GET_TIP_DONE_ALL_PROP.getValue<Int>()

    fun addTipDoneAll(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP.setValue(SPConfig.GET_TIP_DONE_ALL_PROP.getValue<Int>() + count)
    }

    fun removeTipDoneAll(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP.setValue(SPConfig.GET_TIP_DONE_ALL_PROP.getValue<Int>() - count)
    }

    /**
     * DONE_ALL and DONE_ALL_FRAGMENT are separate keys; changing one leaves the other as it is.
     */
    fun getTipDoneAllFragment(): Int = SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.getValue<Int>()

    fun addTipDoneAllFragment(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.setValue(SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.getValue<Int>() + count)
    }

    fun removeTipDoneAllFragment(count: Int) {
        SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.setValue(SPConfig.GET_TIP_DONE_ALL_PROP_FRAGMENT.getValue<Int>() - count)
    }

    fun getAutoConnectFragment(): Int = SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.getValue<Int>()

    fun addAutoConnectFragment(count: Int) {
        SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.setValue(SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.getValue<Int>() + count)
    }

    fun removeAutoConnectFragment(count: Int) {
        SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.setValue(SPConfig.GET_AUTO_CONNECT_PROP_FRAGMENT.getValue<Int>() - count)
    }

}
