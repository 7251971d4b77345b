/*
 * A property backed directly by SPConfig.MAIN_FRAGMENT_USE_WHO; each get and set goes straight to
 * it, with nothing cached here.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import com.ixtafen.zaldelia.dot.art.config2.SPConfig

object LayoutMode {

    var mainFragmentUseWho: Int
        get() = SPConfig.MAIN_FRAGMENT_USE_WHO.getValue()
        set(value) {
            SPConfig.MAIN_FRAGMENT_USE_WHO.setValue(value)
        }
}
