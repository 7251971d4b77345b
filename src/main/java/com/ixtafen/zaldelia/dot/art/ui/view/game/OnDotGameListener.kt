/*
 * Callbacks through which the dot game reports drawn lines, connected or missed dots, and
 * completion.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

interface OnDotGameListener {
    fun onLineDrawn(distance: Float, x: Float, y: Float)

    fun onDotConnected(index: Int, currentAnimalIndex: Int)

    fun onDotMissed(index: Int, matchCount: Int)

    fun onGameFinished()
}
