/*
 * Base adapter whose selection hook does nothing by default; OnItemClickListener reports the new
 * position, the old position and the item.
 */
package com.ixtafen.zaldelia.dot.art.ui.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class SelectableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    open fun onItemSelected(recyclerView: RecyclerView, position: Int, selected: Boolean) {

    }

    interface OnItemClickListener {
        fun onItemClick(newPos: Int, oldPos: Int, item: Any?)
    }
}
