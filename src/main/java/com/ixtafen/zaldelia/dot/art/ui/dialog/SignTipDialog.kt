/*
 * Shows a sign-in reward dialog that fades its content in, closes itself after a delay, and fades
 * out before closing. Callers use showSignTip or showPropReward. Each calls show() and then fills
 * the day line, the highlighted prop text and the Lottie view. show() hides the content and starts
 * the fade-in only once the content has a size; before the first layout, a one-shot layout
 * listener added in afterInit starts it instead. When the fade-in ends, a runnable posted on tvDay
 * closes the dialog 3 seconds later. dismiss() runs the fade-out first and only then closes,
 * resets the Lottie view and notifies dismissCallback.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.LottieCacheUtils
import com.zaldelia.utils.SafeObserver
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

class SignTipDialog(context: Context) : BaseDialog(context, R.layout.dialog_sign_tip) {

    private val tvDay by lazy { findViewById<AppCompatTextView>(R.id.tv_day)!! }
    private val la by lazy { findViewById<LottieAnimationView>(R.id.la)!! }
    private val tvProp by lazy { findViewById<AppCompatTextView>(R.id.tv_prop)!! }
    private val llContent by lazy { findViewById<View>(R.id.ll_content)!! }
    private var dismissCallback: OnSignTipDismissListener? = null
    /**
     * It checks isShowing, so a delayed run after the dialog has already closed does nothing.
     */
    private val autoDismissRunnable = Runnable {
        if (isShowing) {
            dismiss()
        }
    }

    companion object

    override fun show() {
        super.show()
        // Clears any auto-dismiss still pending from an earlier showing, so the 3-second timer
        // counts only from this fade-in.
        tvDay.removeCallbacks(autoDismissRunnable)
        this.llContent.visibility = View.INVISIBLE
        // A zero size means the content has not been laid out yet; LayoutChangeListener then
        // starts the fade-in instead.
        if (this.llContent.width > 0 && this.llContent.height > 0) {
            animateContent(true) { postAutoDismiss() }
        }
    }

    /**
     * The Lottie composition is loaded asynchronously, so it may appear after the fade-in has
     * already begun.
     */
    fun showSignTip(day: Int, jsonPath: String, jsonImageDir: String, propCount: Int) {
        show()
        showContinuousDay(day)
        showPropCount(propCount)
        loadAnimation(jsonPath, jsonImageDir)
    }

    override fun afterInit() {
        super.afterInit()
        setOnKeyListener(BackKeyListener)
        // Registered once here; the listener removes itself the first time it starts the fade-in.
        window?.decorView?.addOnLayoutChangeListener(LayoutChangeListener())
    }

    private fun postAutoDismiss() {
        tvDay.postDelayed(autoDismissRunnable, 3000L)
    }

    /**
     * Maps the position of placeholder %(index+1)$s in the unformatted template to its position in
     * the formatted text, or returns -1 when the template lacks it.
     */
    private fun placeholderStart(template: String, index: Int, args: List<String>): Int {
        val start = template.indexOf("%${index + 1}\$s")
        if (start == -1) return -1
        var shift = 0
        args.forEachIndexed { i, arg ->
            val other = template.indexOf("%${i + 1}\$s")
            // Each earlier %n$s takes 4 characters in the template, and replacing it with arg
            // moves later text by arg.length - 4. With arg ×5、 (3 characters), a %2$s at template
            // index 6 starts at index 5 in the result.
            if (other in 0 until start) shift += arg.length - 4
        }
        return start + shift
    }

    fun showPropReward(day: Int, resId: Int, propCount1: Int, propCount2: Int, propCount3: Int) {
        show()
        showContinuousDay(day)
        showPropCounts(propCount1, propCount2, propCount3)
        la.setImageResource(resId)
    }

    /**
     * Returns without ever calling onEnd while an earlier fade is still running, so a dismiss()
     * during the fade-in leaves the dialog open.
     */
    private fun animateContent(enter: Boolean, onEnd: () -> Unit) {
        val currentAnim = llContent.animation
        if (currentAnim != null && !currentAnim.hasEnded()) {
            return
        }
        if (enter) {
            SoundManager.resumeSoundIfEnabled()
        }
        val fromAlpha = if (enter) 0f else 1f
        val toAlpha = if (enter) 1f else 0f
        AlphaAnimation(fromAlpha, toAlpha).apply {
            this.duration = 3_00
            setAnimationListener(FadeAnimationListener(onEnd))
            // show() left the content INVISIBLE, so it is made visible just before the fade starts
            // to draw it.
            llContent.visibility = View.VISIBLE
            llContent.startAnimation(this)
        }
    }

    private fun showPropCount(propCount: Int) {

        // For propCount 3 the argument is ×3, two characters, and the span covers them from where
        // %1$s sits in the template.
        val formatArgs = "×$propCount"
        val value = String.format(Locale.getDefault(), mContext.getString(R.string.dot_give_prop), formatArgs)
        val spannableString = SpannableString(value)

        // The placeholder position is looked up in the unformatted template
        val diff = mContext.getString(R.string.dot_give_prop).indexOf("%1\$s")
        // A template without %1$s is shown without any highlight.
        if (diff != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                diff,
                diff + formatArgs.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvProp.text = spannableString
    }

    private fun showPropCounts(propCount1: Int, propCount2: Int, propCount3: Int) {

        // The trailing 、 separator belongs to each argument, so it falls inside that argument's
        // colored span.
        val formatArgs1 = "×$propCount1、"
        val formatArgs2 = "×$propCount2、"
        val formatArgs3 = "×$propCount3"
        val value = String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_give_prop_all),
            formatArgs1,
            formatArgs2,
            formatArgs3
        )
        val spannableString = SpannableString(value)
        val template = mContext.getString(R.string.dot_give_prop_all)

        val args = listOf(formatArgs1, formatArgs2, formatArgs3)
        // The spans are placed with the shift arithmetic of placeholderStart, which assumes each
        // placeholder is written exactly as %n$s.
        val diff1 = placeholderStart(template, 0, args)
        if (diff1 != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                diff1,
                diff1 + formatArgs1.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Each earlier 4-char placeholder is replaced by its argument, shifting later positions
        val diff2 = placeholderStart(template, 1, args)
        if (diff2 != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                diff2,
                diff2 + formatArgs2.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val diff3 = placeholderStart(template, 2, args)
        if (diff3 != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                diff3,
                diff3 + formatArgs3.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvProp.text = spannableString
    }

    private fun showContinuousDay(day: Int) {
        // Day 0 hides the line instead of showing a zero count.
        if (day == 0) {
            tvDay.visibility = View.GONE
            return
        }
        tvDay.visibility = View.VISIBLE
        val strDay = day.toString()
        val value =
            String.format(Locale.getDefault(), mContext.getString(R.string.dot_continuous_sign_day), strDay)
        val spannableString = SpannableString(value)
        // For day 12, strDay has 2 characters, and the span colors exactly those at the %1$s
        // position.
        val diff= mContext.getString(R.string.dot_continuous_sign_day).indexOf("%1\$s")
        if (diff != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                diff,
                diff + strDay.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvDay.text = spannableString
    }

    private fun loadAnimation(jsonPath: String, jsonImageDir: String) {
        LottieCacheUtils.preloadAnimations(mContext, LottieAnimationView.CacheStrategy.Strong, object : SafeObserver<Map<String, LottieComposition>>() {
            override fun onValue(data: Map<String, LottieComposition>) {
                // The result can arrive after the host activity is gone; the views are not touched
                // then.
                if (ActivityUtils.isDestroyed(mContext)) {
                    return
                }
                if (data.isNotEmpty()) {
                    la.setImageAssetsFolder(jsonImageDir)
                    la.repeatCount = ValueAnimator.INFINITE
                    // Expects jsonPath to be a key of the preloaded map; getValue throws if it is
                    // absent.
                    la.setComposition(data.getValue(jsonPath))
                    la.if_()
                }
            }

            override fun onFailure(e: Throwable) {
                LogUtils.log("onParserFail", e.message)
            }
        }, jsonPath)
    }

    /**
     * The real close happens in the fade-out callback, so the dialog stays on screen for the 300
     * ms fade. The Lottie view is reset and the listener notified only after super.dismiss().
     */
    override fun dismiss() {
        animateContent(false) {
            super.dismiss()
            la.int_()
            la.clearAnimation()
            la.setImageResource(0)
            dismissCallback?.onDismiss()
        }
    }

    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(di: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                SoundManager.startSoundIfEnabled()
            }
            // Returning false leaves the key unconsumed, so the dialog's usual back handling still
            // runs after the sound.
            return false
        }
    }

    /**
     * Passes only the end event of the animation on to the given lambda.
     */
    private class FadeAnimationListener(private val onEnd: () -> Unit) : AnimationCallbacks {
        override fun onAnimationEnd(animation: Animation) {
            super.onAnimationEnd(animation)
            onEnd()
        }
    }

    private inner class LayoutChangeListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            if (llContent.width > 0 && llContent.height > 0) {
                animateContent(true) { postAutoDismiss() }
                // Removed after the first layout with a positive size, so later layout passes do
                // not restart the fade.
                window?.decorView?.removeOnLayoutChangeListener(this)
            }
        }
    }
}
