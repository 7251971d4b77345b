/*
 * Renders SVG cards as fixed 216×276 dp tiles and reports taps to a DotAnimListener. Each tile
 * shows a localized title with either a loaded play image or a pattern view. setItems only swaps
 * the list and records the selected position, so the caller must notify afterwards, as
 * ThemeAdapter.bindSvgs does. The location getters return on-screen rects for a card position that
 * is currently laid out.
 */
package com.ixtafen.zaldelia.dot.art.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.listener.DotAnimListener
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.util.LanguageResolver
import com.zaldelia.lib.ui.adapter.SizedViewHolder
import com.zaldelia.utils.ImageLoader
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewRectHelper

class SvgCardAdapter(
    val context: Context,
    val listener: DotAnimListener<SvgInfoBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned copy; setItems clears and refills it, so later changes to the caller's list don't
     * affect binding.
     */
    private val items = mutableListOf<SvgInfoBean>()

    /**
     * Passed unchanged to animateStar on each tap; ThemeAdapter stores the outer theme row's
     * position here.
     */
    private var selectedPosition = 0

    inner class SvgCardViewHolder(parent: ViewGroup) : SizedViewHolder(context, parent, R.layout.item_svg_card) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val ivImg: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        val ivPattern: AppCompatImageView = itemView.findViewById(R.id.iv_pattern)

        init {
            ScaleTouchHelper.setScaleOnTouch(itemView,0.95f)
            // ThemeAdapter gives native ad cells this same 216×276 dp size, so ads line up with
            // cards.
            setItemSize(ScreenUtils.dpToPx(216f).toInt(), ScreenUtils.dpToPx(276f).toInt())
        }
    }

    /**
     * Makes no notify call; without a following notifyDataSetChanged the list keeps showing the
     * old count and cards.
     */
    fun setItems(items: List<SvgInfoBean>, selectedPosition:Int) {
        this.selectedPosition = selectedPosition
        this.items.clear()
        this.items.addAll(items)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SvgCardViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = items[position]
        // The lambda captures this bind's item and position, and a rebind replaces it.
        holder.itemView.setOnClickListener {
            listener.animateStar(itemData, selectedPosition, position)
        }
        if (holder is SvgCardViewHolder) {
            holder.tvTitle.text = LanguageResolver.getLocalizedName(context, itemData.svgKey, itemData.nameLanguage)
            // File present with a play image path shows the title and a loaded image. File present
            // without one shows only the pattern. Missing file shows the title and an empty image.
            if (itemData.isExistsSvgFile) {
                if (!TextUtils.isEmpty(itemData.playImgPath)) {
                    holder.tvTitle.visibility = View.VISIBLE
                    holder.ivImg.visibility = View.VISIBLE
                    holder.ivPattern.visibility = View.GONE
                    // Clears whatever a recycled holder showed before, so the previous card's
                    // picture doesn't appear while the new one loads.
                    holder.ivImg.setImageResource(0)
                    holder.ivImg.setImageBitmap(null)
                    ImageLoader.loadImage(context, itemData.playImgPath!!, holder.ivImg)
                } else {
                    holder.tvTitle.visibility = View.GONE
                    holder.ivImg.visibility = View.GONE
                    holder.ivPattern.visibility = View.VISIBLE
                }
            } else {
                holder.tvTitle.visibility = View.VISIBLE
                holder.ivImg.visibility = View.VISIBLE
                holder.ivPattern.visibility = View.GONE
                // Cleared for the same recycling reason, but nothing is loaded.
                holder.ivImg.setImageResource(0)
                holder.ivImg.setImageBitmap(null)
            }
        }
    }

    /**
     * Returns null when the position has no attached holder, such as a card scrolled off-screen,
     * or when the holder is of another type.
     */
    fun getItemViewLocation(recycler:RecyclerView,position: Int):IntArray?{
        val svgCardViewHolder = recycler.findViewHolderForAdapterPosition(position)
        if (svgCardViewHolder is SvgCardViewHolder){
            return ViewRectHelper.getViewRect(svgCardViewHolder.itemView)
        }
        return null
    }

    /**
     * Same lookup as getItemViewLocation, but returns the image view's rect.
     */
    fun getImageLocation(recycler:RecyclerView,position: Int):IntArray?{
        val svgCardViewHolder = recycler.findViewHolderForAdapterPosition(position)
        if (svgCardViewHolder is SvgCardViewHolder){
            return ViewRectHelper.getViewRect(svgCardViewHolder.ivImg)
        }
        return null
    }
    fun getTitleLocation(recycler:RecyclerView,position: Int):IntArray?{
        val svgCardViewHolder = recycler.findViewHolderForAdapterPosition(position)
        if (svgCardViewHolder is SvgCardViewHolder){
            return ViewRectHelper.getViewRect(svgCardViewHolder.tvTitle)
        }
        return null
    }
}
