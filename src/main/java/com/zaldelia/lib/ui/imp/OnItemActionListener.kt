/*
 * Item and footer click callbacks, each a no-op by default.
 */
package com.zaldelia.lib.ui.imp

interface OnItemActionListener<T> {
    fun onItemClick(item: T, position: Int) {

    }

    fun onItemLongClick(item: T, position: Int) {

    }

    fun onFooterClick(position: Int) {

    }
}
