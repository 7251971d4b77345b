/*
 * Base RecyclerView adapter that binds a fixed list and routes taps to an ItemCallback. Positions
 * below dataSize bind an item through onBindItemHolder. Positions that a subclass adds beyond it
 * via getItemCount bind as empty slots through bindEmptyHolder. Subclasses opt into click handling
 * with hasClickListener and hasLongClickListener. refreshItem lets them update a visible holder in
 * place before falling back to a rebind.
 */
package com.zaldelia.lib.ui.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.lib.ui.callback.ItemCallback

@Suppress("UNCHECKED_CAST")
abstract class BaseListAdapter<T>(private val context2: Context, private val items: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var listener: ItemCallback<T>? = null
        private set

    constructor(context: Context, items: List<T>, listener: ItemCallback<T>) : this(context, items) {
        this.listener = listener
    }

    /**
     * Needs listener set by the three-argument constructor whenever hasClickListener or
     * hasLongClickListener returns true, since it is dereferenced with !!.
     */
    private fun onItemClick(item: T, pos: Int, v: View) {
        listener!!.onItemClick(item, pos)
    }

    private fun onItemLongClick(item: T, pos: Int, v: View): Boolean {
        listener!!.onItemLongClick(item, pos)
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    private fun onEmptyItemClick(pos: Int, v: View) {
        listener!!.onPageSelected(pos)
    }

    open override fun getItemCount(): Int {
        return dataSize
    }

    /**
     * Must not exceed items.size, since positions below it index items directly.
     */
    protected open val dataSize: Int
        protected get() = items.size

    protected open fun hasClickListener(): Boolean {
        return false
    }

    protected open fun hasLongClickListener(): Boolean {
        return false
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < dataSize) {
            val item = items[position]
            if (hasClickListener()) {
                // The position is captured at bind time and reported as is when the row is tapped.
                holder.itemView.setOnClickListener { v: View ->
                    onItemClick(item, position, v)
                }
            }
            if (hasLongClickListener()) {
                holder.itemView.setOnLongClickListener { v: View ->
                    onItemLongClick(item, position, v)
                }
            }
            onBindItemHolder(holder, item, position)
        } else {
            if (hasClickListener()) {
                holder.itemView.setOnClickListener { v: View ->
                    onEmptyItemClick(position, v)
                }
            }
            bindEmptyHolder(holder, position)
        }
    }

    protected val context: Context
        protected get() = context2

    abstract fun onBindItemHolder(holder: RecyclerView.ViewHolder, item: T, position: Int)

    open fun bindEmptyHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // nothing to do
    }

    fun refreshItem(mRecyclerView: RecyclerView, pageIndex: Int) {
        // Null when the row is not laid out, so handleItemHolder and handleEmptyHolder must accept
        // a null holder.
        val holder = mRecyclerView.findViewHolderForLayoutPosition(pageIndex)
        if (pageIndex < dataSize) {
            // A subclass returns true after updating the holder itself; false triggers
            // notifyItemChanged and a full rebind.
            if (!handleItemHolder(holder, items[pageIndex], pageIndex)) {
                notifyItemChanged(pageIndex)
            }
        } else {
            if (!handleEmptyHolder(holder, pageIndex)) {
                notifyItemChanged(pageIndex)
            }
        }
    }

    protected open fun handleItemHolder(holder: RecyclerView.ViewHolder?, item: T, pos: Int): Boolean {
        return false
    }

    protected open fun handleEmptyHolder(holder: RecyclerView.ViewHolder?, pos: Int): Boolean {
        return false
    }
}
