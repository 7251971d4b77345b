/*
 * Shows a dialog whose button copies a fixed share text to the clipboard and confirms with a
 * toast. The content fades in once it has a size. On the first show that happens through a
 * one-shot layout listener. On a later show, when the views are already measured, show() starts
 * the fade itself. dismiss() fades the content out over 300 ms before the dialog closes. The close
 * and back keys play a sound.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ClipboardUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

/**
 * Dialog that offers copying the share text to the clipboard.
 */
class ShareAppDialog(context: Context) : BaseDialog(context, R.layout.dialog_shared_app) {

    private val contentView by lazy { findViewById<View>(R.id.ll_content) }

    private fun onKeyBack(di: DialogInterface?, key: Int, event: KeyEvent?): Boolean {
        if (key == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            SoundPlayer.playCompleteSound()
        }
        // Returning false leaves the back event to the dialog's default handling.
        return false
    }

    /**
     * @param visible true shows the dialog; false starts dismissal.
     * @param onEnd callback after the alpha animation ends.
     */
    private fun animateVisibility(visible: Boolean, onEnd: () -> Unit) {
        // While a fade is running, a further show request is dropped; a dismiss replaces the
        // running fade so that the dialog still closes.
        if (visible && contentView.animation != null && !contentView.animation.hasEnded()) {
            return
        }
        val fromAlpha = if (visible) 0f else 1f
        val toAlpha = if (visible) 1f else 0f
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
        alphaAnimation.duration = 300
        alphaAnimation.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                onEnd()
            }

        })
        // show() leaves the content INVISIBLE, so it is made visible here. The fade starts from
        // alpha 0 on the way in, so the content does not flash.
        contentView.visibility = View.VISIBLE
        contentView.startAnimation(alphaAnimation)
    }

    override fun initExtra() {
        super.initExtra()
        setOnKeyListener(::onKeyBack)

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
                // Layout passes before the content has been measured are ignored, so the fade-in
                // waits for a real size.
                if (contentView.width <= 0 || contentView.height <= 0) {
                    return
                }
                animateVisibility(true) {}
                // The listener removes itself after the first fade-in, so later layout changes do
                // not replay the animation.
                window?.decorView?.removeOnLayoutChangeListener(this)
            }
        })
        bindClickListeners(
            R.id.iv_close,
            R.id.tv_copy
        )
        // Both buttons shrink to 95% while pressed.
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_close), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.tv_copy), 0.95f)
    }

    override fun initData() {
        super.initData()
        val tv = findViewById<AppCompatTextView>(R.id.tv_copy)
        // The button label is the dot_copy_btn template with the app name filled in.
        tv.text = String.format(Locale.getDefault(),
            mContext.getString(R.string.dot_copy_btn),
            mContext.getString(R.string.app_name))
    }

    override fun dismiss() {
        // The actual super.dismiss() is held back until the fade-out ends.
        animateVisibility(false) {
            super.dismiss()
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.iv_close -> {
                SoundPlayer.playCompleteSound()
                dismiss()
            }
            R.id.tv_copy -> {
                SoundPlayer.playCompleteSound()
                ClipboardUtils.copyToClipboard(mContext, mContext.getString(R.string.dot_copy_content))
                // Copying keeps the dialog open; only the close button dismisses it.
                Toast.makeText(mContext, mContext.getString(R.string.dot_copy_success), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }

    override fun show() {
        super.show()
        contentView.visibility = View.INVISIBLE
        // On the first show the content has no size yet and the layout listener starts the fade.
        // On a later show the listener is gone, and this branch starts it.
        if (contentView.width > 0 && contentView.height > 0) {
            animateVisibility(true) {}
        }
    }

}
