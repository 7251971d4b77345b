/*
 * Shows a dialog whose content view starts hidden and fades in once the layout has a real size,
 * either right away in show or from a one-shot layout listener. A close button and a copy button
 * share one click handler, and both play the click sound first. The copy button puts a fixed
 * string resource on the clipboard and shows a toast. Closing goes through the overridden dismiss,
 * which fades the content out before the dialog is really closed.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ClipboardUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

class SharedAppDialog(context: Context) : BaseDialog(context, R.layout.dialog_shared_app) {

    /** 懒加载内容视图 */
    private val root: View by lazy { findViewById(R.id.ll_content) }

    override fun show() {
        super.show()
        // 初始化状态
        root.visibility = View.INVISIBLE
        // 布局就绪时才淡入
        if (root.width > 0 && root.height > 0) {
            fadeContent(true) {}
        }
    }

    override fun initListener() {
        super.initListener()
        val locale = Locale.getDefault()
        val copyText = mContext.getString(R.string.dot_copy_btn)
        // The button text resource is a format pattern that takes the app name as its argument,
        // for example a pattern with one placeholder filled with the app's name.
        val formatted = String.format(locale, copyText, mContext.getString(R.string.app_name))
        this.findViewById<AppCompatTextView>(R.id.tv_copy).text = formatted
    }

    override fun afterInit() {
        super.afterInit()
        setOnKeyListener(KeyBackListener)
        // 布局稳定后再淡入显示
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (root.width > 0 && root.height > 0) {
                    fadeContent(true) {}
                    // The listener removes itself after the first sized layout, so later layout
                    // passes do not start the fade-in again.
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })

        bindClicks(R.id.iv_close, R.id.tv_copy)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_close), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.tv_copy), 0.95f)
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.iv_close -> {
                SoundManager.startSoundIfEnabled()
                dismiss()
            }

            R.id.tv_copy -> {
                SoundManager.startSoundIfEnabled()

                // The copied text is its own string resource, not the button label formatted in
                // initListener.
                ClipboardUtils.copyText(mContext, mContext.getString(R.string.dot_copy_content))
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.dot_copy_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 淡入/淡出内容视图。动画结束后执行 [onEnd]。
     */
    private fun fadeContent(fadeIn: Boolean, onEnd: () -> Unit) {
        // 淡入时已有动画未结束则忽略
        val animRunning = root.animation?.hasEnded() == false
        // A null animation counts as not running, so the first fade always starts; otherwise a
        // fade-in leaves a running fade alone, while a fade-out replaces it.
        if (animRunning && fadeIn) return

        val from = if (fadeIn) 0f else 1f
        val to = if (fadeIn) 1f else 0f
        val anim = AlphaAnimation(from, to).apply {
            duration = 300L
            setAnimationListener(FadeEndListener(onEnd))
        }
        // show left the view INVISIBLE, and an alpha animation alone would not make it appear, so
        // visibility is restored first.
        root.visibility = View.VISIBLE  // 确保可见用于动画
        root.startAnimation(anim)
    }

    /**
     * 外部调用的 dismiss，会先播放淡出。
     */
    override fun dismiss() {
        // The real dismiss is passed as the end callback, so the window closes only after the 300
        // ms fade-out finishes.
        fadeContent(false) { super.dismiss() }
    }

    /**
     * 动画结束时执行回调。
     */
    private class FadeEndListener(
        private val action: () -> Unit,
    ) : AnimationCallbacks {

        override fun onAnimationEnd(animation: Animation) {
            super.onAnimationEnd(animation)
            action()
        }
    }

    private object KeyBackListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                SoundManager.startSoundIfEnabled()
            }
            // Returning false leaves the back key unconsumed, so the dialog's default back
            // handling still runs after the sound.
            return false
        }
    }
}
