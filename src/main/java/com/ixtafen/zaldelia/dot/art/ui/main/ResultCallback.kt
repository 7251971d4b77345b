/*
 * Callback that takes three string options and returns a Boolean result.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

interface ResultCallback {
    fun onSelected(option1: String, option2: String, option3: String):Boolean
}
