/*
 * Declares a single no-argument onFinish callback with no return value.
 */
package com.ixtafen.zaldelia.dot.art.dialog

interface OnFinishListener {
  fun onFinish()
}
