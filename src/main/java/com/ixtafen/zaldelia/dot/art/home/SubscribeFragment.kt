/*
 * Drives a subscription screen: it shows weekly and monthly prices fetched through
 * PurchaseController, starts a purchase or a restore when buttons are tapped, and writes the
 * outcome into the IS_SUBSCRIBE and IS_USE_SUB config flags. The fragment is PurchaseController's
 * own callback, so price lists, restore results and owned SKUs come back through onSkuDetails,
 * onPurchaseResult and onOwnedSkus. A pulsing scale animation on the free-trial button runs only
 * while IS_SUBSCRIBE is false. Pause and detach stop it, and resume restarts it. Subscription
 * changes announced through ActionBroadcaster reach onSubscribe, which refreshes the same views.
 */
package com.ixtafen.zaldelia.dot.art.home

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.billing.BillingManager as BillingProvider
import com.ixtafen.zaldelia.dot.art.callback.PuzzleActionListener
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.ui.activity.PolicyActivity
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.SystemUiHelper
import app.billing.BillingManager
import e.b.a.purchase.PurchaseController
import e.b.a.purchase.PurchaseListener
import java.util.Locale

class SubscribeFragment : LayoutFragment(), SubscribeListener, PurchaseListener {

    /**
     * Assigned only when the host context implements PuzzleActionListener. If it does not, the
     * onSwitch calls in onOwnedSkus and the close button throw because this lateinit field was
     * never set.
     */
    private lateinit var mainView: PuzzleActionListener

    /**
     * Holds the running pulse animator so that stopAnimation can cancel it. It is null whenever no
     * pulse is running.
     */
    private var animator: ValueAnimator? = null

    override fun getLayoutId(): Int = R.layout.activity_sub

    /**
     * Set at the end of initData. onAttach checks it so that it only restarts the pulse once the
     * layout views it scales exist.
     */
    private var viewsInitialized = false

    /**
     * Created lazily on first use. The cast requires the fragment to be attached at that moment,
     * or it throws.
     */
    private val purchaseController by lazy {
        PurchaseController(activity as Activity, this)
    }

    /**
     * Both views follow the same flag: the free-trial button and the monthly price are both shown
     * when not subscribed and both hidden when subscribed.
     */
    private fun updateSubscribeViews() {
        val isSubscribe = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
        rootView.findViewById<View>(R.id.ll_free_use).visibility =
            if (isSubscribe) View.GONE else View.VISIBLE
        rootView.findViewById<View>(R.id.tv_month_money).visibility =
            if (!isSubscribe) View.VISIBLE else View.GONE
    }

