/*
 * Reads and writes the MAIN_FRAGMENT_USE_WHO integer stored in SPConfig.
 */
package com.ixtafen.zaldelia.dot.art.play

import com.ixtafen.zaldelia.dot.art.config.SPConfig

object MainFragmentPrefs {

    fun getMainFragmentUseWho(): Int {
        return SPConfig.MAIN_FRAGMENT_USE_WHO.value
    }

    fun setMainFragmentUseWho(useWho: Int) {
        SPConfig.MAIN_FRAGMENT_USE_WHO.value = useWho
    }
}
