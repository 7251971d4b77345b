/*
 * Callbacks reporting a dot game's touch movement, selection, release and completion.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

interface DotGameListener {
    /**
     * 触摸移动
     */
    fun onDotMove(pivotX: Float, pivotY: Float, angle: Float)

    /**
     * 连图选中
     */
    fun onDotSelected(currentPage: Int, position: Int)

    /**
     * 连图结束
     */
    fun onGameComplete()

    /**
     * Gets the same page and position arguments as onDotSelected.
     */
    fun onDotReleased(currentPage: Int, position: Int)
}
