/*
 * Callback that receives the selected item's position and its ItemBean.
 */
package com.ixtafen.zaldelia.dot.art.ui.view

interface ItemListener {
    fun onItemSelected(position: Int, item: ItemBean)
}
