/*
 * Single-method callback, usable as a lambda, for signalling a cancel.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

fun interface OnCancelListener {
    fun onCancel()
}
