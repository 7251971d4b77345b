/*
 * A subscription fragment that loads store prices, starts weekly or monthly purchases and reacts
 * when one completes. initData starts the presenter flow, which calls onSkuDetailsLoaded to fill
 * the price labels. Clicks pass a sku id to purchaseSku, and onPurchased sets the config flags,
 * logs events, closes the page through the host DotListener and announces the subscription on
 * EventBus. The free button pulses only while IS_SUBSCRIBE is false. The lifecycle callbacks
 * restart the pulse on resume, attach and back press, and stop it on pause and detach.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.android.billingclient.api.SkuDetails
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.billing.BillingHolder
import com.ixtafen.zaldelia.dot.art.dotgame.ActivityEventListener
import com.ixtafen.zaldelia.dot.art.dotgame.EventBus
import com.ixtafen.zaldelia.dot.art.ui.listener.DotListener
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.google.billing.BillingManager
import com.zaldelia.google.presenter.GoogleSubPresenter
import com.zaldelia.google.purchase.PurchaseListener
import com.zaldelia.lib.ixtafen.ads2.EventTracker
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.ScaleTouchHelper
import java.util.Locale

/**
 * ActivityEventListener is what EventBus registers, and PurchaseListener receives the presenter's
 * price and purchase callbacks.
 */
class SubscribePage: LayoutFragment(), ActivityEventListener, PurchaseListener {

    override val layoutId: Int
        get() = R.layout.activity_sub

    /**
     * The unchecked cast throws ClassCastException if the holder's instance is not a
     * BillingManager.
     */
    override val billingManager: BillingManager
        get() = BillingHolder.getInstance() as BillingManager

    /**
     * Assigned only in onAttach when the host implements DotListener; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMainIView: DotListener
    private var pulseAnimator: ValueAnimator? = null
    /**
     * Built on first use, so the fragment must be attached then; a null activity makes the cast
     * throw.
     */
    private val mGoogleSubPresenter by lazy { GoogleSubPresenter(activity as Activity, this) }
    /**
     * Lets onAttach touch views only after initListener has run at least once.
     */
    private var viewCreated = false

    /**
     * Re-reads the subscription flag so the buttons and pulse match a state that may have changed
     * while the page was open.
     */
    override fun onBackPressed(force: Boolean): Boolean {
        updateFreeAndMonthViews()
        updatePulseAnimation()
        return false
    }

