/*
 * Contract through which the host updates the home screen's badge, sign-in state and ad layout.
 */
package com.ixtafen.zaldelia.dot.art.home

interface MainView {
    fun setNewPlayCount(count: Int)

    fun refreshSignIn()

    /**
     * 更新广告位布局
     */
    fun updateAdLayout()
}
