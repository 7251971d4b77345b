/*
 * Shows one theme's pictures as a row of fixed-size cards, each with a localized title and a
 * preview image, or a pattern placeholder when there is no preview. setSvgList only replaces the
 * backing list, so the owner must notify the adapter itself afterwards. Taps go to the shared
 * ItemActionListener with the bean, the stored selectedIndex and the card's position. The bounds
 * getters let the owner read the on-screen rectangle of a card, its title or its image by adapter
 * position.
 */
package com.ixtafen.zaldelia.dot.art.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.callbacks.ItemActionListener
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.util.LanguageUtil
import com.zaldelia.lib.ui.adapter.SizedViewHolder
import com.zaldelia.utils.GlideImageLoader
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewBounds

class SvgCardAdapter(
    val context: Context,
    val listener: ItemActionListener<SvgInfoBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Not a selection state: it holds whatever setSvgList last received and is only passed back
     * through onSvgClick; ThemeListAdapter supplies the theme row's position here.
     */
    private var selectedIndex = 0

    private val svgList = arrayListOf<SvgInfoBean>()

    /**
     * Returns null when the position has no laid-out holder, such as a card scrolled off screen,
     * or when the holder there is not a card, such as an ad row from a wrapping adapter.
     * getTitleBounds and getImageBounds use the same lookup.
     */
    fun getItemBounds(recyclerView: RecyclerView, position: Int): IntArray? {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is SvgCardViewHolder) {
            return ViewBounds.getViewRect(holder.itemView)
        }
        return null
    }

    fun getTitleBounds(recyclerView: RecyclerView, position: Int): IntArray? {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is SvgCardViewHolder) {
            return ViewBounds.getViewRect(holder.titleView)
        }
        return null
    }

    fun getImageBounds(recyclerView: RecyclerView, position: Int): IntArray? {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is SvgCardViewHolder) {
            return ViewBounds.getViewRect(holder.imageView)
        }
        return null
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show here.
     */
    fun setSvgList(list: List<SvgInfoBean>, selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        svgList.clear()
        svgList.addAll(list)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return SvgCardViewHolder(parent)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        val bean = svgList[index]
        // The lambda captures the bean and index from this bind, so a tap reports the item the
        // holder was last bound to.
        viewHolder.itemView.setOnClickListener {
            listener.onSvgClick(bean, selectedIndex, index)
        }
        if (viewHolder is SvgCardViewHolder) {
            val title = viewHolder.titleView
            val imageView = viewHolder.imageView
            val patternView = viewHolder.patternView
            title.text = LanguageUtil.getLocalizedName(context, bean.svgKey, bean.nameLanguage)

            // Visibility and image are set on every bind, so a recycled holder does not keep the
            // state from its last bind.
            if (bean.isExistsSvgFile) {
                // The preview loads only when the file exists and a preview path is set; every
                // other case falls back to the pattern view with the title hidden.
                if (!TextUtils.isEmpty(bean.playImgPath)) {
                    title.visibility = View.VISIBLE
                    imageView.visibility = View.VISIBLE
                    patternView.visibility = View.GONE
                    // Both clears drop any image left from an earlier bind, so it does not show
                    // while Glide loads the new one.
                    imageView.setImageResource(0)
                    imageView.setImageBitmap(null)
                    GlideImageLoader.loadImage(
                        context,
                        bean.playImgPath!!,
                        imageView
                    )
                } else {
                    title.visibility = View.GONE
                    imageView.visibility = View.GONE
                    patternView.visibility = View.VISIBLE
                }
            } else {
                imageView.setImageBitmap(null)
                title.visibility = View.GONE
                imageView.visibility = View.GONE
                patternView.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return svgList.size
    }

    inner class SvgCardViewHolder(viewGroup: ViewGroup) :
        SizedViewHolder(context, viewGroup, R.layout.item_svg_card) {
        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val imageView: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        val patternView: AppCompatImageView = itemView.findViewById(R.id.iv_pattern)

        init {
            ScaleTouchHelper.applyTouchScale(itemView, 0.95f)
            // The 216 by 276 dp size matches the ad card size set in ThemeListAdapter.setupAd, so
            // both kinds of card in a row are the same size.
            setItemSize(ScreenUtils.dpToPx(216f).toInt(), ScreenUtils.dpToPx(276f).toInt())
        }
    }
}
