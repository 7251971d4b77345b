/*
 * Produces randomly placed, sized and faded points for drawArtwork's background.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import kotlin.random.Random

class ParticleGenerator {

    /**
     * This is the default, unseeded generator, so each call yields a different layout.
     */
    private val random = Random

    /**
     * Each point lies within [0, width) × [0, height), and its size is drawn from [minSize,
     * maxSize).
     */
    fun generateParticles(count: Int, width: Int, height: Int, minSize: Float, maxSize: Float, minAlpha: Int, maxAlpha: Int): List<RandomPoint> {
        return (0 until count).map {
            val size = randomInRange(minSize, maxSize)
            val alpha = randomAlpha(minAlpha, maxAlpha)
            val x = random.nextFloat() * width
            val y = random.nextFloat() * height
            RandomPoint(size, x, y, alpha)
        }
    }

    private fun randomInRange(min: Float, max: Float): Float {
        return min + (random.nextFloat() * (max - min))
    }

    private fun randomAlpha(min: Int, max: Int): Float {
        // The result is divided by 255 to give a 0–1 fraction; for example, 20 to 50 becomes about
        // 0.078 to 0.196.
        return (min + random.nextFloat() * (max - min)) / 255f
    }
}
