/*
 * Declares a single callback that receives a float progress value.
 */
package com.zaldelia.lib.ui.view.fabutton

interface ProgressCallback {
    fun onProgress(progress: Float)
}
