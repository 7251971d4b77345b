package com.zaldelia.lib.ui.callback

/**
 * Used to notify an item click
 */
interface ItemCallback<in T>{
    /**
     * All methods default to no-ops, so implementers override only what they need.
     */
    fun onPageSelected(selectedPos: Int) {}
    fun onItemClick(item: T?, position: Int) {}
    fun onItemLongClick(item: T?, position: Int) {}
}
