/*
 * Shows the subscription screen. On load it asks the PurchaseController for SKU details and fills
 * the weekly and monthly price labels. Button clicks start a weekly or monthly purchase, restore
 * purchases, or open the policy pages. Results come back through the PurchaseListener callbacks,
 * which write the IS_USE_SUB and IS_SUBSCRIBE config flags, broadcast subscription changes and
 * close the screen after a purchase. IS_SUBSCRIBE also decides whether the purchase buttons are
 * shown and whether the weekly button pulses; onResume restarts the pulse and onPause stops it.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.billing.BillingManager as AppBilling
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseDefaultActivity
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.SystemUiHelper
import com.safedk.android.utils.Logger

import app.billing.BillingManager
import e.b.a.purchase.PurchaseController
import e.b.a.purchase.PurchaseListener

import java.util.Locale

class SubActivity : BaseDefaultActivity(), PurchaseListener {
    /**
     * Holds the running pulse animator, or null when none runs; only startAnimator and
     * stopAnimator write it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Created on first access, which is the SKU query in loadContent; it receives this activity
     * twice, and results return through the PurchaseListener methods below.
     */
    private val presenter by lazy { PurchaseController(this, this) }

    override fun loadContent(bundle: Bundle?) {
        super.loadContent(bundle)
        // Starts the price lookup, whose answer is handled in onSkuDetails.
        presenter.querySkuDetails()
    }

    override fun setupCloseButton() {
        super.setupCloseButton()

        // Press feedback: the close icon shrinks to 95% on touch, and the two purchase buttons
        // shrink to 98%.
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_close), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.ll_free_use), 0.98f)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.tv_month_money), 0.98f)

        // All six views route to onClick below.
        setClickListeners(
            R.id.iv_close, R.id.ll_free_use, R.id.tv_month_money, R.id.atv_re_sub, R.id.atv_service, R.id.atv_police
        )
    }

    override fun setupViews() {
        super.setupViews()

        findViewById<View>(R.id.rl_root).setBackgroundResource(R.drawable.bg_main_bg)

        // When IS_USE_SUB is true, the free-trial title is hidden and the weekly price text grows
        // from 14sp to 16sp.
        val isUseSub = IxtaFenConfig.IS_USE_SUB.value as Boolean
        findViewById<View>(R.id.tv_free_title).visibility = if (isUseSub) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_week_money).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isUseSub) 16f else 14f)

        // Both calls read IS_SUBSCRIBE, so a subscribed user sees neither purchase button and no
        // pulse.
        updateVisibility()
        refreshAnimation()
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // Only the close button and the two purchase buttons play the click sound; restore and the
        // policy links do not.
        when(view?.id) {
            R.id.iv_close -> {
                SoundPlayer.playCompleteSound()
                finish()
            }
            R.id.ll_free_use -> {
                SoundPlayer.playCompleteSound()
                presenter.buySku("weekly")
            }
            R.id.tv_month_money -> {
                SoundPlayer.playCompleteSound()
                presenter.buySku("monthly")
            }
            R.id.atv_re_sub -> {
                presenter.queryPurchases()
            }
            R.id.atv_service -> {
                PolicyActivity.openTermsOfService(mContext)
            }
            R.id.atv_police -> {
                PolicyActivity.openPrivacyPolicy(mContext)
            }
        }
    }

    override fun getLayoutId(): Int {
        // Sets the status bar style as a side effect each time the layout id is requested.
        SystemUiHelper.setStatusBarStyle(window, 0, false)
        return R.layout.activity_sub
    }

    override fun onBackPressed() {
        SoundPlayer.playCompleteSound()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the controller drop its callbacks to this activity once the activity is destroyed.
        presenter.removeCallbacks()
    }

    override fun onPause() {
        super.onPause()
        // Stopping here and restarting in onResume keeps the infinite animation from running while
        // the screen is in the background.
        stopAnimator()
    }

    override fun onResume() {
        super.onResume()
        refreshAnimation()
    }

    private fun refreshAnimation() {
        // The pulse runs only for users who are not subscribed, which matches updateVisibility
        // hiding the pulsed button for subscribers.
        if (!(IxtaFenConfig.IS_SUBSCRIBE.value as Boolean)) {
            startAnimator()
        } else {
            stopAnimator()
        }
    }

    private fun startAnimator() {
        // Cancels any previous animator first, so the calls from both setupViews and onResume
        // never leave two animators scaling the same view.
        stopAnimator()

        // Nine keyframes over 2000 ms give eight linear steps of 250 ms each. In the first second
        // the button grows to 1.15, returns to 1, grows to 1.09 and returns to 1. It then rests at
        // 1 for the second second.
        val scaleHolder = PropertyValuesHolder.ofFloat("s", 1f, 1.15f, 1f, 1.09f, 1f, 1f, 1f, 1f, 1f)
        val animator = ValueAnimator.ofPropertyValuesHolder(scaleHolder).also { this.animator = it }
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 2000L
        animator.interpolator = LinearInterpolator()

        val free = findViewById<View>(R.id.ll_free_use)
        // The same value drives X and Y, so the button scales uniformly.
        animator.addUpdateListener {
            val s = it.getAnimatedValue("s") as Float
            free.scaleX = s
            free.scaleY = s
        }
        animator.start()
    }

    private fun stopAnimator() {
        animator?.also {
            // Listeners are removed before cancel so no late update rewrites the button's scale.
            // Clearing the field lets startAnimator build a fresh animator.
            it.removeAllUpdateListeners()
            it.cancel()
        }
        animator = null
    }

    private fun updateVisibility() {
        val isSubscribed = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
        // Both purchase buttons follow one rule: they are visible only while the user is not
        // subscribed.
        findViewById<View>(R.id.ll_free_use).visibility = if (isSubscribed) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_month_money).visibility = if (!isSubscribed) View.VISIBLE else View.GONE
    }

    override fun getBillingHelper(): BillingManager = AppBilling.instance

    override fun onSkuDetails(list: List<SkuDetails>) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            return
        }
        //更新价格显示

        list.forEach {
            // Each known SKU fills its own label; the yearly price and any other SKU are ignored.
            when(it.sku) {
                "yearly" -> {
                    // no yearly price is shown
                }
                "monthly" -> {
                    findViewById<AppCompatTextView>(R.id.tv_month_money).text = String.format(Locale.getDefault(), getString(R.string.dot_sub_month_money), it.price)
                }
                "weekly" -> {
                    val txt: String
                    // IS_USE_SUB chooses between the weekly-price template and the free-trial
                    // template for the same weekly price.
                    if (IxtaFenConfig.IS_USE_SUB.value as Boolean) {
                        txt = String.format(Locale.getDefault(), getString(R.string.dot_sub_week_money), it.price)
                    } else {
                        txt = String.format(Locale.getDefault(), getString(R.string.dot_sub_free_money), it.price)
                    }
                    findViewById<AppCompatTextView>(R.id.tv_week_money).text = txt
                }
            }
        }
    }

    override fun onOwnedSkus(sku: List<String>) {
        // Both flags are set to true first, whatever the owned SKU is.
        IxtaFenConfig.IS_USE_SUB.value(true)
        IxtaFenConfig.IS_SUBSCRIBE.value(true)

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            return
        }
        // Only the first owned SKU picks the analytics event; each branch logs one event and one
        // campaign tag.
        when(sku[0]) {
            "yearly" -> {
                AnalyticsTracker.logEvent(mContext, "Sub_Year")
                AnalyticsTracker.logCampaign("")
                onYearlyPurchased()
            }
            "monthly" -> {
                AnalyticsTracker.logEvent(mContext, "Sub_Month")
                AnalyticsTracker.logCampaign("fs410q")
                onMonthlyPurchased()
            }
            "weekly" -> {
                AnalyticsTracker.logEvent(mContext, "Sub_Freetrial")
                AnalyticsTracker.logCampaign("isudgy")
                onWeeklyPurchased()
            }
        }
        // Other screens are told of the subscription, and then this screen closes.
        ActionBroadcaster.sendSubscribeSuccess(mContext, true)
        finish()
    }

    override fun onPurchaseResult(code: Int, list: List<Purchase>) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            return
        }
        // Code -1 shows a network tip. Code 0 marks the user unsubscribed and shows a failure tip.
        // Code 1 rebuilds the state from the returned purchases. Other codes do nothing.
        when(code) {
            -1 -> Toast.makeText(mContext, R.string.tip_subscribe_network, Toast.LENGTH_SHORT).show()
            0 -> {
                IxtaFenConfig.IS_SUBSCRIBE.value(false)
                Toast.makeText(mContext, R.string.tip_subscribe_fail, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // The previous flag is kept to detect whether this result changes the subscription
                // state.
                val isSubscribed = IxtaFenConfig.IS_SUBSCRIBE.value as Boolean
                var subscription = false
                list.forEach {
                    // Only the first SKU of each purchase is checked, and only weekly or monthly
                    // counts, so a yearly purchase does not set the flags here.
                    val sku: String? = it.skus[0]
                    when(sku) {
                        "weekly", "monthly" -> {
                            IxtaFenConfig.IS_USE_SUB.value(true)
                            IxtaFenConfig.IS_SUBSCRIBE.value(true)
                            subscription = true
                        }
                    }
                }
                // With no weekly or monthly purchase in the list, including an empty list, the
                // user is marked unsubscribed.
                if (!subscription) {
                    IxtaFenConfig.IS_SUBSCRIBE.value(false)
                }
                // A broadcast goes out only on a change. For example, if the flag was true and the
                // list holds only a yearly purchase, subscription stays false, IS_SUBSCRIBE
                // becomes false and the broadcast is sent. If the flag was true and a weekly
                // purchase is found, nothing is sent.
                if (isSubscribed != subscription) {
                    ActionBroadcaster.sendSubscribeSuccess(mContext, false)
                }
                // The regain tip shows for every code-1 result, whether or not a subscription was
                // found.
                Toast.makeText(mContext, R.string.dot_subscribe_regain, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onMonthlyPurchased() {
    }

    private fun onYearlyPurchased() {
    }

    private fun onWeeklyPurchased() {
    }

    companion object Launcher {
        fun start(context: Context) {
            // Launches the subscription screen with an explicit intent that carries no extras.
            startActivitySafely(context, Intent(context, SubActivity::class.java))
        }

        // Logs the call, then starts the activity unless the intent is null
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
