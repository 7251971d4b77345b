/*
 * Callbacks that ActionBroadcaster's receiver invokes for refresh and ad broadcasts.
 */
package com.ixtafen.zaldelia.dot.art.play

interface ActionListener {
    /*
        * 刷新适配器
        * */
    fun onRefreshAdapter(svgCode: String, playCode: String, path: String)

    /**
     * 显示广告
     */
    fun onShowAd()
}
