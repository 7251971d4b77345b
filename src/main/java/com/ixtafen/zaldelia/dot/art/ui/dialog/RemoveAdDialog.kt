/*
 * Offers a one-time purchase that removes banner ads, shows its store price, and fades its content
 * in and out. show hides the content, starts the fade-in if the content is already sized, and asks
 * the billing manager for product details. Billing calls that find the client not ready connect
 * first and then repeat themselves. A successful "noads" purchase sets the remove-banner flag,
 * records an event, calls listener.onRetry and closes the dialog. dismiss disconnects billing and
 * runs the real dismiss only after the 300 ms fade-out.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.SkuDetails
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.billing.BillingManager
import com.ixtafen.zaldelia.dot.art.util.AppUtils
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ixtafen.ads2.EventTracker
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks

/**
 * listener is notified through onRetry when the ad-removal purchase comes back successful.
 */
class RemoveAdDialog(context: Context, private val listener: OnRetryListener) :
    BaseDialog(context, R.layout.dialog_remove_ad) {

    private val contentViewLazy = lazy { findViewById<View>(R.id.rl_root) }
    private val contentView by contentViewLazy

    override fun initListener() {
        super.initListener()
        AppUtils.adjustContentSize(window!!.decorView, R.id.rl_content, R.id.rl_inside_content)
    }

    private fun loadSkuDetails() {
        // The query and the retry after connecting are both skipped once the dialog has stopped
        // showing; a failed connect ends the chain without another attempt.
        if (BillingManager.getBillingLazy().isReady) {
            BillingManager.getBillingLazy().queryInAppSkuDetails { isOk, details ->
                if (isOk && isShowing) {
                    updatePrice(details)
                }
            }
        } else {
            // Not connected yet: connect first, then query again
            BillingManager.getBillingLazy().connect { isOk ->
                if (isOk && isShowing) {
                    loadSkuDetails()
                }
            }
        }
    }

    /**
     * Only the "noads" entry is used: its price string replaces the buy button's text, and other
     * SKUs are ignored. An empty list leaves the text as laid out.
     */
    private fun updatePrice(details: List<SkuDetails>) {
        for (item in details) {
            when (item.sku) {
                "noads" -> {
                    findViewById<AppCompatTextView>(R.id.tv_bug).text = item.price
                }
            }
        }
    }

    override fun afterInit() {
        super.afterInit()
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.tv_bug), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_close), 0.95f)
        bindClicks(R.id.tv_bug, R.id.iv_close, R.id.rl_root, R.id.rl_content)
        // Fade the content in once it has a size, then stop listening
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (contentView.width > 0 && contentView.height > 0) {
                    animateContent(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            // Plays the click sound before starting the purchase flow.
            R.id.tv_bug -> {
                SoundManager.startSoundIfEnabled()
                purchaseSku("noads")
            }
            // Tapping the backdrop rl_root or the close icon closes the dialog; rl_content is
            // bound but takes no action here.
            R.id.rl_root, R.id.iv_close -> {
                dismiss()
            }
        }
    }

    private fun purchaseSku(sku: String) {
        if (BillingManager.getBillingLazy().isReady) {
            // mContext must be an Activity, because the purchase flow is launched from it; any
            // other Context type makes this cast throw.
            BillingManager.getBillingLazy().purchase(mContext as Activity, sku) { isOk, purchases ->
                if (isOk) {
                    // Every returned purchase is checked, so duplicate "noads" entries would
                    // repeat the flag, event and listener steps.
                    for (purchase in purchases) {
                        when (purchase.sku) {
                            "noads" -> {
                                // The flag is stored before the listener is notified.
                                IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true)

                                EventTracker.trackAdjustEvent("r0ulya")

                                listener.onRetry()

                                // Guarded because the purchase result can arrive after the dialog
                                // has already closed.
                                if (isShowing) {
                                    dismiss()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Not connected yet: connect first, then retry the purchase
            BillingManager.getBillingLazy().connect { isOk ->
                if (isOk && isShowing) {
                    purchaseSku(sku)
                }
            }
        }
    }

    override fun dismiss() {
        SoundManager.startSoundIfEnabled()
        // Billing is disconnected at the start of closing, before the fade-out, so later billing
        // calls go through the not-ready branches and reconnect.
        BillingManager.getBillingLazy().disconnect()
        animateContent(false) {
            RemoveAdDialog@ super.dismiss()
        }
    }

    private fun animateContent(isShow: Boolean, endListener: () -> Unit) {
        // Only a fade-in is blocked by a running animation; a fade-out always starts and replaces
        // any fade-in still running, so dismiss is not held up by it.
        if (isShow && contentView.animation != null && !contentView.animation.hasEnded()) {
            return
        }
        val anim = AlphaAnimation(if (isShow) 0f else 1f, if (isShow) 1f else 0f)
        anim.duration = 300
        anim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation) {
                super.onAnimationEnd(animation)
                endListener()
            }
        })
        contentView.visibility = View.VISIBLE
        contentView.startAnimation(anim)
    }

    override fun show() {
        super.show()
        contentView.visibility = View.INVISIBLE
        if (contentView.width > 0 && contentView.height > 0) {
            animateContent(true) {}
        }
        // Price loading starts on every show, after the fade-in has been set up.
        loadSkuDetails()
    }

}