    private fun startAnimation() {
        // Any previous animator is stopped first, so repeated calls from onResume, onAttach and
        // onSubscribe never stack several pulses on one view.
        stopAnimation()

        // The nine keyframes split each 2000 ms cycle into eight 250 ms steps. Scale rises to 1.15
        // at 250 ms, is back to 1 at 500 ms, reaches 1.09 at 750 ms and returns to 1 at 1000 ms.
        // It then stays at 1 for the remaining second.
        val animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("s", 1f, 1.15f, 1f, 1.09f, 1f, 1f, 1f, 1f, 1f)
        )
        this.animator = animator.apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 2000L
            interpolator = LinearInterpolator()
        }
        val view = findViewById(R.id.ll_free_use)
        animator.addUpdateListener {
            applyPulseScale(view, it)
        }
        animator.start()
    }

    private fun applyPulseScale(view: View, animation: ValueAnimator) {
        // The property name "s" must match the PropertyValuesHolder built in startAnimation, or
        // getAnimatedValue returns null and the cast fails.
        val s = animation.getAnimatedValue("s") as Float
        view.scaleX = s
        view.scaleY = s
    }

    private fun updateAnimation() {
        if (!(IxtaFenConfig.IS_SUBSCRIBE.value as Boolean)) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    private fun stopAnimation() {
        // Listeners are removed before cancel so that no further scale update reaches the view
        // once stopping begins.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    override fun onSkuDetails(detailsList: List<SkuDetails>) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            return
        }
        for (skuDetails in detailsList) {
            // Each SKU id fills its own price label. "yearly" is accepted but changes nothing on
            // screen.
            when (skuDetails.sku) {
                "weekly" -> {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_week_money).text =
                        if (IxtaFenConfig.IS_USE_SUB.value as Boolean) {
                            String.format(
                                Locale.getDefault(),
                                mContext.getString(R.string.dot_sub_week_money),
                                skuDetails.price
                            )
                        } else {
                            String.format(
                                Locale.getDefault(),
                                mContext.getString(R.string.dot_sub_free_money),
                                skuDetails.price
                            )
                        }
                }

                "monthly" -> {
                    rootView.findViewById<AppCompatTextView>(R.id.tv_month_money).text =
                        String.format(
                            Locale.getDefault(),
                            mContext.getString(R.string.dot_sub_month_money),
                            skuDetails.price
                        )
                }

                "yearly" -> {
                }
            }
        }
    }

    override fun onSubscribe(vipChanged: Boolean): Boolean {
        updateSubscribeViews()
        updateAnimation()
        // Refreshes the button visibility and the pulse from the current IS_SUBSCRIBE value, then
        // returns false whatever vipChanged is.
        return false
    }

    /**
     * BillingProvider is the import alias of the app's own BillingManager. Its shared instance is
     * returned as the library BillingManager type.
     */
    override fun getBillingHelper(): BillingManager =
        BillingProvider.instance

    override fun onDetach() {
        super.onDetach()
        stopAnimation()
    }

    // Result codes: -1 network error, 0 failed, 1 purchases restored
    override fun onPurchaseResult(code: Int, purchaseList: List<Purchase>) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            return
        }
        when (code) {
            -1 -> {
                Toast.makeText(mContext, R.string.tip_subscribe_network, Toast.LENGTH_SHORT).show()
            }

            0 -> {
                IxtaFenConfig.IS_SUBSCRIBE.value(false)
                Toast.makeText(mContext, R.string.tip_subscribe_fail, Toast.LENGTH_SHORT).show()
            }

            1 -> {
                // Remembers the flag from before the restore so that a change can be detected
                // afterwards.
                val wasSubscribed = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
                var isSubscribed = false
                for (purchase in purchaseList) {
                    // Only the first SKU of each purchase is examined, and only "weekly" or
                    // "monthly" counts as an active subscription.
                    val sku: String? = purchase.skus[0]
                    if (sku != null) {
                        when (sku) {
                            "weekly", "monthly" -> {
                                IxtaFenConfig.IS_USE_SUB.value(true)
                                IxtaFenConfig.IS_SUBSCRIBE.value(true)
                                isSubscribed = true
                            }
                        }
                    }
                }
                // If no matching purchase was found, the restore clears the flag even if it was
                // true before.
                if (!isSubscribed) {
                    IxtaFenConfig.IS_SUBSCRIBE.value(false)
                }
                // The broadcast goes out only on a real change. For example, wasSubscribed true
                // with no weekly or monthly purchase gives isSubscribed false, so listeners are
                // told. If both values are false, nothing is sent.
                if (wasSubscribed != isSubscribed) {
                    ActionBroadcaster.sendSubscribeSuccess(mContext, false)
                }
                Toast.makeText(mContext, R.string.dot_subscribe_regain, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onOwnedSkus(skuList: List<String>) {
        // Both flags are set before anything else runs, so ownership is recorded even when the
        // method returns early.
        IxtaFenConfig.IS_USE_SUB.value(true)
        IxtaFenConfig.IS_SUBSCRIBE.value(true)
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            return
        }
        // Reads only the first entry, so an empty list throws here. The matched SKU picks which
        // analytics events are logged.
        when (skuList[0]) {
            "weekly" -> {
                AnalyticsTracker.logEvent(mContext, "Sub_Freetrial")
                AnalyticsTracker.logEventId("isudgy")
                trackWeeklySub()
            }

            "monthly" -> {
                AnalyticsTracker.logEvent(mContext, "Sub_Month")
                AnalyticsTracker.logEventId("fs410q")
                trackMonthlySub()
            }

            "yearly" -> {
                AnalyticsTracker.logEvent(mContext, "Sub_Year")
                AnalyticsTracker.logEventId("")
                trackYearlySub()
            }
        }
        // After logging, the screen is switched away and success is broadcast with true. A restore
        // in onPurchaseResult broadcasts false instead.
        mainView.onSwitch()
        ActionBroadcaster.sendSubscribeSuccess(mContext, true)
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            R.id.rl_root -> {

            }

            R.id.iv_close -> {
                mainView.onSwitch()
            }

            R.id.ll_free_use -> {
                SoundPlayer.playCompleteSound()
                // Tapping the free-trial button buys the "weekly" SKU and the monthly label buys
                // "monthly". Results come back through onOwnedSkus or onPurchaseResult.
                purchaseController.buySku("weekly")
            }

            R.id.tv_month_money -> {
                SoundPlayer.playCompleteSound()
                purchaseController.buySku("monthly")
            }

            R.id.atv_re_sub -> {
                // Starts a restore, whose outcome arrives in onPurchaseResult.
                purchaseController.queryPurchases()
            }

            R.id.atv_service -> {
                PolicyActivity.openTermsOfService(mContext)
            }

            R.id.atv_police -> {
                PolicyActivity.openPrivacyPolicy(mContext)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PuzzleActionListener) {
            mainView = context
        }
        // On re-attach after the views were built, the pulse is brought back into line with the
        // current subscription flag.
        if (viewsInitialized) updateAnimation()
    }

    override fun onPause() {
        super.onPause()
        stopAnimation()
    }

    override fun onResume() {
        super.onResume()
        updateAnimation()
    }

    override fun initListeners() {
        super.initListeners()
        // Requests the price list, which is delivered to onSkuDetails.
        purchaseController.querySkuDetails()
    }

    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.tv_month_money), 0.98f)
        onBindClick(
            R.id.rl_root, R.id.iv_close,
            R.id.ll_free_use,
            R.id.tv_month_money,
            R.id.atv_re_sub, R.id.atv_service,
            R.id.atv_police
        )

        // Registers this fragment so that subscription changes broadcast elsewhere reach
        // onSubscribe.
        ActionBroadcaster.addListener(this)
    }

    override fun initData() {
        super.initData()
        SystemUiHelper.applyStatusBarMargin(findViewById(R.id.iv_close))

        rootView.findViewById<View>(R.id.rl_root)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99170E39))

        // A subscription used before hides the free-trial title and enlarges the weekly price text
        // from 12sp to 16sp.
        val isUseSub = IxtaFenConfig.IS_USE_SUB.value as Boolean
        rootView.findViewById<View>(R.id.tv_free_title).visibility =
            if (isUseSub) View.GONE else View.VISIBLE
        rootView.findViewById<AppCompatTextView>(R.id.tv_week_money)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isUseSub) 16f else 12f)
        updateSubscribeViews()
        updateAnimation()

        // Marked only after every view above has been configured, so onAttach does not act on a
        // half-built layout.
        viewsInitialized = true
    }

    private fun trackWeeklySub() {}

    private fun trackMonthlySub() {}

    private fun trackYearlySub() {}
}
