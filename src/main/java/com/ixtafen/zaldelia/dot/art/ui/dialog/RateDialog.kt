/*
 * Shows a rating prompt whose content fades in once it has a measured size and fades out before
 * the dialog closes. show hides the content and starts the fade-in if the content is already laid
 * out. Otherwise the layout listener added in afterInit starts the fade on the first layout that
 * gives the content a size, then removes itself. Each button closes the dialog through the
 * overridden dismiss, so the real dismiss runs only from the fade-out's end callback.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.util.AppUtils
import com.zaldelia.lib.ixtafen.ads2.EventTracker
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.MarketUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks

class RateDialog(context: Context) : BaseDialog(context, R.layout.dialog_rate) {

    /**
     * Resolved on first use rather than at construction; this rl_root view is the one that is
     * faded in and out.
     */
    private val contentViewLazy = lazy { findViewById<View>(R.id.rl_root) }
    private val contentView by contentViewLazy

    override fun initListener() {
        super.initListener()
        AppUtils.adjustContentSize(window!!.decorView, R.id.rl_content, R.id.rl_inside_content)
    }

    override fun afterInit() {
        super.afterInit()
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.tv_fb), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_close), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.tv_rate), 0.95f)
        bindClicks(R.id.tv_fb, R.id.iv_close, R.id.rl_root, R.id.rl_content, R.id.tv_rate)
        // The flag is cleared as soon as the dialog is initialised, before the user picks any
        // button.
        SPConfig.IS_SHOW_RATE.setValue(false)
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
        // rl_root and rl_content are bound above, but this override takes no action for them.
        when (v?.id) {
            R.id.tv_fb -> {
                sendFeedback()
                dismiss()
            }
            R.id.tv_rate -> {
                // Records a tracking event, then opens the store listing for this app's own
                // package name.
                EventTracker.trackAdjustEvent("hi7vbl")
                MarketUtils.openMarket(mContext, mContext.packageName)
                dismiss()
            }
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    private fun sendFeedback() {
        AppUtils.sendFeedbackEmail(mContext)
    }

    private fun animateContent(isShow: Boolean, endListener: () -> Unit) {
        // If a fade is still running, returns without starting another fade or calling
        // endListener.
        if (contentView.animation != null && !contentView.animation.hasEnded()) {
            return
        }
        // A fade-in goes from alpha 0 to 1 and a fade-out from 1 to 0, each over 300 ms.
        val anim = AlphaAnimation(if (isShow) 0f else 1f, if (isShow) 1f else 0f)
        anim.duration = 300
        anim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation) {
                super.onAnimationEnd(animation)
                endListener()
            }
        })
        // Made visible before the animation starts, because show leaves the content INVISIBLE.
        contentView.visibility = View.VISIBLE
        contentView.startAnimation(anim)
    }

    override fun show() {
        super.show()
        // Kept hidden until the fade-in starts, so the content does not appear at full opacity
        // first.
        contentView.visibility = View.INVISIBLE
        if (contentView.width > 0 && contentView.height > 0) {
            animateContent(true) {}
        }
    }

    override fun dismiss() {
        // The real dismiss is deferred until the 300 ms fade-out ends.
        animateContent(false) {
            RateDialog@ super.dismiss()
        }
    }

}
