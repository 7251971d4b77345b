/*
 * Shows a check-in reward tip: a dialog giving the consecutive day count and the items granted,
 * with each number tinted, next to either a still image or a looping Lottie animation. Both public
 * entry points call show() first, which hides the content and fades it in once the content has a
 * size, either at once or from a one-shot layout listener set up in initExtra. When the 300 ms
 * fade-in ends, a runnable posted on dayText dismisses the dialog after 3 s. dismiss() fades the
 * content out, and only then closes the window, stops the animation and notifies dismissListener.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.DebugLog
import com.zaldelia.utils.LottieCompositionCache
import com.zaldelia.utils.SimpleObserver
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

// 签到奖励提示
class SignTipDialog(context: Context) : BaseDialog(context, R.layout.dialog_sign_tip) {

    private val dayText: AppCompatTextView by lazy { findViewById(R.id.tv_day) }
    private val lottieView: LottieAnimationView by lazy { findViewById(R.id.la) }
    private val propText: AppCompatTextView by lazy { findViewById(R.id.tv_prop) }
    private val contentLayout: View by lazy { findViewById(R.id.ll_content) }

    companion object

    /**
     * Notified at the end of the fade-out in dismiss(); while null, nobody is told.
     */
    private var dismissListener: DismissWatcher? = null

    /**
     * Posted by scheduleAutoDismiss and removed in dismiss(); routing through dismissIfShowing
     * makes a late run do nothing once the dialog is closed.
     */
    private val autoDismissRunnable = Runnable { dismissIfShowing() }

    /**
     * Day 0 hides the line. Otherwise the span starts at the index of "%1$s" in the raw template
     * and covers the digits, so day 12 tints 2 characters; a template without "%1$s" gets no
     * colour.
     */
    private fun showSignDays(day: Int) {
        if (day == 0) {
            dayText.visibility = View.GONE
        } else {
            dayText.visibility = View.VISIBLE
            val dayStr = day.toString()
            val text: String = String.format(
                Locale.getDefault(),
                mContext.getString(R.string.dot_continuous_sign_day),
                dayStr
            )
            val spannableString = SpannableString(text)
            val propIndex: Int =
                mContext.getString(R.string.dot_continuous_sign_day).indexOf("%1\$s")
            if (propIndex != -1) {
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                    propIndex,
                    propIndex + dayStr.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            dayText.text = spannableString
        }
    }

    /**
     * Same tinting as showSignDays, over the "×" count: propCount 3 tints the 2 characters of
     * "×3".
     */
    private fun showPropCount(propCount: Int) {
        val dayStr = "×$propCount"
        val text: String = String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_give_prop),
            dayStr
        )
        val spannableString = SpannableString(text)
        val propIndex: Int = mContext.getString(R.string.dot_give_prop).indexOf("%1\$s")
        if (propIndex != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                propIndex,
                propIndex + dayStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        propText.text = spannableString
    }

    /**
     * 设置身形渐变动画
     *
     * @param in :true显示，false消失
     */
    private fun fadeContent(`in`: Boolean, next: () -> Unit) {
        // A view with no animation counts as finished. While an earlier fade is running, the call
        // returns without invoking next, so a dismiss arriving during the fade-in is dropped.
        val hasEnded = contentLayout.animation?.hasEnded() ?: true
        if (!hasEnded) {
            return
        }
        if (`in`) {
            SoundPlayer.pauseSound()
        }
        val alpha = AlphaAnimation(if (`in`) 0F else 1F, if (`in`) 1F else 0F)
        alpha.duration = 300
        alpha.setAnimationListener(NextAnimationListener(next))
        contentLayout.visibility = View.VISIBLE
        contentLayout.startAnimation(alpha)
    }

    /**
     * Runs next when the fade ends, which is how the auto-dismiss timer follows the fade-in and
     * the real close follows the fade-out.
     */
    private class NextAnimationListener(private val next: () -> Unit) : AnimationCallbacks {
        override fun onAnimationEnd(animation: Animation?) {
            super.onAnimationEnd(animation)
            next.invoke()
        }
    }

    /**
     * @param day  签到天数
     * @param resId  显示奖励的图片
     * @param p1  给的道具的数量
     * @param p2  给的道具的数量
     * @param p3  给的道具的数量
     */
    fun showSignTip(
        day: Int,
        @DrawableRes resId: Int,
        p1: Int,
        p2: Int,
        p3: Int
    ) {
        // resId is drawn as a static image in lottieView; no animation is loaded on this path.
        show()
        showSignDays(day)
        showGiveAllProps(p1, p2, p3)
        lottieView.setImageResource(resId)
    }

    /**
     * 显示动画
     * @param day  签到天数
     * @param jsonPath  json文件地址
     * @param jsonImageDir 图片根目录
     * @param p1  给的道具数量
     */
    fun showLottieTip(
        day: Int,
        jsonPath: String,
        jsonImageDir: String,
        p1: Int
    ) {
        show()
        showSignDays(day)
        showPropCount(p1)
        loadLottieAnimation(jsonPath, jsonImageDir)
    }

    override fun dismiss() {
        // The window closes only after the fade-out. Then the pending auto-dismiss is cancelled,
        // the looping animation is stopped, and resource 0 clears the image so the next show
        // starts blank.
        fadeContent(false) {
            dayText.removeCallbacks(autoDismissRunnable)
            super.dismiss()
            lottieView.cancelAnimation()
            lottieView.clearAnimation()
            lottieView.setImageResource(0)
            dismissListener?.onDismiss()
        }
    }

    /**
     * Each "%n$s" placeholder is 4 characters, so an argument's place in the formatted text is its
     * template index, minus 4 per earlier placeholder, plus the lengths of earlier arguments. With
     * placeholders at 4, 8 and 12 and p1 = 2, p2 = 5 (3 characters each), spans start at 4, 8 - 4
     * + 3 = 7 and 12 - 8 + 6 = 10. This holds only while the placeholders appear in the order 1,
     * 2, 3.
     */
    private fun showGiveAllProps(p1: Int, p2: Int, p3: Int) {
        // The first two counts carry a trailing "、" separator, which is tinted with the number.
        val dayStr = "×$p1、"
        val btStr = "×$p2、"
        val kettleStr = "×$p3"
        val text: String = String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_give_prop_all),
            dayStr,
            btStr,
            kettleStr
        )
        val spannableString = SpannableString(text)
        val propIndex: Int = mContext.getString(R.string.dot_give_prop_all).indexOf("%1\$s")
        if (propIndex != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                propIndex,
                propIndex + dayStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val token2: Int = mContext.getString(R.string.dot_give_prop_all).indexOf("%2\$s")
        val propIndex2: Int = token2 - 4 + dayStr.length
        if (token2 != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                propIndex2,
                propIndex2 + btStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val token3: Int = mContext.getString(R.string.dot_give_prop_all).indexOf("%3\$s")
        val propIndex3: Int = token3 - 4 - 4 + dayStr.length + btStr.length
        if (token3 != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600)),
                propIndex3,
                propIndex3 + kettleStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        propText.text = spannableString
    }

    /**
     * 3秒自动消失
     */
    private fun scheduleAutoDismiss() {
        // Removing first leaves at most one pending auto-dismiss, so another fade-in restarts the
        // 3 s countdown.
        dayText.removeCallbacks(autoDismissRunnable)
        dayText.postDelayed(autoDismissRunnable, 3000)
    }

    /**
     * 内容已完成布局时，直接通过fadeContent动画把contentLayout显示出来，
     * 显示一段时间后自动消失
     */
    override fun show() {
        super.show()
        // INVISIBLE rather than GONE keeps the content measured. If it already has a size, it
        // fades in now; otherwise the layout listener from initExtra does it.
        contentLayout.visibility = View.INVISIBLE
        if (contentLayout.width > 0 && contentLayout.height > 0) {
            fadeContent(true) {
                scheduleAutoDismiss()
            }
        }
    }

    /**
     * 加载lottie文件
     * @param path json文件地址
     * @param imageRoot 图片根目录
     */
    private fun loadLottieAnimation(path: String, imageRoot: String) {
        LottieCompositionCache.fetchCompositions(
            mContext,
            LottieAnimationView.CacheStrategy.Strong,
            object : SimpleObserver<Map<String, LottieComposition>>() {
                override fun handleError(e: Throwable) {
                    DebugLog.log("onParserFail", e.message)
                }

                override fun handleNext(data: Map<String, LottieComposition>) {
                    // Results that arrive after the hosting activity is destroyed are ignored, and
                    // an empty map leaves the view alone. The composition for path loops until
                    // dismiss() cancels it.
                    if (ActivityUtils.isDestroyed(mContext)) return
                    if (data.isNotEmpty()) {
                        lottieView.setImageAssetsFolder(imageRoot)
                        lottieView.repeatCount = LottieDrawable.INFINITE
                        lottieView.setComposition(data.getValue(path))
                        lottieView.playAnimation()
                    }
                }
            },
            path
        )
    }

    private fun dismissIfShowing() {
        if (isShowing) dismiss()
    }

    /**
     * Returning false leaves the key unconsumed, so the dialog's normal back handling still runs
     * after the sound plays on key release.
     */
    private fun handleBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        // 用户按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            SoundPlayer.playCompleteSound()
        }
        return false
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
                // Layouts that leave the content at zero size are skipped. The first one that
                // gives it a size fades it in and removes this listener, so later shows rely on
                // the size check in show().
                if (contentLayout.width > 0 && contentLayout.height > 0) {
                    fadeContent(true) {
                        scheduleAutoDismiss()
                    }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }
}
