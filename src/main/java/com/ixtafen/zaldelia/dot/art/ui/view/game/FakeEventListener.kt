/*
 * Receives simulated touch: a press with a segment's end points, then moves with pivot and angle.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

interface FakeEventListener {
    /**
     * 模拟点击移动
     */
    fun onFakeEventMove(pivotX: Float, pivotY: Float, angle: Float)

    /**
     * 模拟点击按下
     */
    fun onFakeEventDown(startX: Float, startY: Float, stopX: Float, stopY: Float)
}
