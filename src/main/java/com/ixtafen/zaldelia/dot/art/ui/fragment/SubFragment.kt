/*
 * Shows a subscription offer panel. Its layout, labels and pulse animation follow the IS_USE_SUB
 * and IS_SUBSCRIBE config flags, and it starts weekly or monthly purchases through the billing
 * flow of EWBaseSubFragment. The base class calls back onSkuDetailsLoaded to fill the price labels
 * and onSkuPurchased after a purchase, where the flags are set, analytics are logged and the host
 * MainView is told to refresh. The pulse animator is shared state: refreshAnimation starts or
 * stops it from initListeners, onStateRefresh, onResume and onAttach, while onPause and onDetach
 * stop it.
 */
package com.ixtafen.zaldelia.dot.art.ui.fragment

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import com.android.billingclient.api.SkuDetails
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.helper.MusicSetView
import com.ixtafen.zaldelia.dot.art.helper.SettingsHelper
import com.ixtafen.zaldelia.dot.art.service.ServiceLocator
import com.ixtafen.zaldelia.dot.art.view.main.MainView
import com.ixtafen.zaldelia.dot.art.sound.SoundHelper
import com.zaldelia.google.billing.BillingHelper
import com.facebook.appevents.AppEventsLogger
import com.zaldelia.lib.ixtafen.analytics.Analytics
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ixtafen.ui.EWBaseSubFragment
import com.zaldelia.utils.ConnectivityUtils
import com.zaldelia.utils.ViewUtils
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

class SubFragment : EWBaseSubFragment(), MusicSetView {

    /**
     * Set only in onAttach, and only when the context implements MainView. The close click and
     * onSkuPurchased read it, so a host that is not a MainView leaves it uninitialized and those
     * paths throw.
     */
    private lateinit var mMainIView: MainView

    /**
     * The one running pulse animator, or null when stopped; stopAnimation is the only place it is
     * cleared.
     */
    private var animator: ValueAnimator? = null

    /**
     * Set once the views are initialized, so a later onAttach restarts the pulse; nothing ever
     * resets it to false.
     */
    private var pendingRefresh = false

    override fun getLayoutId(): Int = R.layout.activity_sub

    override fun onViewsReady() {
        super.onViewsReady()
        ViewUtils.setPressScale(findView(R.id.iv_close), 0.95f)
        ViewUtils.setPressScale(findView(R.id.tv_month_money), 0.98f)
        // The root is bound as well, but its click branch below does nothing.
        bindClickIds(R.id.rl_root, R.id.iv_close, R.id.ll_free_use, R.id.tv_month_money)

        SettingsHelper.register(this)
    }

    override fun initListeners() {
        super.initListeners()
        mView.findViewById<View>(R.id.rl_root).setBackgroundColor(
                ContextCompat.getColor(mContext, R.color.color_99170E39))

        // With IS_USE_SUB the free title is hidden and the weekly price text grows from 12dp to
        // 16dp.
        val isUseSub = IxtaFenConfig.IS_USE_SUB.value as Boolean
        mView.findViewById<View>(R.id.tv_free_title).visibility = if (isUseSub) View.GONE else View.VISIBLE

        (mView.findViewById<View>(R.id.tv_week_money) as AppCompatTextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (isUseSub) 16F else 12f)

        updateFreeUseVisibility()

        refreshAnimation()
        // Marks the views as ready, so onAttach repeats refreshAnimation if the fragment is
        // attached again.
        pendingRefresh = true
    }

