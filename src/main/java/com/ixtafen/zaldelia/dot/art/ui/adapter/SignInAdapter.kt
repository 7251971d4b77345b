/*
 * Shows a weekly sign-in strip of SignInResBean rows, with the last row drawn in a larger layout.
 * Each bind reads the stored sign-in count and last sign-in time from SPConfig and reduces the
 * count to a day within a seven-day cycle. From that day it decides which rows look signed
 * (dimmed) and which single row blinks as the next day to claim. isItemChangeable sends updates
 * for both holder types back through bindItem.
 */
package com.ixtafen.zaldelia.dot.art.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.model.SignInResBean
import com.ixtafen.zaldelia.dot.art.util.CalendarHelper
import com.zaldelia.lib.ui.adapter.BaseListAdapter
import com.zaldelia.lib.ui.adapter.SimpleViewHolder
import com.zaldelia.lib.ui.imp.OnItemActionListener
import java.util.Locale

class SignInAdapter(context: Context, list: MutableList<SignInResBean>, listener: OnItemActionListener<SignInResBean>) : BaseListAdapter<SignInResBean>(context, list, listener) {
    companion object {
        private const val ITEM_TYPE_DEFAULT = 1
        private const val ITEM_TYPE_LARGE = 2
    }

    override fun isItemClickable(): Boolean = true

    /**
     * Rebinds this adapter's own holders in place and reports the change as handled; any other
     * holder type goes to the base class.
     */
    override fun isItemChangeable(holder: RecyclerView.ViewHolder?, bean: SignInResBean, position: Int): Boolean {
        if (holder is DefaultViewHolder || holder is BigViewHolder) {
            bindItem(holder, bean, position)
            return true
        }
        return super.isItemChangeable(holder, bean, position)
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, bean: SignInResBean, position: Int) {
        val signCount = SPConfig.GET_SIGN_IN_COUNT.value
        // Gives the position within the current seven-day cycle: a count of 9 gives 2, so days 1
        // and 2 show as signed, while any multiple of 7, including 0, gives 0.
        val lastDayInWeek = signCount % 7
        val lastTime = SPConfig.GET_LAST_SIGN_IN_TIME.value
        // days up to the last signed day of the current week are shown as signed
        val isSigned = if (lastDayInWeek > 0 && bean.dayOfWeek <= lastDayInWeek) {
            true
        } else if (lastDayInWeek == 0) {
            // After a whole number of cycles, the week is all signed or all unsigned, depending
            // only on whether getDateRelation returns 1 for the last sign-in time; count 7 with
            // relation 1 marks all seven days signed.
            CalendarHelper.getDateRelation(lastTime) == 1
        } else {
            false
        }

        if (viewHolder is DefaultViewHolder) {
            viewHolder.ivIcon.setImageResource(bean.resId)
            // Signed rows are dimmed to 40% opacity, and unsigned rows are set back to full
            // opacity because holders are reused.
            viewHolder.itemView.alpha = if (isSigned) 0.4f else 1.0f
            viewHolder.tvDay.text = String.format(Locale.getDefault(), context.getString(R.string.dot_sign_day), bean.dayOfWeek)
            // The reward count and the given marker swap places: an unsigned row shows what it
            // gives, and a signed row shows the marker.
            viewHolder.tvGetCount.visibility = if (isSigned) View.GONE else View.VISIBLE
            viewHolder.ivGive.visibility = if (isSigned) View.VISIBLE else View.GONE
            if (!isSigned) {
                viewHolder.tvGetCount.text = String.format(Locale.getDefault(), context.getString(R.string.dot_sign_give_count), bean.giveCount)
                // Only the day right after the last signed one blinks, and only while
                // getDateRelation for the last time is not 1; with a count of 9, that is day 3.
                if (bean.dayOfWeek == (lastDayInWeek + 1) && CalendarHelper.getDateRelation(lastTime) != 1) {
                    viewHolder.ivAnim.setImageResource(bean.animId)
                    startBlinkAnimation(viewHolder.ivAnim)
                } else {
                    // Stopping the animation and clearing the image keeps a recycled holder from
                    // carrying a blink over from another row.
                    viewHolder.ivAnim.clearAnimation()
                    viewHolder.ivAnim.setImageResource(0)
                }
            } else {
                viewHolder.ivAnim.clearAnimation()
                viewHolder.ivAnim.setImageResource(0)
            }
        } else if (viewHolder is BigViewHolder) {
            viewHolder.ivIcon.setImageResource(bean.resId)
            viewHolder.itemView.alpha = if (isSigned) 0.4f else 1.0f
            viewHolder.tvDay.text = String.format(Locale.getDefault(), context.getString(R.string.dot_sign_day), bean.dayOfWeek)
            // Uses the same next-day rule as the default row, folded into one check because this
            // layout has no count or marker views.
            if (!isSigned && bean.dayOfWeek == lastDayInWeek + 1 && CalendarHelper.getDateRelation(lastTime) != 1) {
                viewHolder.ivAnim.setImageResource(bean.animId)
                startBlinkAnimation(viewHolder.ivAnim)
            } else {
                viewHolder.ivAnim.clearAnimation()
                viewHolder.ivAnim.setImageResource(0)
            }
        }
    }

    /**
     * The argument is compared as a position: with seven rows, position 6 gets the large layout
     * and the others get the default one.
     */
    override fun getItemViewType(viewType: Int): Int = if (viewType == itemCount - 1) ITEM_TYPE_LARGE else ITEM_TYPE_DEFAULT

    private fun startBlinkAnimation(view: View) {
        // Fades between full and 40% opacity every 800 ms, reversing each time and repeating until
        // clearAnimation is called.
        val animation = AlphaAnimation(1f, 0.4f)
        animation.duration = 800
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        view.startAnimation(animation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_DEFAULT) {
            //默认
            DefaultViewHolder(parent)
        } else {
            //第7天
            BigViewHolder(parent)
        }
    }

    //默认
    inner class DefaultViewHolder(viewGroup: ViewGroup) : SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sign_in_default, viewGroup, false)) {
        val tvDay: AppCompatTextView by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_day) }
        val ivIcon: AppCompatImageView by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_icon) }
        val ivAnim: AppCompatImageView by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_anim) }
        val tvGetCount: AppCompatTextView by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_get_count) }
        val ivGive: AppCompatImageView by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_give) }
    }

    //第七天
    inner class BigViewHolder(viewGroup: ViewGroup) : SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sign_in_big, viewGroup, false)) {
        val tvDay: AppCompatTextView by lazy { itemView.findViewById<AppCompatTextView>(R.id.tv_day) }
        val ivIcon: AppCompatImageView by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_icon) }
        val ivAnim: AppCompatImageView by lazy { itemView.findViewById<AppCompatImageView>(R.id.iv_anim) }
    }
}
