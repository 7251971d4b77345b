/*
 * Adds a no-op default onItemAction, so implementers may leave it out.
 */
package com.ixtafen.zaldelia.dot.art.callbacks

import com.zaldelia.lib.ui.imp.OnItemActionListener

interface ItemActionListener<T> : OnItemActionListener<T> {

    fun onItemAction(item: T?, pos: Int, action: Int) {}

}
