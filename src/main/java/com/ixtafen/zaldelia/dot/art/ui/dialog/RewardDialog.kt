/*
 * Shows a reward popup in which a box drops in, the reward animation rises out of it with its
 * count text, and the dialog then closes itself. showReward opens the dialog, sets the count text
 * and starts loading the Lottie composition. A runnable posted from show() runs the reveal chain
 * in animate(true): background fade, then box drop, then the reward rise, and finally a
 * three-second auto-dismiss. dismiss() runs animate(false), so the real close, the cleanup of the
 * Lottie view and the confirm listener all wait for a 300 ms fade.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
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
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.LottieCacheUtils
import com.zaldelia.utils.SafeObserver
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewBounds
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

/**
 * Views are looked up lazily through findViewById, so nothing may read them before the layout is
 * set.
 */
class RewardDialog(context: Context) : BaseDialog(context, R.layout.dialog_rewarded) {
    private val rootLazy =lazy { findViewById<View>(R.id.rl_root) }
    private val laLazy = lazy { findViewById<LottieAnimationView>(R.id.la) }
    private val tvPropLazy = lazy { findViewById<AppCompatTextView>(R.id.tv_prop) }
    private val bgLazy = lazy { findViewById<View>(R.id.view_bg) }
    private val mRoot: View by rootLazy
    private val mLa by laLazy
    private val mTvProp by tvPropLazy
    private val mBgView by bgLazy
    /**
     * Called once, after the dismiss fade ends; it stays null unless setListener was called.
     */
    private var listener: OnConfirmListener? = null

    fun setListener(listener: OnConfirmListener) {
        this.listener = listener
    }


    /**
     * Places the box three quarters of the way down the screen; for example, a 2000 px screen
     * gives a 1500 px top margin.
     */
    override fun initListener() {
        super.initListener()
        val ivBox = findViewById<View>(R.id.iv_box)
        val layoutParams = ivBox.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = (ScreenUtils.getScreenHeight() * 3 / 4.0f).toInt()
        ivBox.layoutParams = layoutParams
    }

    /**
     * Loading runs after show(), so the composition can arrive at any point during the reveal; the
     * Lottie view stays hidden until the box animation reaches it.
     */
    fun showReward(jsonPath: String, jsonImageDir: String, count: Int) {
        show()
        setPropText(count)
        loadComposition(jsonPath, jsonImageDir)
    }


    /**
     * The root is hidden until the posted reveal runs, so nothing shows before the first animation
     * frame.
     */
    override fun show() {
        super.show()
        mRoot.visibility = View.INVISIBLE
        window?.decorView?.post(RevealRunnable())
    }

    /**
     * Attaches the back-key sound hook.
     */
    override fun afterInit() {
        super.afterInit()
        setOnKeyListener(BackKeyListener)
    }

    // Closes the dialog on its own three seconds after the reveal finished.
    private fun scheduleDismiss() {
        // The isShowing check stops a second fade and a second listener call if the dialog was
        // already dismissed.
        window?.decorView?.postDelayed({
            if (isShowing) {
                dismiss()
            }
        }, 3000)
    }

