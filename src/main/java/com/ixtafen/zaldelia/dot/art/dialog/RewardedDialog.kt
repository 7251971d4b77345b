/*
 * Shows a reward popup. showReward opens it, fills in the highlighted prop count and starts
 * loading a looping Lottie animation. show() hides the root and posts the entry sequence until
 * after layout. In that sequence the background fades in while the box image drops and scales.
 * After a short pause, the box image is swapped and faded while the Lottie view slides from the
 * box's position to its own place. The texts then appear and an auto-dismiss is scheduled.
 * dismiss() fades the root out first, then closes the dialog, stops the Lottie view and notifies
 * the listener.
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
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.DebugLog
import com.zaldelia.utils.LottieCompositionCache
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SimpleObserver
import com.zaldelia.utils.ViewRectHelper
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

class RewardedDialog(context: Context) : BaseDialog(context, R.layout.dialog_rewarded) {

    companion object

    /**
     * The JVM name keeps this property's setter from clashing in signature with the public
     * setDismissListener below.
     */
    @set:JvmName("putDismissListener")
    private var dismissListener: DismissListener? = null

    /**
     * These lazy lookups resolve on first access, so they must not be read before the dialog's
     * content view exists.
     */
    private val rootView by lazy { findViewById<View>(R.id.rl_root) }
    private val lottieView by lazy { findViewById<LottieAnimationView>(R.id.la) }
    private val propTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_prop) }
    private val bgView by lazy { findViewById<View>(R.id.view_bg) }

    /** Sets the prop text with the granted count highlighted. */
    private fun setPropCount(count: Int) {
        val propCountText = "×$count"
        val fullText = String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_give_prop),
            propCountText
        )
        val spannable = SpannableString(fullText)

        // The placeholder's index in the raw template equals the inserted count's index in the
        // formatted text only when no earlier format specifier changes the length; a template
        // using plain %s gives -1, so nothing is highlighted.
        val startIndex = mContext.getString(R.string.dot_give_prop).indexOf("%1\$s")

        if (startIndex != -1) {
            // Example: template "Got %1$s!" with count 3 gives startIndex 4, propCountText "×3" of
            // length 2, so the span covers characters 4 to 6.
            val endIndex = startIndex + propCountText.length
            val foregroundColorSpan =
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFC600))
            spannable.setSpan(
                foregroundColorSpan, startIndex, endIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        propTextView.text = spannable
    }

    /** Reveals the root view and starts the reward animation flow. */
    private fun startEnterAnimation() {
        rootView.visibility = View.VISIBLE
        // scheduleAutoDismiss runs only after the whole entry chain, including the Lottie reveal,
        // has finished.
        animateFade(true) {
            scheduleAutoDismiss()
        }
    }

    /**
     * @param fadeIn true shows the dialog; false starts dismissal.
     * @param onEnd callback after the animation flow ends.
     */

    private fun animateFade(fadeIn: Boolean, onEnd: () -> Unit) {
        val fromAlpha = if (fadeIn) 0f else 1f
        val toAlpha = if (fadeIn) 1f else 0f
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
        if (!fadeIn) {
            // The fade-out path animates only the root view; onEnd, and with it the real
            // dismissal, waits until this 300 ms fade ends.
            alphaAnimation.duration = 300

            // 结束动画
            alphaAnimation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }
            })
            rootView.startAnimation(alphaAnimation)
        } else {
            // 开始动画
            val iv = findViewById<AppCompatImageView>(R.id.iv_box)
            // This 500 ms fade is started on bgView below, and its end, not the box's animation,
            // drives the next stage.
            alphaAnimation.duration = 500
            alphaAnimation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    SoundPlayer.pauseSound()
                    val rect = ViewRectHelper.getViewRect(iv)

                    //获取位移后动画
                    val alphaAnimation =
                        AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
                    // The Lottie view starts offset by the box's point rect[1] + rect[3] / 2 minus
                    // half the screen height, then ends at 0. Example: rect[1] 1500, rect[3] 200
                    // and screen height 2000 give 1600 - 1000 = 600 px below, sliding up to its
                    // layout spot.
                    val heightAnimator = TranslateAnimation(
                        0f, 0f, rect[1] + rect[3] / 2
                                - ScreenUtils.getScreenHeight() / 2f, 0f
                    )

                    // With true, the set's DecelerateInterpolator is shared by both children, and
                    // the 400 ms duration applies to both.
                    val animationSet = AnimationSet(true)
                    animationSet.interpolator = DecelerateInterpolator()
                    animationSet.addAnimation(alphaAnimation)
                    animationSet.addAnimation(heightAnimator)
                    animationSet.duration = 400

                    animationSet.setAnimationListener(object : AnimationCallbacks {
                        override fun onAnimationEnd(animation: Animation?) {
                            super.onAnimationEnd(animation)
                            // The title and prop texts show only once the Lottie view has reached
                            // its place.
                            propTextView.visibility = View.VISIBLE
                            findViewById<View>(R.id.tv_title).visibility = View.VISIBLE
                            onEnd()
                        }

                    })

                    // After a 250 ms pause the box hands over to the Lottie; if window is null the
                    // reveal never runs, and onEnd with it.
                    window?.decorView?.postDelayed({
                        playExitAnimation(iv, animationSet)
                    }, 250)
                }
            })

            //获取显示动画
            val alphaInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
            val scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)

            val animationSet = AnimationSet(false)
            alphaInAnimation.interpolator = OvershootInterpolator(1.5f)
            animationSet.addAnimation(alphaInAnimation)
            scaleAnimation.interpolator = LinearInterpolator()
            animationSet.addAnimation(scaleAnimation)
            animationSet.duration = 500

            // 开始显示动画
            iv.startAnimation(animationSet)

            bgView.startAnimation(alphaAnimation)
        }
    }

    /** Fades the reveal animation into the looping reward Lottie. */
    private fun playExitAnimation(
        iv: AppCompatImageView,
        animationSet: AnimationSet
    ) {
        // The dialog may have been dismissed during the 250 ms delay, so nothing starts on a
        // closed dialog.
        if (!isShowing) return
        val alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        alphaAnimation.duration = 380
        // The swapped box image stays fully shown for 400 ms, while the Lottie moves in. It then
        // fades over 380 ms and is removed from layout with GONE.
        alphaAnimation.startOffset = 400
        alphaAnimation.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                iv.visibility = View.GONE
            }

        })
        iv.startAnimation(alphaAnimation)
        iv.setImageResource(R.drawable.home_level_box_4)
        lottieView.visibility = View.VISIBLE
        lottieView.startAnimation(animationSet)
    }

    private fun scheduleAutoDismiss() {
        // The dialog closes itself 3000 ms after the entry finishes; dismissIfShowing skips this
        // if the user already closed it.
        window?.decorView?.postDelayed({ dismissIfShowing() }, 3000)
    }

    /** Dismisses the dialog if it is still showing. */
    private fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    /** Loads the reward Lottie composition and plays it in a loop. */
    private fun loadLottieAnimation(jsonPath: String, jsonImageDir: String) {
        LottieCompositionCache.fetchCompositions(
            mContext,
            LottieAnimationView.CacheStrategy.Strong,
            object : SimpleObserver<Map<String, LottieComposition>>() {
                override fun handleError(e: Throwable) {
                    DebugLog.log("onParserFail", e.message)
                }

                override fun handleNext(data: Map<String, LottieComposition>) {
                    // Compositions arrive asynchronously and may come after the context is gone,
                    // so the result is dropped then.
                    if (NetworkUtils.isContextInvalid(mContext)) return
                    if (data.isNotEmpty()) {
                        lottieView.imageAssetsFolder = jsonImageDir
                        lottieView.repeatCount = -1
                        // getValue throws if the non-empty map lacks the jsonPath key.
                        lottieView.setComposition(data.getValue(jsonPath))
                        lottieView.playAnimation()
                    }
                }
            },
            jsonPath
        )
    }

    private fun onKeyBack(di: DialogInterface?, key: Int, event: KeyEvent?): Boolean {
        if (key == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            SoundPlayer.playCompleteSound()
        }
        // Returning false leaves the back event unconsumed, so the dialog's default back handling
        // still runs after the sound.
        return false
    }

    fun setDismissListener(listener: DismissListener) {
        this.dismissListener = listener
    }

    /** Shows a reward with its Lottie asset and granted prop count. */
    fun showReward(jsonPath: String, jsonImageDir: String, propCount: Int) {
        // show() comes first so the views exist for the lazy lookups; the Lottie then loads while
        // the entry animation runs.
        show()
        setPropCount(propCount)
        loadLottieAnimation(jsonPath, jsonImageDir)
    }

    override fun initExtra() {
        super.initExtra()
        setOnKeyListener(::onKeyBack)
    }

    override fun initData() {
        super.initData()
        val iv = findViewById<View>(R.id.iv_box)
        val layoutParams = iv.layoutParams as RelativeLayout.LayoutParams
        // The box sits three quarters down the screen, for example at 1500 px on a 2000 px screen.
        // That position sets where the Lottie's slide starts.
        layoutParams.topMargin = (ScreenUtils.getScreenHeight() * 3 / 4f).toInt()
        iv.layoutParams = layoutParams
    }

    override fun dismiss() {
        // The real dismissal, the Lottie cleanup and the listener call all wait for the 300 ms
        // fade-out, and the listener is notified last.
        animateFade(false) {
            super.dismiss()
            lottieView.cancelAnimation()
            lottieView.clearAnimation()
            lottieView.setImageResource(0)
            dismissListener?.onDismiss()
        }
    }

    override fun show() {
        super.show()
        // INVISIBLE, not GONE, keeps the views laid out so the box position can be measured; the
        // post waits until after layout to start the entry.
        rootView.visibility = View.INVISIBLE
        window?.decorView?.post {
            startEnterAnimation()
        }
    }

}
