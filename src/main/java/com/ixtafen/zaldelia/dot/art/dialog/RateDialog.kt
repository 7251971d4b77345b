/*
 * Shows a rating prompt whose root view fades in on show and fades out before the base dialog is
 * really dismissed. show hides the root and fades it in at once if it already has a size;
 * otherwise the layout listener added in initExtra starts the fade after the first layout. dismiss
 * goes through fadeView, so the base dismiss runs only in the animation's end callback.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.AppInfoUtils2
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks

class RateDialog(context: Context) :
    BaseDialog(context, R.layout.dialog_rate) {

    /**
     * Sends the feedback email through DeviceUtils with the dialog's context; the tv_fb button
     * uses it before dismissing.
     */
    private fun rateApp() {
        DeviceUtils.sendFeedbackEmail(mContext)
    }

    private val rootView: View by lazy {findViewById<View>(R.id.rl_root)}

    private fun fadeView(fadeIn: Boolean, onEnd: () -> Unit) {
        // An unfinished animation on rootView blocks any new fade, in or out. The new fade is
        // dropped and onEnd never runs, so a dismiss during the 300 ms fade-in does not close the
        // dialog.
        if (rootView.animation != null && !rootView.animation.hasEnded()) {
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
            // Set visible because show leaves the root INVISIBLE; otherwise the fade-in would
            // animate a hidden view.
            rootView.visibility = View.VISIBLE
            rootView.startAnimation(this)
        }
    }

    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.tv_fb), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.tv_rate), 0.95f)
        bindClickListeners(R.id.tv_fb, R.id.iv_close, R.id.rl_root, R.id.rl_content, R.id.tv_rate)
        // Cleared when initExtra runs, before any button is tapped.
        SPConfig.IS_SHOW_RATE.setValue(false)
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
                // A zero width or height means the root has not been measured yet. Removing the
                // listener after the first fade keeps later layouts from fading again.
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
        fadeView(false){
            super@RateDialog.dismiss()
        }
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_fb -> {
                rateApp()
                dismiss()
            }
            R.id.tv_rate -> {
                AnalyticsTracker.logEvent("hi7vbl")
                AppInfoUtils2.openStorePage(mContext, mContext.packageName)
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // Hidden so it does not appear at full alpha before fading. If it already has a size, as
        // on a later show after the listener is gone, the fade starts here.
        rootView.visibility = View.INVISIBLE
        if (rootView.width > 0 && rootView.height > 0) {
            fadeView(true){}
        }
    }

}
