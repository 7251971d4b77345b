package com.ixtafen.zaldelia.dot.art.dotgame

/**
 * Bounds are stored as given; nothing checks that each min is below its max.
 */
class RandomPoint(
    val xMin: Float, val xMax: Float,
    val yMin: Float, val yMax: Float
)
