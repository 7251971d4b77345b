/*
 * EventBus calls onSubSuccess; returning true stops later listeners getting the animation flag.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

interface ActivityEventListener {

    fun onSubSuccess(showAnimation: Boolean): Boolean

}
