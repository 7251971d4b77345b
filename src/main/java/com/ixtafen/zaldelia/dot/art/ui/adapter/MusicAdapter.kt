/*
 * Lists MusicRes items as square tiles whose image switches between a default and a selected
 * resource, with a corner badge on locked items. Selection lives in a single selectedPosition
 * field. A tap only reports the tapped position and the current selection to the listener. The
 * selection changes only when onItemSelected is called later, which redraws the old and new rows.
 */
package com.ixtafen.zaldelia.dot.art.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig

class MusicAdapter(private val mContext: Context, private val mList: List<MusicRes>, private val mListener: SelectableAdapter.OnItemClickListener) : SelectableAdapter() {
    companion object {
        const val TYPE_ITEM_DEFAULT = 1
        const val TYPE_ITEM_BIG = 2
    }

    /**
     * -1 means no row is selected.
     */
    private var selectedPosition: Int = -1

    override fun onItemSelected(recyclerView: RecyclerView, position: Int, selected: Boolean) {
        // Deselecting the selected row clears selectedPosition. The previously selected row is
        // redrawn along with the given position.
        val previous = selectedPosition
        if (selected) selectedPosition = position
        else if (selectedPosition == position) selectedPosition = -1
        // Example: with row 3 selected, onItemSelected(5, true) stores 5 and redraws rows 3 and 5;
        // onItemSelected(5, false) while 5 is selected stores -1 and redraws only row 5.
        if (previous != -1 && previous != position) notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MusicViewHolder(parent)
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {

        if (baseHolder is MusicViewHolder) {
            val music = mList[position]
            baseHolder.imageView.setImageResource(if (selectedPosition == position) music.selectResId else music.defaultResId)
            val isSubscribe = IxtaFenConfig.IS_SUBSCRIBE.value
            // The badge is cleared when the item has type 0 or state 1, or when the user is
            // subscribed; for example, type 1 with state 0 and no subscription shows the VIP
            // badge.
            val isVip = music.bean.type == 0 || isSubscribe || music.bean.state == 1
            baseHolder.angleView.setImageResource(if (isVip) 0 else R.drawable.ic_vip_sdvanced)

            baseHolder.itemView.setOnClickListener {
                val temp = selectedPosition
                mListener.onItemClick(position, temp, music)
            }
        }
    }

    override fun getItemViewType(viewType: Int): Int {
        return when (viewType) {
            0 -> TYPE_ITEM_DEFAULT
            else -> TYPE_ITEM_BIG
        }
    }

    inner class MusicViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music_defalut, parent, false)) {
        val imageView: AppCompatImageView
        val angleView: AppCompatImageView

        init {
            //宽高
            val itemSize = mContext.resources.getDimensionPixelSize(R.dimen.dot_m_rl_height)
            // Forces each tile to a square of the dot_m_rl_height dimension; the params are
            // assigned back so the view applies the new size.
            itemView.layoutParams.also {
                it.width = itemSize
                it.height = itemSize
                itemView.layoutParams = it
            }
            imageView = itemView.findViewById(R.id.iv_img)
            angleView = itemView.findViewById(R.id.atv_angle)
        }
    }
}
