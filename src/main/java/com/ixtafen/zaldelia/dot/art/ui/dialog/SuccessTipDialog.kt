/*
 * Shows a short success tip whose content fades in once it has a size, closes itself three seconds
 * later and fades out before the dialog really closes. The content starts each show hidden. It
 * fades in either straight from show() or from a one-shot layout listener on the window's decor
 * view. Dismissal goes through the same fade, with super.dismiss() run from the fade's end
 * callback.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.animation.AnimationCallbacks

class SuccessTipDialog(context: Context): BaseDialog(context, R.layout.dialog_sub_success_tip) {

    private val mLLContent by lazy { findViewById<View>(R.id.ll_content) }

    override fun show() {
        super.show()
        // Kept hidden until fadeContent sets it VISIBLE, so it never appears at full opacity
        // before the fade-in starts.
        mLLContent.visibility = View.INVISIBLE
        // 已完成布局时直接执行，否则等待主父布局发生layout变化的时候再执行
        if (mLLContent.width > 0 && mLLContent.height > 0) {
            // 显示
            fadeContent(true) {
                // 3秒后自动消失
                scheduleDismiss()
            }
        }
    }

    override fun afterInit() {
        super.afterInit()
        // 返回键不要消费掉
        setOnKeyListener(BackKeyListener)
        // Covers the case where show() runs before the content has been measured, so its width or
        // height is still 0.
        window?.decorView?.addOnLayoutChangeListener(LayoutChangeListener(this))
    }

    /**
     * The task runs 3000 ms later; checking isShowing means a dialog already closed by other means
     * is not dismissed again.
     */
    private fun scheduleDismiss() {
        window?.decorView?.postDelayed({
            // 只有在当前还在显示情况下才会执行dismiss
            if (isShowing) {
                dismiss()
            }
        }, 3000)
    }

    /**
     * fadeIn true animates alpha 0 to 1, false animates 1 to 0, each over 300 ms. A call made
     * while an earlier animation has not ended does nothing, and its action never runs.
     */
    private fun fadeContent(fadeIn: Boolean, action: () -> Unit) {
        // 上一个动画结束后才可以继续执行
        if (mLLContent.animation == null || mLLContent.animation.hasEnded()) {
            if (fadeIn) {
                SoundManager.resumeSoundIfEnabled()
            }
            val alphaAnimation = AlphaAnimation(if (fadeIn) 0.0f else 1.0f,
                if (fadeIn) 1.0f else 0.0f)
            alphaAnimation.duration = 300
            alphaAnimation.setAnimationListener(AnimationEndListener(action))
            mLLContent.visibility = View.VISIBLE
            mLLContent.startAnimation(alphaAnimation)
        }
    }

    /**
     * The real dismiss waits for the 300 ms fade-out; if another fade is still running, this call
     * is dropped and the dialog stays shown.
     */
    override fun dismiss() {
        fadeContent(false) {
            super.dismiss()
        }
    }

    companion object {

        object BackKeyListener : DialogInterface.OnKeyListener {
            /**
             * Returning false leaves the back key to the dialog's normal handling.
             */
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SoundManager.startSoundIfEnabled()
                }
                return false
            }

        }

        class LayoutChangeListener(
            private val dialog: SuccessTipDialog,
        ) : View.OnLayoutChangeListener {
            /**
             * The listener removes itself after the first layout where the content has a positive
             * size, so the fade-in and countdown start at most once from here.
             */
            override fun onLayoutChange(
                view: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // 等待内容开始显示时才开始消失倒计时
                if (dialog.mLLContent.width > 0 && dialog.mLLContent.height > 0) {
                    // 显示
                    dialog.fadeContent(true) {
                        // 3秒后自动消失
                        dialog.scheduleDismiss()
                    }
                    // 只要处理一次
                    dialog.window?.decorView
                        ?.removeOnLayoutChangeListener(this@LayoutChangeListener)
                }
            }
        }

        /**
         * The action runs after the inherited end handler.
         */
        class AnimationEndListener(private val action: () -> Unit) : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation) {
                super.onAnimationEnd(animation)
                // 动画结束
                action()
            }
        }
    }
}
