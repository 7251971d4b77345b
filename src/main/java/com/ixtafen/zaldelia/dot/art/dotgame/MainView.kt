/*
 * Callbacks EventBus invokes for refresh-adapter and show-ad broadcasts.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

interface MainView {

    fun onRefreshAdapter(svgKey: String, playKey: String, previewPath: String)
    fun onShowAd()

}
