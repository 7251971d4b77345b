/*
 * Declares one no-argument onDismiss callback, the same shape as DismissListener.
 */
package com.ixtafen.zaldelia.dot.art.dialog

interface DismissWatcher {
  fun onDismiss()
}
