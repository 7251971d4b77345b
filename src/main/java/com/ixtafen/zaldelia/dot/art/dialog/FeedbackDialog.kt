/*
 * Shows a feedback dialog that fades its root view in when it opens and fades it out before
 * closing. show() hides the root and starts the fade-in at once if the root already has a size;
 * otherwise a one-shot layout listener added in initExtra starts it after layout. The feedback
 * button sends an email and closes the dialog, and the close icon or root backdrop only closes it.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks

class FeedbackDialog(context: Context) : BaseDialog(context, R.layout.dialog_feedback) {
    private val rootView by lazy {
        findViewById<View>(R.id.rl_root)
    }
    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.tv_fb), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_close), 0.95f)
        // rl_content has no branch in onViewClick, so taps on it do not dismiss the dialog.
        bindClickListeners(R.id.tv_fb, R.id.iv_close, R.id.rl_root, R.id.rl_content)
        // Plays the show animation once the root view has been laid out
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
                if (rootView.width > 0 && rootView.height > 0) {
                    rootView.animateAlpha(true) { }
                    // Removing the listener here means later layout passes do not replay the
                    // fade-in.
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
        // The real dismissal waits for the 300 ms fade-out. If a fade is still running,
        // animateAlpha returns early and this callback never runs, so the call is dropped.
        rootView.animateAlpha(false) {
            super.dismiss()
        }
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            R.id.tv_fb -> {
                sendFeedback()
                dismiss()
            }
            R.id.rl_root,
            R.id.iv_close -> dismiss()
        }
    }

    private fun sendFeedback() {
        DeviceUtils.sendFeedbackEmail(mContext)
    }

    private fun View.animateAlpha(isShow: Boolean, listener: () -> Unit) {
        // An unfinished animation blocks a new one, and the listener is not called.
        if (this.animation != null && !this.animation.hasEnded()) {
            return
        }
        val alphaAnimation = AlphaAnimation(if (isShow) 0f else 1f, if (isShow) 1f else 0f).apply {
            duration = 300L
            setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    listener()
                }
            })
        }
        // This is needed because show() left the view INVISIBLE.
        this.visibility = View.VISIBLE
        this.startAnimation(alphaAnimation)
    }

    override fun show() {
        super.show()
        // INVISIBLE keeps the view's laid-out size, so the width and height check below still
        // works.
        rootView.visibility = View.INVISIBLE
        if (rootView.width > 0 && rootView.height > 0) {
            rootView.animateAlpha(true) { }
        }
    }

}
