/*
 * Binds the sign-in reward list, giving every row a compact cell except the last, which gets a
 * larger cell. Each bind reads the stored sign-in count and last sign-in time to decide whether a
 * day is already claimed. Claimed days are dimmed, and the next claimable day blinks.
 * handleItemHolder routes both holder types to onBindItemHolder, and other holders fall back to
 * the base adapter.
 */
package com.ixtafen.zaldelia.dot.art.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.model.SignInResBean
import com.ixtafen.zaldelia.dot.art.util.DateComparator
import com.zaldelia.lib.ui.adapter.BaseListAdapter
import com.zaldelia.lib.ui.adapter.ItemViewHolder
import com.zaldelia.lib.ui.callback.ItemCallback
import java.util.Locale

class SignInAdapter(
    context: Context,
    list: List<SignInResBean>,
    listener: ItemCallback<SignInResBean>
) : BaseListAdapter<SignInResBean>(context, list, listener) {

    companion object

    /**
     * Fades between full and 40% opacity every 800 ms, reversing each cycle and repeating until
     * clearAnimation is called on the view.
     */
    private fun startBlinkAnimation(view: View) {
        val blinkAnimation = AlphaAnimation(1.0f, 0.4f).apply {
            duration = 800
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        view.startAnimation(blinkAnimation)
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position gets type 2; with 7 items, index 6 is big and indices 0 to 5 are
        // compact.
        return if (position == itemCount - 1) 2 else 1
    }

    override fun onBindItemHolder(viewHolder: RecyclerView.ViewHolder, bean: SignInResBean, position: Int) {
        // The count wraps every seven days: a count of 9 gives day 2 of the current week, and
        // counts of 0, 7 or 14 give 0.
        val signedDay = SPConfig.GET_SIGN_IN_COUNT.value % 7
        val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.value
        // With signedDay 3, days 1 to 3 are signed. When the count is a multiple of seven, every
        // day counts as signed only while getDayDifferenceLevel of the last sign-in time returns
        // 1; otherwise no day is signed.
        val isSigned = (signedDay > 0 && bean.dayOfWeek <= signedDay) ||
                (signedDay == 0 && DateComparator.getDayDifferenceLevel(lastSignInTime) == 1)

        // Compact cell: a signed day is dimmed and shows the give marker instead of its reward
        // count, while an unsigned day shows the reward count.
        fun bindTeamWith7Items(iconView: AppCompatImageView, dayText: AppCompatTextView, countText: TextView, giveView: View, animView: AppCompatImageView) {
            iconView.setImageResource(bean.resId)
            viewHolder.itemView.alpha = if (isSigned) 0.4f else 1.0f
            dayText.text = String.format(Locale.getDefault(), context.getString(R.string.dot_sign_day), bean.dayOfWeek)
            countText.visibility = if (isSigned) View.GONE else View.VISIBLE
            giveView.visibility = if (isSigned) View.VISIBLE else View.GONE
            if (!isSigned) {
                countText.text = String.format(Locale.getDefault(), context.getString(R.string.dot_sign_give_count), bean.giveCount)
                // Only the day right after the last signed one blinks, and only while
                // getDayDifferenceLevel is not 1; with signedDay 2, day 3 blinks unless that level
                // is 1.
                if (bean.dayOfWeek == signedDay + 1 && DateComparator.getDayDifferenceLevel(lastSignInTime) != 1) {
                    animView.setImageResource(bean.animId)
                    startBlinkAnimation(animView)
                } else {
                    // Holders are reused, so both the animation and the image are cleared or a
                    // recycled cell would keep blinking.
                    animView.clearAnimation()
                    animView.setImageResource(0)
                }
            } else {
                animView.clearAnimation()
                animView.setImageResource(0)
            }
        }

        // Larger cell: same dimming and blink rule as the compact one, but with no reward count or
        // give marker.
        fun bindTeamWith30Items(iconView: AppCompatImageView, dayText: AppCompatTextView, animView: AppCompatImageView) {
            iconView.setImageResource(bean.resId)
            viewHolder.itemView.alpha = if (isSigned) 0.4f else 1.0f
            dayText.text = String.format(Locale.getDefault(), context.getString(R.string.dot_sign_day), bean.dayOfWeek)
            if (!isSigned && bean.dayOfWeek == signedDay + 1 && DateComparator.getDayDifferenceLevel(lastSignInTime) != 1) {
                animView.setImageResource(bean.animId)
                startBlinkAnimation(animView)
            } else {
                animView.clearAnimation()
                animView.setImageResource(0)
            }
        }

        // Holders of any other type are left unbound by this method.
        when (viewHolder) {
            is DefaultSignInViewHolder -> {
                bindTeamWith7Items(viewHolder.iconView, viewHolder.dayText, viewHolder.countText, viewHolder.giveView, viewHolder.animView)
            }
            is BigSignInViewHolder -> {
                bindTeamWith30Items(viewHolder.iconView, viewHolder.dayText, viewHolder.animView)
            }
        }
    }

    override fun handleItemHolder(
        rvHolder: RecyclerView.ViewHolder?,
        bean: SignInResBean,
        position: Int
    ): Boolean {
        // Both sign-in holder types are bound here and reported as handled with true; anything
        // else goes to the base class.
        if (rvHolder is DefaultSignInViewHolder || rvHolder is BigSignInViewHolder) {
            onBindItemHolder(rvHolder, bean, position)
            return true
        }
        return super.handleItemHolder(rvHolder, bean, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Type 1 inflates the compact layout; every other type, which is 2 for the last row,
        // inflates the large one.
        return if (i == 1) DefaultSignInViewHolder(viewGroup) else BigSignInViewHolder(viewGroup)
    }

    override fun hasClickListener(): Boolean = true

    inner class DefaultSignInViewHolder(viewGroup: ViewGroup) : ItemViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_sign_in_default, viewGroup, false)
    ) {
        /**
         * Views are looked up on first access and then cached for the holder's lifetime, so a
         * reused holder calls findViewById at most once per view.
         */
        val dayText: AppCompatTextView by lazy { itemView.findViewById(R.id.tv_day) }
        val iconView: AppCompatImageView by lazy { itemView.findViewById(R.id.iv_icon) }
        val animView: AppCompatImageView by lazy { itemView.findViewById(R.id.iv_anim) }
        val countText: AppCompatTextView by lazy { itemView.findViewById(R.id.tv_get_count) }
        val giveView: AppCompatImageView by lazy { itemView.findViewById(R.id.iv_give) }
    }

    inner class BigSignInViewHolder(viewGroup: ViewGroup) : ItemViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_sign_in_big, viewGroup, false)
    ) {
        val dayText: AppCompatTextView by lazy { itemView.findViewById(R.id.tv_day) }
        val iconView: AppCompatImageView by lazy { itemView.findViewById(R.id.iv_icon) }
        val animView: AppCompatImageView by lazy { itemView.findViewById(R.id.iv_anim) }
    }
}
