/*
 * Item callback adding a no-op change hook with old and new ints and a required star-animation
 * request.
 */
package com.ixtafen.zaldelia.dot.art.listener

import com.zaldelia.lib.ui.callback.ItemCallback

interface DotAnimListener<T>: ItemCallback<T> {

    fun onItemChanged(item: T, oldValue: Int, newValue: Int) {

    }

    fun animateStar(item: T, mode: Int, structureType: Int)
}
