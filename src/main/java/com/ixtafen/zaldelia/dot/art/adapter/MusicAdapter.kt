/*
 * Shows music entries as square image tiles, drawing the selected tile with its selected image and
 * marking locked entries with a VIP badge. A tap does not change the selection here. It only
 * reports the tapped index and the currently selected index to the listener. The selection moves
 * only through updateSelection, which redraws just the row it is given.
 */
package com.ixtafen.zaldelia.dot.art.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig

class MusicAdapter(
    private val mContext: Context,
    private val mList: List<MusicRes>,
    private val mListener: BaseMusicAdapter.OnItemClickListener
) : BaseMusicAdapter() {

    companion object

    /**
     * -1 means nothing is selected, so every row binds its default image until updateSelection
     * sets a position.
     */
    private var selectedPosition = -1

    override fun getItemCount(): Int = mList.size

    /**
     * 供外部调用，用于更新选中项
     * @param recyclerView 当前使用 MusicAdapter 的 RecyclerView 实例。
     * @param position     需要刷新的项的位置。
     * @param isForcedSelection 为 true 时将该位置设为选中项。
     */
    fun updateSelection(recyclerView: RecyclerView, position: Int, isForcedSelection: Boolean) {
        // With false the selection is kept and the row is just rebound from the current state.
        if (isForcedSelection) {
            this.selectedPosition = position
        }
        // Only this row is redrawn; the previously selected row keeps its selected image until it
        // is notified as well.
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, i: Int) {
        if (baseHolder is MusicViewHolder) {
            val bean = mList[i]

            baseHolder.imageView.setImageResource(if (selectedPosition == i) bean.selectResId else bean.defaultResId)

            // The badge is cleared (resource 0 removes the image) when the user is subscribed, the
            // entry's type is 0 or its state is 1.
            val isVip = IxtaFenConfig.IS_SUBSCRIBE.value || bean.bean.type == 0 || bean.bean.state == 1
            baseHolder.angleView.setImageResource(if (isVip) 0 else R.drawable.ic_vip_sdvanced)

            baseHolder.itemView.setOnClickListener {
                // selectedPosition is read at tap time, so with selection 3 and a tap on row 5 the
                // listener gets (5, 3, bean).
                val previousSelected = selectedPosition
                mListener.onItemClick(i, previousSelected, bean)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return MusicViewHolder(viewGroup)
    }

    override fun getItemViewType(i: Int): Int {
        // Row 0 gets type 1 and others type 2, but onCreateViewHolder ignores the type, so both
        // use the same holder and layout.
        return if (i == 0) 1 else 2
    }

    inner class MusicViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.item_music_defalut, viewGroup, false)
    ) {
        val imageView: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        val angleView: AppCompatImageView = itemView.findViewById(R.id.atv_angle)

        init {
            // Overrides the inflated layout size so every tile is a square whose side is the
            // dot_m_rl_height dimension in pixels.
            val width = mContext.resources.getDimensionPixelSize(R.dimen.dot_m_rl_height)
            itemView.layoutParams = itemView.layoutParams.apply {
                this.width = width
                this.height = width
            }
        }
    }
}
