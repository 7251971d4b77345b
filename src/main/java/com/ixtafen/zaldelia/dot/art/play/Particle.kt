/*
 * An immutable dot: its size, its position and its alpha as a 0–1 fraction.
 */
package com.ixtafen.zaldelia.dot.art.play

class Particle(val size: Float, val x: Float, val y: Float, val alpha: Float)
