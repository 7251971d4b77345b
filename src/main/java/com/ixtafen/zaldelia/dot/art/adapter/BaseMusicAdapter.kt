/*
 * Shared RecyclerView adapter base with a click callback that reports a tapped position, a second
 * position and the item.
 */
package com.ixtafen.zaldelia.dot.art.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseMusicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, cardPosition: Int, bean: Any?)
    }
}
