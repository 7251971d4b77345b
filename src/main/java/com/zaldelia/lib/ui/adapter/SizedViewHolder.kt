/*
 * Inflates a layout for a RecyclerView row and lets callers set the row's width and height.
 */
package com.zaldelia.lib.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SizedViewHolder(context: Context, parent: ViewGroup?, resourceId: Int) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(resourceId, parent, false)) {
    fun setItemSize(width: Int, height: Int) {
        // Non-null when the view is inflated with a parent, which supplies the layout params.
        val layoutParams = itemView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        itemView.layoutParams = layoutParams
    }
}
