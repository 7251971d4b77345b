/*
 * Returning true makes every later listener receive showAnimation as false.
 */
package com.ixtafen.zaldelia.dot.art.play

fun interface SubscribeListener {
    fun onSubscribe(showAnimation: Boolean): Boolean
}
