/*
 * Lists themes vertically, each row showing an ordinal label, a localized name, a picture count, a
 * play count and a nested horizontal SvgCardAdapter of its pictures, followed by one extra footer
 * row. Each ThemeViewHolder owns its nested recycler and card adapter, creates them once and
 * rebinds them through bindSvgs. When ads are enabled for the user, the row wraps its card adapter
 * in a native-ad adapter. The outer bounds getters find the theme row by layout position; the row
 * then converts a card index to the wrapped position before asking the card adapter for a
 * rectangle.
 */
package com.ixtafen.zaldelia.dot.art.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.callbacks.ItemActionListener
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.util.LanguageUtil
import com.ixtafen.nativead.NativeAdAdapter
import com.zaldelia.lib.ixtafen.ads2.BannerAds
import com.zaldelia.lib.ixtafen.ads2.EventTracker
import com.zaldelia.lib.ui.adapter.BaseListAdapter
import com.zaldelia.lib.ui.adapter.SizedViewHolder
import com.zaldelia.utils.ScreenUtils
import java.util.Locale

class ThemeListAdapter(
    context: Context,
    list:List<ThemeInfoBean>,
    val listener2: ItemActionListener<SvgInfoBean>
) : BaseListAdapter<ThemeInfoBean>(context, list) {
    companion object {
        /**
         * Loaded from the application context on first use, then shared by every adapter instance.
         */
        private val orderArrLazy = lazy { MainApplication.getAppContext().resources.getStringArray(R.array.img_order_arr) }
        private val OLDER_ARR by orderArrLazy
    }

    override fun getItemViewType(position: Int): Int {
        // The row at position listSize is the footer (type 1) and every other row is a theme (type
        // 2); getItemCount adds one to the base count to make room for the footer.
        return if (position==listSize) 1 else 2
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, item: ThemeInfoBean, position: Int) {
        bindTheme(holder, item, position)
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * Returns null when that theme row is not laid out; index is a card index within the row, not
     * a wrapped adapter position.
     */
    fun getItemBounds(recyclerView: RecyclerView, position: Int, index:Int): IntArray? {
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is ThemeViewHolder) {
            return holder.getItemBounds(index)
        }
        return null
    }

    fun getImageBounds(recyclerView: RecyclerView, position: Int, index:Int): IntArray? {
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is ThemeViewHolder) {
            return holder.getImageBounds(index)
        }
        return null
    }

    fun getTitleBounds(recyclerView: RecyclerView, position: Int, index:Int): IntArray? {
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is ThemeViewHolder) {
            return holder.getTitleBounds(index)
        }
        return null
    }

    private fun bindTheme(holder: RecyclerView.ViewHolder, bean: ThemeInfoBean, position: Int) {
        if (holder is ThemeViewHolder) {
            // The index counts back from the last theme row: with itemCount 4 (three themes plus
            // the footer), position 0 reads OLDER_ARR[2] and position 2 reads OLDER_ARR[0]. An
            // index past the end of the array throws.
            holder.olderView.text = OLDER_ARR[itemCount - position - 1 - 1]
            holder.titleView.text = LanguageUtil.getLocalizedName(context, bean.theme, bean.language)
            holder.countView.text = bean.svgCount.toString()
            holder.sumView.text = String.format(Locale.getDefault(), context.getString(R.string.dot_svg_img_play_sum), bean.playCount)
            // The theme's position is handed to the card adapter and comes back as the second
            // argument of onSvgClick.
            holder.bindSvgs(bean.list, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            BottomViewHolder(parent)
        } else {
            ThemeViewHolder(parent)
        }
    }

    inner class BottomViewHolder(viewGroup: ViewGroup) :
        SizedViewHolder(context, viewGroup, R.layout.item_img_bottom)

    inner class ThemeViewHolder : RecyclerView.ViewHolder {
        private var adView: NativeAdAdapter<*>? = null
        val olderView: AppCompatTextView
        val titleView: AppCompatTextView
        val sumView: AppCompatTextView
        val countView: AppCompatTextView
        private val recycler: RecyclerView
        private val svgAdapter: SvgCardAdapter

        constructor(viewGroup: ViewGroup) : super(LayoutInflater.from(context).inflate(R.layout.item_theme, null)) {
            olderView = itemView.findViewById(R.id.tv_older)
            titleView = itemView.findViewById(R.id.tv_title)
            sumView = itemView.findViewById(R.id.tv_sum)
            countView = itemView.findViewById(R.id.tv_count)
            recycler = itemView.findViewById(R.id.rv)
            // One card adapter per row holder, reused across binds; every row passes listener2, so
            // all card taps reach the same listener.
            svgAdapter = SvgCardAdapter(context, listener2)

            recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recycler.addItemDecoration(SpacingDecoration(ScreenUtils.dpToPx(20f).toInt()))
            setupAd()
        }

        private fun setupAd() {
            if (BannerAds.isAdsEnabledForUser()) {
                val width = ScreenUtils.dpToPx(216f)
                val height = ScreenUtils.dpToPx(276f)
                val params = RecyclerView.LayoutParams(width.toInt(), height.toInt())
                // The cast requires the adapter's context to be an Activity. The ad card gets the
                // same 216 by 276 dp size as the cards in SvgCardViewHolder.
                adView = NativeAdAdapter.Builder(context as Activity, svgAdapter, R.layout.item_svg_card_ad)
                    .setClickListener(View.OnClickListener { EventTracker.trackEvent("dnsjdj") })
                    .setLayoutParams(params)
                    .build()
                // The recycler shows the wrapper, so its positions differ from card indices;
                // adjustForAd converts between them.
                recycler.adapter = adView
            } else {
                recycler.adapter = svgAdapter
            }
        }

        // Converts a card index to its position in the ad-wrapped list the recycler shows
        private fun adjustForAd(position: Int): Int {
            var pos = position
            val adView = adView
            if (adView != null) {
                pos = adView.toWrappedPosition(pos)
            }
            return pos
        }

        fun getItemBounds(position: Int): IntArray? {
            return svgAdapter.getItemBounds(recycler, adjustForAd(position))
        }

        fun getTitleBounds(position: Int): IntArray? {
            return svgAdapter.getTitleBounds(recycler, adjustForAd(position))
        }

        fun getImageBounds(position: Int): IntArray? {
            return svgAdapter.getImageBounds(recycler, adjustForAd(position))
        }

        fun bindSvgs(list:List<SvgInfoBean>, position: Int) {
            svgAdapter.setSvgList(list, position)
            // Needed because setSvgList changes the list without notifying.
            svgAdapter.notifyDataSetChanged()
        }
    }


    inner class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The first item gets spacing on both sides and every later item on its right only, so
            // cards are one gap apart and the row has a gap at each end.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = spacing
            }
            outRect.right = spacing
        }
    }
}
