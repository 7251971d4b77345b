/*
 * Produces random decorative particles; each particle's size, alpha and position are drawn
 * independently from uniform ranges.
 */
package com.ixtafen.zaldelia.dot.art.play

import kotlin.random.Random

class ParticleGenerator {

    private val random = Random.Default

    /**
     * Returns a uniform value in [min, max) by scaling nextFloat, which lies in [0, 1).
     */
    private fun randomRange(min: Float, max: Float): Float {
        return min + (random.nextFloat() * (max - min))
    }

    /**
     * Takes alpha bounds on the 0–255 scale and returns a fraction; with 20 and 50 the result lies
     * between about 0.078 and 0.196.
     */
    private fun randomAlpha(min: Int, max: Int): Float {
        return (min + (random.nextFloat() * (max - min))) / 255
    }

    /**
     * 在（0，0）到（maxX，maxY）的矩形区域随机产生n个粒子，并返回
     * @param n 产生数量
     * @param maxX 产生最大x值，必须大于0
     * @param maxY 产生最大y值，必须大于0
     * @param minSize 粒子最小大小
     * @param maxSize 粒子最大大小
     * @param minAlpha 粒子最小透明度
     * @param maxAlpha 粒子最大透明度
     * @return 返回随机产生的粒子列表
     * */
    fun generate(
        n: Int,
        maxX: Int,
        maxY: Int,
        minSize: Float,
        maxSize: Float,
        minAlpha: Int,
        maxAlpha: Int
    ): List<Particle> {
        val n1 = n
        val particles = mutableListOf<Particle>()
        // A zero or negative n yields an empty list.
        if (n1 > 0) {
            for (i in 1..n1) {
                // 在这个范围内随机就行
                val size = randomRange(minSize, maxSize)
                val alpha = randomAlpha(minAlpha, maxAlpha)
                // Positions fall in [0, maxX) by [0, maxY).
                val x = random.nextFloat() * maxX
                val y = random.nextFloat() * maxY
                val particle = Particle(size, x, y, alpha)
                particles.add(particle)
            }
        }
        return particles
    }
}
