/*
 * Shows a short success tip whose content fades in over 300 ms, closes itself 3 s after the
 * fade-in ends, and fades out before the window closes. show() hides the content and fades it in
 * at once when the content already has a size. Otherwise a one-shot layout listener from initExtra
 * waits for the first layout that gives it one.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.animation.AnimationCallbacks

class SubSuccessTipDialog(context: Context):BaseDialog(context, R.layout.dialog_sub_success_tip) {

    companion object

    private val contentLayout: View by lazy { findViewById(R.id.ll_content) }

    /**
     * The delayed run goes through dismissIfShowing, so it does nothing if the dialog has already
     * closed.
     */
    private fun scheduleDismiss(){
        window?.decorView?.postDelayed({
            dismissIfShowing()
        }, 3*1000)
    }

    private fun dismissIfShowing() {
        if (isShowing) dismiss()
    }

    /**
     * Returns without starting a fade, or invoking next, while a previous fade is unfinished, so a
     * dismiss during the fade-in is ignored. Fading in also pauses SoundPlayer.
     */
    private fun fadeContent(`in`: Boolean, next: () -> Unit) {
        val hasEnded = contentLayout.animation?.hasEnded() ?: true
        if (!hasEnded) return
        if (`in`) {
            SoundPlayer.pauseSound()
        }
        val alpha = AlphaAnimation(if (`in`) 0F else 1F, if (`in`) 1F else 0F)
        alpha.duration = 300
        alpha.setAnimationListener(NextAnimationListener(next))
        contentLayout.visibility = View.VISIBLE
        contentLayout.startAnimation(alpha)
    }

    private class NextAnimationListener(private val next: () -> Unit) : AnimationCallbacks {
        override fun onAnimationEnd(animation: Animation?) {
            super.onAnimationEnd(animation)
            next.invoke()
        }
    }

    /**
     * Plays a sound when the back key is released, and returns false so the normal back handling
     * still runs.
     */
    private fun handleBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        // 用户按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            SoundPlayer.playCompleteSound()
        }
        return false
    }

    /**
     * super.dismiss() waits for the 300 ms fade-out to end.
     */
    override fun dismiss() {
        fadeContent(false) {
            super.dismiss()
        }
    }

    /**
     * 内容已完成布局时，直接通过fadeContent动画把contentLayout显示出来，
     * 显示一段时间后自动消失
     */
    override fun show() {
        super.show()
        // INVISIBLE keeps the content measured, so its size can be checked here and in the layout
        // listener.
        contentLayout.visibility = View.INVISIBLE
        if (contentLayout.width > 0 && contentLayout.height > 0) {
            fadeContent(true) {
                scheduleDismiss()
            }
        }
    }

    override fun initExtra() {
        super.initExtra()
        setOnKeyListener { dialog, keyCode, event -> handleBackKey(dialog, keyCode, event) }
        // 监听布局完成事件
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
                oldBottom: Int,
            ) {
                // Zero-size layouts are skipped; the first one with a size fades the content in
                // and removes this listener.
                if (contentLayout.width > 0 && contentLayout.height > 0) {
                    fadeContent(true) {
                        scheduleDismiss()
                    }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }
}
