/*
 * Lists themes as rows, each holding its own horizontal list of SVG cards, followed by one footer
 * image row. Each ThemeViewHolder builds a SvgCardAdapter at construction and wraps it in a
 * NativeAdAdapter when ads are enabled. Because of that wrapping, card indices must pass through
 * convertPosition before lookup. onBindItemHolder labels each row from a shared string array
 * counted from the end, sets the name and counts, and passes the row's cards down with the row
 * index. The outer location getters find a row by layout position and delegate to its holder.
 */
package com.ixtafen.zaldelia.dot.art.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.listener.DotAnimListener
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.util.LanguageResolver
import com.ixtafen.nativead.NativeAdAdapter
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.ads.BannerAdManager
import com.zaldelia.lib.ui.adapter.BaseListAdapter
import com.zaldelia.lib.ui.adapter.SizedViewHolder
import com.zaldelia.utils.ScreenUtils
import java.util.Locale

class ThemeAdapter(
    context: Context,
    list: MutableList<ThemeInfoBean>,
    val svgClickListener: DotAnimListener<SvgInfoBean>,
) : BaseListAdapter<ThemeInfoBean>(context, list) {

    companion object {
        /**
         * Resolved from the application context on first use, then shared by every ThemeAdapter in
         * the process.
         */
        private val orderArrayLazy = lazy { MainApplication.getContext().resources.getStringArray(R.array.img_order_arr) }
        private val orderArray: Array<String> get() = orderArrayLazy.value
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //1为底部图片，2为主题
        return if (viewType == 1) ThemeImgViewHolder(parent)
        else ThemeViewHolder(parent)
    }

    override fun onBindItemHolder(holder: RecyclerView.ViewHolder, itemData: ThemeInfoBean, position: Int) {
        if (holder is ThemeViewHolder) {
            //根据数量获取年代
            holder.tvOlder.text = orderArray[itemCount - position - 1 - 1]
            //主题名称
            holder.tvTitle.text = LanguageResolver.getLocalizedName(context, itemData.theme, itemData.Language)
            //数量描述
            holder.tvCount.text = itemData.svgCount.toString()
            // The play count is formatted with the device's default locale.
            holder.tvSum.text = String.format(Locale.getDefault(), context.getString(R.string.dot_svg_img_play_sum), itemData.playCount)

            // The row position becomes the card adapter's selectedPosition, so a tap reports both
            // the theme row and the card.
            holder.bindSvgs(itemData.list,position)

        }
    }

    /**
     * One extra slot past the data holds the footer row.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }


    override fun getItemViewType(position: Int): Int {
        // The extra slot sits at index dataSize, right after the last theme; every other position
        // is a theme row.
        return if (position == dataSize) {
            1
        } else 2
    }


    /**
     * innerPosition is a card index within the row, and the row holder maps it for ad slots.
     * Returns null when the row isn't laid out or is the footer.
     */
    fun getImageLocation(recycler:RecyclerView, position: Int, innerPosition:Int):IntArray?{
        val viewHolder = recycler.findViewHolderForLayoutPosition(position)
        if (viewHolder is ThemeViewHolder){
            return viewHolder.getImageLocation(innerPosition)
        }
        return null
    }
    fun getPatternLocation(recycler:RecyclerView,position: Int,innerPosition:Int):IntArray?{
        val viewHolder = recycler.findViewHolderForLayoutPosition(position)
        if (viewHolder is ThemeViewHolder){
            return viewHolder.getPatternLocation(innerPosition)
        }
        return null
    }

    fun getTitleLocation(recycler:RecyclerView,position: Int,innerPosition:Int):IntArray?{
        val viewHolder = recycler.findViewHolderForLayoutPosition(position)
        if (viewHolder is ThemeViewHolder){
            return viewHolder.getTitleLocation(innerPosition)
        }
        return null
    }

    inner class ThemeImgViewHolder(parent: ViewGroup) :
        SizedViewHolder(context, parent, R.layout.item_img_bottom) {

    }

    inner class ThemeViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false)
        ) {

        val tvOlder = itemView.findViewById<AppCompatTextView>(R.id.tv_older)

        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)

        val tvSum = itemView.findViewById<AppCompatTextView>(R.id.tv_sum)

        val tvCount = itemView.findViewById<AppCompatTextView>(R.id.tv_count)

        private val rv = itemView.findViewById<RecyclerView>(R.id.rv)

        /**
         * Each row owns its own card adapter, so rows never share card lists.
         */
        private val svgAdapter: SvgCardAdapter = SvgCardAdapter(context,svgClickListener)

        private var adAdapter:NativeAdAdapter<*>? = null


        init {
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            rv.addItemDecoration(
                SpacingItemDecoration(
                    ScreenUtils.dpToPx(20f).toInt()
                )
            )

            setupAdapter()
        }

        /**
         * Runs once from init, so a holder keeps the adapter it picked even if the ad decision
         * later changes.
         */
        private fun setupAdapter(){
            if(BannerAdManager.shouldShowAds()){
                val width = ScreenUtils.dpToPx(216f)
                val height = ScreenUtils.dpToPx(276f)

                // Ad cells get the same 216×276 dp size as SvgCardViewHolder.
                val params = RecyclerView.LayoutParams(width.toInt(), height.toInt())

                // The cast requires this adapter to be created with an Activity whenever ads are
                // shown; any other Context throws ClassCastException here.
                adAdapter = NativeAdAdapter.Builder(context as Activity, svgAdapter,R.layout.item_svg_card_ad)
                    .setClickListener {
                        AnalyticsTracker.trackEvent("dnsjdj")
                    }.setLayoutParams(params).build()
                rv.adapter = adAdapter
            }else{
                rv.adapter = svgAdapter
            }


        }


        /**
         * Converts a card index into its index inside the ad-wrapped adapter, which is what rv's
         * adapter-position lookup expects. Without ads it returns the index unchanged.
         */
        private fun convertPosition(position: Int) : Int{
            var newPosition = position
            adAdapter?.let {
                newPosition = it.toWrappedPosition(newPosition)
            }
            return newPosition

        }


        fun bindSvgs(list:List<SvgInfoBean>,position: Int){
            svgAdapter.setItems(list,position)
            // Needed because setItems only replaces the list. The full refresh also rebinds click
            // listeners with the new row position.
            svgAdapter.notifyDataSetChanged()
        }

        fun getPatternLocation(position:Int):IntArray?{
            return svgAdapter?.getItemViewLocation(rv,convertPosition(position))
        }

        fun getImageLocation(position:Int):IntArray?{
            return svgAdapter?.getImageLocation(rv,convertPosition(position))
        }
        fun getTitleLocation(position:Int):IntArray?{
            return svgAdapter?.getTitleLocation(rv,convertPosition(position))
        }

    }

    /**
     * With a spacing of 20 dp, the first card gets 20 dp on both sides and each later card 20 dp
     * on its right, so both edges and every gap are 20 dp.
     */
    inner class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = spacing // 第一个Item添加左间距
            }
            outRect.right = spacing // 每个Item添加右间距
        }
    }
}
