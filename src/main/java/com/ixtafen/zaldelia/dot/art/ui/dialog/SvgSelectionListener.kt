/*
 * Receives a chosen SVG entry, and palette and picker colours with an auto-colour flag.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean

interface SvgSelectionListener {
    fun onSvgSelected(svgInfo: SvgInfoBean)
    fun onColorsUpdated(autoColor: Boolean, palette : IntArray, pickerColors : IntArray)
}
