package com.zaldelia.lib.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 自定义 ViewHolder 基类
 */
abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