    override fun onStateRefresh(force: Boolean): Boolean {
        // Re-applies the subscribed state to both buttons and to the pulse whenever the base asks
        // for a refresh.
        updateFreeUseVisibility()
        refreshAnimation()
        return false
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.rl_root -> {}
            R.id.iv_close -> {
                // Close only delegates to the host's refreshPurchaseState; nothing here removes
                // the fragment.
                mMainIView.refreshPurchaseState()
            }

            R.id.ll_free_use -> {
                SoundHelper.playClick()
                // The free-use panel buys the weekly sku and the monthly button buys the monthly
                // sku. Both go through the base purchaseSku, which connects billing first when it
                // is not connected.
                purchaseSku("weekly")
            }

            R.id.tv_month_money -> {
                SoundHelper.playClick()
                purchaseSku("monthly")
            }
        }
    }

    override fun getBilling(): BillingHelper = ServiceLocator.billing

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainView) {
            mMainIView = context
        }
        if (pendingRefresh) {
            refreshAnimation()
        }
    }

    override fun onDetach() {
        super.onDetach()
        stopAnimation()
    }

    override fun onPause() {
        super.onPause()
        stopAnimation()
    }

    override fun onResume() {
        super.onResume()
        refreshAnimation()
    }

    private fun updateFreeUseVisibility() {
        val isSubscribed = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
        // When subscribed, both purchase buttons are hidden; otherwise both are shown.
        mView.findViewById<View>(R.id.ll_free_use).visibility = if (isSubscribed) View.GONE else View.VISIBLE
        mView.findViewById<View>(R.id.tv_month_money).visibility = if (!isSubscribed) View.VISIBLE else View.GONE
    }

    // Pulses the free-use panel only while the user is not subscribed
    private fun refreshAnimation() {
        if (!(IxtaFenConfig.IS_SUBSCRIBE.value as Boolean)) {
            startPulseAnimation()
        } else {
            stopAnimation()
        }
    }

    private fun startPulseAnimation() {
        // Stopping first keeps at most one infinite animator alive, since refreshAnimation runs
        // from several lifecycle callbacks.
        stopAnimation()
        // Nine keyframes over 2000 ms give eight linear 250 ms segments. The value rises to 1.15
        // at 250 ms, returns to 1 at 500 ms, reaches 1.09 at 750 ms and returns to 1 at 1000 ms,
        // then holds at 1 for the last second before repeating.
        animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("s", 1f, 1.15f, 1f, 1.09f, 1f, 1f, 1f, 1f, 1f))
        animator!!.repeatCount = ValueAnimator.INFINITE
        animator!!.duration = 2000
        animator!!.interpolator = LinearInterpolator()

        // only animate ll_free_use panel
        val targetView: View = findView(R.id.ll_free_use)
        // PulseUpdateListener receives every animated value together with the panel view.
        animator!!.addUpdateListener(PulseUpdateListener(targetView))

        animator!!.start()
    }

    private fun stopAnimation() {
        // Listeners are removed before cancel, so no further update reaches the panel view after
        // stopping.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    override fun onSkuPurchased(sku: String) {
        // Only the three known skus go on. The empty sku that the base handlePurchases passes for
        // an empty purchase list returns here.
        if (sku != "weekly" && sku != "monthly" && sku != "yearly") {
            return
        }
        // Both flags are set before the network check, so they change for every accepted sku.
        IxtaFenConfig.IS_USE_SUB.value(true)
        IxtaFenConfig.IS_SUBSCRIBE.value(true)
        if (!ConnectivityUtils.isNetworkAvailable(mContext)) {
            when (sku) {
                "weekly" -> {
                    Analytics.logEvent(mContext, "Sub_Freetrial")
                    Analytics.logCode("isudgy")
                    logWeeklyPurchase()
                }

                "monthly" -> {
                    Analytics.logEvent(mContext, "Sub_Month")
                    Analytics.logCode("fs410q")
                    logMonthlyPurchase()
                }

                "yearly" -> {
                    Analytics.logEvent(mContext, "Sub_Year")
                    Analytics.logCode("")
                    logYearlyPurchase()
                }

            }

            // After logging, the host refreshes and SettingsHelper.saveState stores true for the
            // purchased state.
            mMainIView.refreshPurchaseState()
            SettingsHelper.saveState(mContext, true)
        }
    }

    override fun onSkuDetailsLoaded(list: List<SkuDetails>) {
        if (!ConnectivityUtils.isNetworkAvailable(mContext)) {
            for (skuDetails in list) {
                when (skuDetails.sku) {
                    "monthly" -> {
                        // The store's price string fills the placeholder of the monthly label's
                        // format text.
                        mView.findViewById<AppCompatTextView>(R.id.tv_month_money).text = String.format(Locale.getDefault(), mContext.getString(R.string.dot_sub_month_money), skuDetails.price)
                    }

                    "weekly" -> {
                        // With IS_USE_SUB the weekly price uses the week-money text, otherwise the
                        // free-trial text. The yearly sku is matched below but changes no label.
                        val weekMoney = if (IxtaFenConfig.IS_USE_SUB.value as Boolean) String.format(Locale.getDefault(), mContext.getString(R.string.dot_sub_week_money), skuDetails.price) else String.format(Locale.getDefault(), mContext.getString(R.string.dot_sub_free_money), skuDetails.price)
                        mView.findViewById<AppCompatTextView>(R.id.tv_week_money).text = weekMoney
                    }

                    "yearly" -> {

                    }
                }
            }
        }
    }

    // AppEvents
    private fun logWeeklyPurchase() {
        // Each logger logs a named event, then a purchase of a fixed USD amount that does not
        // depend on the price read from SkuDetails; for weekly that is 3.49.
        val logger = AppEventsLogger.newLogger(mContext)
        logger.logEvent("WeekSubscription")
        logger.logPurchase(BigDecimal.valueOf(3.49), Currency.getInstance("USD"))
    }

    private fun logMonthlyPurchase() {
        // The monthly purchase is logged as 7.99 USD.
        val logger = AppEventsLogger.newLogger(mContext)
        logger.logEvent("MonthSubscription")
        logger.logPurchase(BigDecimal.valueOf(7.99), Currency.getInstance("USD"))
    }

    private fun logYearlyPurchase() {
        // The yearly purchase is logged as 39.99 USD; this fragment's buttons never request the
        // yearly sku.
        val logger = AppEventsLogger.newLogger(mContext)
        logger.logEvent("YearSubscription")
        logger.logPurchase(BigDecimal.valueOf(39.99), Currency.getInstance("USD"))
    }

}
