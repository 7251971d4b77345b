/*
 * Declares the listener that FaButtonTicker calls on each animation frame; onProgress does nothing
 * by default, so implementers may omit it.
 */
package com.zaldelia.lib.ui.view.fabutton

interface ProgressListener {
    fun onProgress(progress: Float) {}
}
