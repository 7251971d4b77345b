/*
 * Callbacks for granting, reading, consuming, using and restoring props by id.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

interface PropListener {
    fun grantProp(propId: Int)
    fun consumeProp(propId: Int): Int
    fun peekProp(propId: Int): Int
    fun useProp(propId: Int)
    fun restoreProp(propId: Int)
}
