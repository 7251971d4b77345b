package com.ixtafen.zaldelia.dot.art.dotgame

/**
 * alpha is a fraction from 0 to 1. strokeWidth is used as the stroke width of a drawn point.
 */
class RandomPoint(
    val strokeWidth: Float, val x: Float,
    val y: Float, val alpha: Float
)
