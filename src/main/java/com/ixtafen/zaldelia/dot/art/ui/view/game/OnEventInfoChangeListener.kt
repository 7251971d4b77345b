/*
 * Callbacks for fake down and move events, each given a point and a scale.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

interface OnEventInfoChangeListener {
    fun onFakeDown(px: Float, py: Float, scale: Float)

    fun onFakeMove(px: Float, py: Float, scale: Float, oldScale: Float)

}