    override fun initListener() {
        super.initListener()
        mView.findViewById<View>(R.id.rl_root).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99170E39))
        // 控制免费按钮显隐
        val isUseSub = IxtaFenConfig.IS_USE_SUB.value as Boolean
        // When IS_USE_SUB is true the free title is hidden and the weekly price text grows from 12
        // to 16 dip.
        mView.findViewById<View>(R.id.tv_free_title).visibility = if (isUseSub) View.GONE else View.VISIBLE
        mView.findViewById<AppCompatTextView>(R.id.tv_week_money).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (isUseSub) 16f else 12f)
        // 控制左右金额显隐
        updateFreeAndMonthViews()
        updatePulseAnimation()
        viewCreated = true
    }

    private fun updateFreeAndMonthViews() {
        // The config value is cast directly, so a non-Boolean value throws.
        val isSubed = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
        mView.findViewById<View>(R.id.ll_free_use).isVisible = !isSubed
        mView.findViewById<View>(R.id.tv_month_money).isVisible = !isSubed
    }

    override fun initData() {
        super.initData()
        mGoogleSubPresenter.startFlow()
    }

    override fun afterViewCreated() {
        super.afterViewCreated()
        ScaleTouchHelper.applyTouchScale(findView(R.id.iv_close), 0.95f)
        ScaleTouchHelper.applyTouchScale(findView(R.id.tv_month_money), 0.98f)
        bindClicks(R.id.rl_root, R.id.iv_close, R.id.ll_free_use, R.id.tv_month_money)
        // Unregistered in onDestroy, not in a view callback.
        EventBus.register(this)
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.iv_close -> {
                mMainIView.onClear()
            }
            R.id.ll_free_use -> {
                SoundManager.startSoundIfEnabled()
                // These sku strings must match the cases in onPurchased and onSkuDetailsLoaded, or
                // no event is logged and no price is shown.
                mGoogleSubPresenter.purchaseSku("weekly")
            }
            R.id.tv_month_money -> {
                SoundManager.startSoundIfEnabled()
                mGoogleSubPresenter.purchaseSku("monthly")
            }
        }
    }

    private fun updatePulseAnimation() {
        val isSubed = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
        if (!isSubed) {
            startPulseAnimation()
        } else {
            stopPulseAnimation()
        }
    }

    private fun startPulseAnimation() {
        // Stopping first keeps repeated calls from leaving a second animator running.
        stopPulseAnimation()
        pulseAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("s", 1f, 1.15f, 1f, 1.09f, 1f, 1f, 1f, 1f, 1f)).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 2000
            interpolator = LinearInterpolator()
            // Looked up once and captured, so each frame avoids a view search.
            val llFreeBtn = findView<View>(R.id.ll_free_use)
            addUpdateListener {
                val s = it.getAnimatedValue("s") as Float
                llFreeBtn.scaleX = s
                llFreeBtn.scaleY = s
            }
            start()
        }
    }

    /** 停止并清理动画 */
    private fun stopPulseAnimation() {
        // Listeners are removed before cancel so no scale update reaches the button afterwards.
        pulseAnimator?.removeAllUpdateListeners()
        pulseAnimator?.cancel()
        pulseAnimator = null
    }

    override fun onPurchased(sku: String) {
        // The flags are saved before the destroyed check, so the purchase counts even if the page
        // is gone.
        IxtaFenConfig.IS_USE_SUB.value(true)
        IxtaFenConfig.IS_SUBSCRIBE.value(true)
        if (!ActivityUtils.isDestroyed(mContext)) {
            // An unmatched sku logs nothing, but the page still closes and the subscription is
            // still announced.
            when(sku) {
                "weekly" -> {
                    EventTracker.trackUmengEvent(mContext, "Sub_Freetrial")
                    EventTracker.trackAdjustEvent("isudgy")
                    trackWeeklyPurchase()
                }
                "monthly" -> {
                    EventTracker.trackUmengEvent(mContext, "Sub_Month")
                    EventTracker.trackAdjustEvent("fs410q")
                    trackMonthlyPurchase()
                }
                "yearly" -> {
                    EventTracker.trackUmengEvent(mContext, "Sub_Year")
                    EventTracker.trackAdjustEvent("")
                    trackYearlyPurchase()
                }
            }
            // This is reached only when the context is not destroyed.
            mMainIView.onClear()
            EventBus.notifySubscribed(mContext, true)
        }
    }

    override fun onSkuDetailsLoaded(list: List<SkuDetails>) {
        if (!ActivityUtils.isDestroyed(mContext)) {
            list.forEach {
                // A null sku skips that item and leaves the rest of the list unaffected.
                when(it.sku ?: return@forEach) {
                    "weekly" -> {
                        val isUseSub = IxtaFenConfig.IS_USE_SUB.value as Boolean
                        // IS_USE_SUB chooses the plain weekly format or the free-trial format for
                        // the store price.
                        val price = if (isUseSub) "${String.format(Locale.getDefault(), mContext.getString(R.string.dot_sub_week_money), it.price)}"
                        else "${String.format(Locale.getDefault(), mContext.getString(R.string.dot_sub_free_money), it.price)}"
                        mView.findViewById<AppCompatTextView>(R.id.tv_week_money).text = price
                    }
                    "monthly" -> {
                        val price = "${String.format(Locale.getDefault(), mContext.getString(R.string.dot_sub_month_money), it.price)}"
                        mView.findViewById<AppCompatTextView>(R.id.tv_month_money).text = price
                    }
                    "yearly" -> {
                        // 预留 暂时未使用 年订阅
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // This stops the animator while the page is not visible; onResume starts it again.
        stopPulseAnimation()
    }

    override fun onResume() {
        super.onResume()
        updatePulseAnimation()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DotListener) {
            mMainIView = context
        }
        // Before the first initListener the views may not exist, so the pulse waits for that run.
        if (viewCreated) {
            updatePulseAnimation()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // This also stops the animator when the host goes away.
        stopPulseAnimation()
    }

    // Registered once per instance in afterViewCreated, so released with the instance, not its view.
    override fun onDestroy() {
        EventBus.unregister(this)
        super.onDestroy()
    }

    private fun trackWeeklyPurchase() {
    }

    private fun trackMonthlyPurchase() {
    }

    private fun trackYearlyPurchase() {
    }
}
