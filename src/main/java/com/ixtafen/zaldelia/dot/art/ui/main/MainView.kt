/*
 * Contract for requesting a level refresh, updating the new-play badge and re-applying the ad
 * layout.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

interface MainView {
    fun requestRefresh()
    fun setNewPlayCount(count: Int)
    fun updateAdLayout()
}
