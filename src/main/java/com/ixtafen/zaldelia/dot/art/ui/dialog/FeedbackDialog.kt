/*
 * Shows a feedback prompt whose root view fades in once it has a size, and fades out before the
 * dialog closes. show() fades the root in at once if it is already measured; otherwise a one-shot
 * layout listener starts the fade.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.util.AppUtils
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks

class FeedbackDialog(context: Context) : BaseDialog(context, R.layout.dialog_feedback) {

    /**
     * Looked up on first use, after the dialog's layout exists.
     */
    private val mLLContent by lazy { findViewById<View>(R.id.rl_root) }

    override fun initListener() {
        super.initListener()
        AppUtils.adjustContentSize(window!!.decorView, R.id.rl_content, R.id.rl_inside_content)
    }

    override fun afterInit() {
        super.afterInit()
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.tv_fb), 0.95F)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_close), 0.95F)
        bindClicks(R.id.tv_fb, R.id.iv_close, R.id.rl_root, R.id.rl_content)

        val decorView = window?.decorView
        decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Before the first measure, the width and height are 0, so the fade waits for a
                // later layout pass.
                if (mLLContent.width <= 0 || mLLContent.height <= 0) return
                animate(true) {}
                // Removed after the first run so that later layout changes do not fade the root in
                // again.
                window?.decorView?.removeOnLayoutChangeListener(this)
            }
        })
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.tv_fb -> {
                sendFeedback()
                dismiss()
            }
            // rl_content is bound too but has no branch here, so a tap inside the card does not
            // dismiss.
            R.id.rl_root, R.id.iv_close -> {
                dismiss()
            }
        }
    }

    private fun sendFeedback() {
        AppUtils.sendFeedbackEmail(mContext)
    }

    private fun animate(show: Boolean, onEnd: () -> Unit) {
        // Skips while an earlier fade is still running, so a call made mid-fade starts nothing and
        // its onEnd is never called.
        if (mLLContent.animation == null || mLLContent.animation.hasEnded()) {
            // Show fades alpha from 0 to 1, and hide fades it from 1 to 0, both over 300 ms.
            val animation = AlphaAnimation(if (show) 0F else 1F, if (show) 1F else 0F)
            animation.duration = 300
            animation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onEnd.invoke()
                }
            })
            mLLContent.visibility = View.VISIBLE
            mLLContent.startAnimation(animation)
        }
    }

    override fun show() {
        super.show()
        // Kept invisible until the fade-in starts, so the content does not flash at full opacity
        // first.
        mLLContent.visibility = View.INVISIBLE
        if (mLLContent.width > 0 && mLLContent.height > 0) {
            animate(true) {}
        }
    }

    override fun dismiss() {
        animate(false) {
            // The real dismiss runs only from the fade-out's end callback, so the window stays for
            // the 300 ms fade.
            super.dismiss()
        }
    }

}