    /**
     * With show true, this chains the reveal and calls onEnd once the reward has finished moving
     * into place. With show false, it fades the whole root out over 300 ms and then calls onEnd.
     */
    private fun animate(show: Boolean, onEnd: () -> Unit) {
        val alphaAnimation =
            AlphaAnimation(if (show) 0.0f else 1.0f, if (show) 1.0f else 0.0f)
        if (show) {
            val ivBox = findViewById<AppCompatImageView>(R.id.iv_box)
            alphaAnimation.duration = 500L
            alphaAnimation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    SoundManager.resumeSoundIfEnabled()
                    // The start offset is how far the box centre sits below the screen centre. For
                    // example, rect[1]=1500 and rect[3]=200 on a 2000 px screen give 1500+100-1000
                    // = 600 px, so the reward starts 600 px lower and rises to 0.
                    val rect = ViewBounds.getViewRect(ivBox)
                    val scale = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
                    // Moves the reward up from the box position to its final place.
                    val translate = TranslateAnimation(
                        0.0f,
                        0.0f,
                        rect[1] + rect[3] / 2 - ScreenUtils.getScreenHeight() / 2.0f,
                        0.0f
                    )
                    // Passing true makes the scale and the translate share the decelerate
                    // interpolator. Their shared duration is 320*1.25 = 400 ms.
                    val box = AnimationSet(true)
                    box.interpolator = DecelerateInterpolator()
                    box.addAnimation(scale)
                    box.addAnimation(translate)
                    box.duration = (320L * 1.25).toLong()
                    box.setAnimationListener(object : AnimationCallbacks {
                        override fun onAnimationEnd(animation: Animation?) {
                            super.onAnimationEnd(animation)
                            mTvProp.visibility = View.VISIBLE
                            findViewById<View>(R.id.tv_title).visibility =
                                View.VISIBLE
                            onEnd()
                        }
                    })
                    // After a 250 ms pause, the box image is swapped and the reward starts rising.
                    // Returning early when the dialog is no longer showing avoids starting
                    // animations on a closed dialog.
                    window?.decorView?.postDelayed({
                        if (!isShowing) {
                            return@postDelayed
                        }
                        val alpha =
                            AnimationUtils.loadAnimation(
                                mContext,
                                R.anim.alpha_exit_anim
                            )
                        // The box fade lasts 380 ms but starts 400 ms in, so it only begins once
                        // the reward has finished its 400 ms rise.
                        alpha.duration = 280L + 100
                        alpha.startOffset = (320L * 1.25).toLong()
                        alpha.setAnimationListener(object : AnimationCallbacks {
                            override fun onAnimationEnd(animation: Animation?) {
                                super.onAnimationEnd(animation)
                                ivBox.visibility = View.GONE
                            }
                        })
                        ivBox.startAnimation(alpha)
                        ivBox.setImageResource(R.drawable.home_level_box_4)
                        mLa.visibility = View.VISIBLE
                        mLa.startAnimation(box)
                    }, 250)
                }
            })
            // Passing false lets the overshoot drop and the linear scale keep their own
            // interpolators over the shared 500 ms.
            val alpha = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
            val scale = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
            val set = AnimationSet(false)
            alpha.interpolator = OvershootInterpolator(1.5f)
            set.addAnimation(alpha)
            scale.interpolator = LinearInterpolator()
            set.addAnimation(scale)
            set.duration = 500L
            ivBox.startAnimation(set)
            // This 500 ms background fade has the same length as the box drop, and its end
            // listener starts the rest of the chain.
            mBgView.startAnimation(alphaAnimation)
        } else {
            alphaAnimation.duration = 200L + 100
            alphaAnimation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }
            })
            mRoot.startAnimation(alphaAnimation)
        }
    }


    /**
     * Posted to the decor view so that the animations start only after the dialog window is
     * attached and laid out.
     */
    private inner class RevealRunnable : Runnable {
        override fun run() {
            mRoot.visibility = View.VISIBLE
            animate(true) {
                scheduleDismiss()
            }
        }
    }

    /**
     * For count 3, the value is "×3". The colour span starts where "%1$s" sits in the raw template
     * and covers the value's length; it is skipped if the template has no such placeholder.
     */
    private fun setPropText(count: Int) {
        val value = "\u00d7$count"
        val strFormat =
            String.format(Locale.getDefault(), mContext.getString(R.string.dot_give_prop), value)
        val spannableString = SpannableString(strFormat)
        val index = mContext.getString(R.string.dot_give_prop).indexOf("%1\$s", 0, false)
        if (index != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        mContext, R.color.color_FFC600
                    )
                ),
                index, index + value.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        mTvProp.setText(spannableString)
    }

    /**
     * Preloads only jsonPath with a strong cache. The result is dropped if the activity is already
     * destroyed. getValue throws if the map is non-empty but lacks jsonPath. A repeatCount of -1
     * loops the animation without end. A failure is only logged, which leaves the reward view
     * empty.
     */
    private fun loadComposition(
        jsonPath: String,
        jsonImageDir: String
    ) {
        LottieCacheUtils.preloadAnimations(mContext,
            LottieAnimationView.CacheStrategy.Strong, object : SafeObserver<Map<String, LottieComposition>>() {
                override fun onValue(data: Map<String, LottieComposition>) {
                    if (ActivityUtils.isDestroyed(mContext)) {
                        return
                    }
                    if (data.isNotEmpty()) {
                        mLa.setImageAssetsFolder(jsonImageDir)
                        mLa.repeatCount = -1
                        mLa.setComposition(data.getValue(jsonPath))
                        mLa.if_()
                    }
                }

                override fun onFailure(e: Throwable) {
                    LogUtils.log("onParserFail", e.message)
                }

            },
            jsonPath
        )
    }

    /**
     * The real dismiss and the cleanup run only after the 300 ms fade-out. Setting the image
     * resource to 0 clears the drawable before the listener is told.
     */
    override fun dismiss() {
        animate(false) {
            super@RewardDialog.dismiss()
            mLa.int_()
            mLa.clearAnimation()
            mLa.setImageResource(0)
            listener?.onConfirm()
        }
    }

    /**
     * Returning false keeps the dialog's own back handling; this only plays a sound when the back
     * key is pressed.
     */
    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                SoundManager.startSoundIfEnabled()
            }
            return false
        }

    }
}
