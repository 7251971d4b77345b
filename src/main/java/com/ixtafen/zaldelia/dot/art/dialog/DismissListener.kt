/*
 * Declares a single no-argument onDismiss callback with no result.
 */
package com.ixtafen.zaldelia.dot.art.dialog

interface DismissListener {
  fun onDismiss()
}
