/*
 * Abstract RecyclerView view holder that adds nothing to the base class.
 */
package com.zaldelia.lib.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
