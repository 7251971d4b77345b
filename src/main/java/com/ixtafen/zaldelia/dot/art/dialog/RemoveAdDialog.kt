/*
 * Offers a purchase of the "noads" product and shows its store price on the buy button. show fades
 * the root in and starts querySkuDetails. When BillingManager is not ready, both the price query
 * and the purchase connect first and retry themselves only while the dialog is still showing. A
 * successful "noads" purchase sets the banner-removal flag, logs an event, notifies mListener and
 * dismisses.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.SkuDetails
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.billing.BillingManager
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks

class RemoveAdDialog(context: Context, private val mListener: OnFinishListener) :
    BaseDialog(context, R.layout.dialog_remove_ad) {

    /**
     * mContext is cast to Activity, so this dialog must be built with an Activity context or the
     * cast throws ClassCastException. A result with ok false is ignored.
     */
    private fun purchaseSku(sku: String) {
        if (BillingManager.instance.isReady()) {
            BillingManager.instance.purchase(mContext as Activity, sku) { ok, purchaseList ->
                if (ok) {
                    for (purchase in purchaseList) {
                        // Only the first sku of each purchase is checked, and purchases of any
                        // other sku are ignored.
                        when (purchase.skus[0]) {
                            "noads" -> {
                                IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true)
                                AnalyticsTracker.logEvent("r0ulya")
                                mListener.onFinish()
                                // The result can arrive after the dialog was closed, so dismiss
                                // runs only if it is still showing. The flag and the listener are
                                // updated either way.
                                if (isShowing) {
                                    dismiss()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Connect first, then retry the purchase
            BillingManager.instance.connect { ok, s ->
                if (ok) {
                    // A failed connect, or a dialog closed in the meantime, drops the purchase
                    // without any message.
                    if (isShowing) {
                        purchaseSku(sku)
                    }
                }
            }
        }
    }

    private fun querySkuDetails() {
        if (BillingManager.instance.isReady()) {
            BillingManager.instance.queryInAppSkus { ok, s, list ->
                if (ok) {
                    if (isShowing) {
                        // A null list is treated as empty, which leaves the button text unchanged.
                        updatePrices(list.orEmpty())
                    }
                }
            }
        } else {
            BillingManager.instance.connect { ok, s ->
                if (ok) {
                    if (isShowing) {
                        // The same connect-then-retry pattern as purchaseSku. Because show calls
                        // this, the price is requested on every show.
                        querySkuDetails()
                    }
                }
            }
        }
    }

    private fun updatePrices(skuDetailsList: List<SkuDetails>) {
        for (skuDetails in skuDetailsList) {
            when (skuDetails.sku) {
                "noads" -> {
                    // Only the "noads" entry is used, and its formatted price replaces the tv_bug
                    // text.
                    findViewById<AppCompatTextView>(R.id.tv_bug).text = skuDetails.price
                }
            }
        }
    }

    private val rootView: View by lazy {findViewById<View>(R.id.rl_root)}

    private fun fadeView(fadeIn: Boolean, onEnd: () -> Unit) {
        // Only a fade-in is blocked by a running animation. A fade-out starts even during a
        // fade-in, so dismiss always begins its fade.
        if (fadeIn && rootView.animation != null && !rootView.animation.hasEnded()) {
            return
        }
        AlphaAnimation(if (fadeIn) 0f else 1f, if (fadeIn) 1f else 0f).apply {
            duration = 300
            setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationStart(animation: Animation?) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    super.onAnimationRepeat(animation)
                }
            })
            rootView.visibility = View.VISIBLE
            rootView.startAnimation(this)
        }
    }

    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.tv_bug), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
        // rl_content is clickable, so taps on the panel stop there and do not fall through to
        // rl_root, which dismisses.
        bindClickListeners(R.id.tv_bug, R.id.iv_close, R.id.rl_root, R.id.rl_content)
        // Fade in once the root view has been laid out, then stop listening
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
                // Waits for a measured root, then removes itself so later layouts do not fade
                // again.
                if (rootView.width > 0 && rootView.height > 0) {
                    fadeView(true){}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        DeviceUtils.layoutTwoViews(window!!.decorView, R.id.rl_content, R.id.rl_inside_content)
    }

    override fun dismiss() {
        // This runs on every dismiss path, including the one after a successful purchase, so a
        // tv_bug tap followed by a purchase plays the sound twice.
        SoundPlayer.playCompleteSound()
        // Disconnected before the fade. A later show goes through the connect branch again if
        // BillingManager is not ready.
        BillingManager.instance.disconnect()
        fadeView(false){
            super@RemoveAdDialog.dismiss()
        }
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            R.id.rl_root, R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_bug -> {
                SoundPlayer.playCompleteSound()
                purchaseSku("noads")
            }
        }
    }

    override fun show() {
        super.show()
        rootView.visibility = View.INVISIBLE
        if (rootView.width > 0 && rootView.height > 0) {
            fadeView(true){}
        }
        querySkuDetails()
    }

}
