/*
 * Reports a chosen SvgInfoBean, and pixel updates given as px and py arrays with a selection flag.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean

interface SvgCallback {
  fun onSvgSelected(item: SvgInfoBean)
  fun onPixelsUpdated(isSelected: Boolean, px: IntArray, py: IntArray)
}
