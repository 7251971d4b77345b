/*
 * Shows a dialog that offers a prop reward for following a social account. Each of the three show
 * methods records the follow type, the link and an action type, shows the dialog, and then fills
 * in the prop label, the button style and the body text for that type. show() resets the reward
 * flag, hides the content and starts a looping Lottie animation. The content fades in once it has
 * a size, either at once or from a one-shot layout listener added in afterInit. Tapping the video
 * button opens the link and changes props through the listener once per showing. dismiss() fades
 * the content out before it unregisters from EventBus and closes.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.dotgame.ActivityEventListener
import com.ixtafen.zaldelia.dot.art.dotgame.EventBus
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity
import com.ixtafen.zaldelia.dot.art.util.AppUtils
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.LottieCacheUtils
import com.zaldelia.utils.SafeObserver
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.UrlOpener
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

/**
 * A dialog inflated from dialog_follow. mListener receives the prop changes, and the dialog
 * registers itself with EventBus as an ActivityEventListener in afterInit.
 */
class FollowDialog(
    context: Context,
    private val mListener: PropListener
) : BaseDialog(context, R.layout.dialog_follow), ActivityEventListener {

    /**
     * Set by setFollowData before show(). It is read only in openFollowLink, which runs from a
     * click, so it is always set by the time it is read.
     */
    private lateinit var mUrl: String
    // "1001" Facebook, "1002" Instagram, "1003" YouTube
    private lateinit var mFollowType: String
    // 1: find prop, 2: connect prop, 4: connect-all prop
    private var actionType = 1
    /**
     * Stops a second reward in the same showing. show() resets it and rewardAndDismiss sets it.
     */
    private var mRewarded = false
    private val mLa by lazy { findViewById(R.id.la) as LottieAnimationView }
    private val mLLContent by lazy { findViewById<View>(R.id.rl_root) }

    /**
     * Sends close requests through the faded dismiss() instead of closing at once.
     */
    override fun onCloseRequested(animated: Boolean): Boolean {
        dismiss()
        return false
    }

    /**
     * Action 1 shows a ×2 label and grants 2 props when the user taps the button.
     */
    fun showFindReward(followType: String, url: String) {
        actionType = 1
        setFollowData(followType, url)
        setPropText(1)
        setContentText()
    }

    fun showConnectReward(followType: String, url: String) {
        actionType = 2
        setFollowData(followType, url)
        setPropText(2)
        setContentText()
    }

    fun showConnectAllReward(followType: String, url: String) {
        actionType = 4
        setFollowData(followType, url)
        setPropText(4)
        setContentText()
    }

    /**
     * Preloads one asset with a weak cache and passes its composition on only while the context's
     * activity is not destroyed. getValue throws if the returned map lacks the key. Failures are
     * ignored, so no animation plays.
     */
    private fun loadAnimation(key: String, onLoaded: (LottieComposition) -> Unit) {
        LottieCacheUtils.preloadAnimations(
            mContext,
            LottieAnimationView.CacheStrategy.Weak,
            object : SafeObserver<Map<String, LottieComposition>>() {
                override fun onValue(value: Map<String, LottieComposition>) {
                    if (!ActivityUtils.isDestroyed(mContext)) {
                        value.getValue(key).let(onLoaded)
                    }
                }

                override fun onFailure(e: Throwable) {}
            },
            key
        )
    }

    /**
     * Fills a localized template with a multiplication-sign count: ×2 for find, which matches
     * grantProp(2), and ×1 for both connect types. Any other type leaves the label and style
     * unchanged.
     */
    private fun setPropText(type: Int) {
        when (type) {
            1 -> {
                val s = String.format(
                    Locale.getDefault(),
                    mContext.getString(R.string.dot_find_prop),
                    "\u00D72"
                )
                updateTypeStyle(s)
            }

            2 -> {
                val s = String.format(
                    Locale.getDefault(),
                    mContext.getString(R.string.dot_connect_prop),
                    "\u00D71"
                )
                updateTypeStyle(s)
            }

            4 -> {
                val s = String.format(
                    Locale.getDefault(),
                    mContext.getString(R.string.dot_connect_prop_all),
                    "\u00D71"
                )
                updateTypeStyle(s)
            }
        }
    }

    /**
     * An unknown follow type leaves whatever body text was there before.
     */
    private fun setContentText() {
        when (mFollowType) {
            "1001" -> {
                findViewById<AppCompatTextView>(R.id.tv_content).text =
                    mContext.getString(R.string.dot_follow_fb_content)
            }

            "1002" -> {
                findViewById<AppCompatTextView>(R.id.tv_content).text =
                    mContext.getString(R.string.dot_follow_ins_content)
            }

            "1003" -> {
                findViewById<AppCompatTextView>(R.id.tv_content).text =
                    mContext.getString(R.string.dot_follow_youtube_content)
            }
        }
    }

    /**
     * Sets the prop label, then sets the button background and the icon to match the follow type.
     */
    private fun updateTypeStyle(s: String) {
        findViewById<AppCompatTextView>(R.id.tv_prop).text = s
        when (mFollowType) {
            "1001" -> {
                findViewById<View>(R.id.ll_video).setBackgroundResource(R.drawable.btn_f_pop)
                findViewById<AppCompatImageView>(R.id.iv_type).setImageResource(R.drawable.ic_f)
            }

            "1002" -> {
                findViewById<View>(R.id.ll_video).setBackgroundResource(R.drawable.btn_i_pop)
                findViewById<AppCompatImageView>(R.id.iv_type).setImageResource(R.drawable.ic_i)
            }

            "1003" -> {
                findViewById<View>(R.id.ll_video).setBackgroundResource(R.drawable.btn_y_pop)
                findViewById<AppCompatImageView>(R.id.iv_type).setImageResource(R.drawable.ic_y)
            }
        }
    }

    override fun initListener() {
        super.initListener()
        // window!! throws if the dialog has no window at this point.
        AppUtils.adjustContentSize(
            window!!.decorView,
            R.id.rl_content,
            R.id.rl_inside_content
        )
    }

    private fun playAnimation() {
        // A repeat count of -1 makes the animation loop until the view stops it.
        mLa.repeatCount = -1
        when (mFollowType) {
            "1001" -> {
                loadAnimation("anim/facebook_like.json") {
                    mLa.composition = it
                    mLa.imageAssetsFolder = "anim/images_facebook_like/"
                    mLa.playAnimation()
                }
            }

            "1002" -> {
                loadAnimation("anim/instagram_follow.json") {
                    mLa.composition = it
                    mLa.imageAssetsFolder = "anim/images_instagram_follow/"
                    mLa.playAnimation()
                }
            }

            "1003" -> {
                loadAnimation("anim/subscribe_youtube.json") {
                    mLa.composition = it
                    mLa.imageAssetsFolder = "anim/images_subscribe_youtube/"
                    mLa.playAnimation()
                }
            }
        }
    }

    override fun afterInit() {
        super.afterInit()
        // This is balanced only by the unregister in dismiss()'s fade-out callback.
        EventBus.register(this)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.ll_video), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.ll_sub), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_close), 0.95f)
        bindClicks(R.id.ll_video, R.id.ll_sub, R.id.iv_close, R.id.rl_root, R.id.rl_content)
        // Covers the case where the content had no size when show() ran. The first layout that
        // gives it a size starts the fade-in, and the listener then removes itself so the fade
        // runs only once.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                p0: View,
                p1: Int,
                p2: Int,
                p3: Int,
                p4: Int,
                p5: Int,
                p6: Int,
                p7: Int,
                p8: Int
            ) {
                if (mLLContent.width > 0 && mLLContent.height > 0) {
                    fadeContent(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        // rl_content is bound but has no branch here, so a tap on it does nothing, while a tap on
        // rl_root dismisses.
        when (v?.id) {
            R.id.ll_video -> {
                performAction()
            }

            R.id.ll_sub -> {
                SubActivity.launch(mContext)
            }

            R.id.rl_root, R.id.iv_close -> {
                dismiss()
            }
        }
    }

    /**
     * The link opens first and the reward follows straight away, whatever happens in the opened
     * app.
     */
    private fun performAction() {
        openFollowLink()
        rewardAndDismiss()
    }

    private fun openFollowLink() {
        when (mFollowType) {
            "1001" -> UrlOpener.openInFacebook(mContext, mUrl)
            "1002" -> UrlOpener.openInBrowser(mContext, mUrl)
            "1003" -> UrlOpener.openInYouTube(mContext, mUrl)
        }
    }

    /**
     * Action 1 grants 2 props. Action 2 asks consumeProp(1) for a count and passes it to useProp
     * only when it is positive, so a result of 1 calls useProp(1) and a result of 0 calls nothing.
     * Action 4 does the same with peekProp and restoreProp. In each case the dialog is then
     * dismissed.
     */
    private fun rewardAndDismiss() {
        if (mRewarded) return
        mRewarded = true
        when (actionType) {
            1 -> {
                mListener.grantProp(2)
                dismiss()
            }

            2 -> {
                val use = mListener.consumeProp(1)
                if (use > 0) {
                    mListener.useProp(use)
                }
                dismiss()
            }

            4 -> {
                val eye = mListener.peekProp(1)
                if (eye > 0) {
                    mListener.restoreProp(eye)
                }
                dismiss()
            }
        }
    }

    private fun fadeContent(visible: Boolean, onEnd: () -> Unit) {
        // While an earlier fade is still running, the new fade and its onEnd are both skipped. So
        // a dismiss() during the fade-in does not close the dialog.
        if (mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }
        // Fades alpha from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
        val anim = AlphaAnimation(if (visible) 0f else 1f, if (visible) 1f else 0f)
        anim.duration = 300
        anim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation) {
                super.onAnimationEnd(animation)
                onEnd()
            }
        })
        // The view must be VISIBLE before the animation starts, or a fade-in from the INVISIBLE
        // state set in show() would not be seen.
        mLLContent.visibility = View.VISIBLE
        mLLContent.startAnimation(anim)
    }

    /**
     * Both fields must be set before show(), because show() reads mFollowType through
     * playAnimation. The caller sets the label and text after this returns.
     */
    private fun setFollowData(followType: String, url: String) {
        this.mUrl = url
        this.mFollowType = followType
        show()
    }

    /**
     * super.show() runs first so the views exist. The content starts INVISIBLE and fades in here
     * only if it already has a size; otherwise the layout listener in afterInit starts the fade.
     */
    override fun show() {
        super.show()
        mRewarded = false
        mLLContent.visibility = View.INVISIBLE
        if (mLLContent.width > 0 && mLLContent.height > 0) {
            fadeContent(true) {}
        }
        playAnimation()
    }

    /**
     * The real dismissal and the EventBus unregistration wait for the 300 ms fade-out to end.
     */
    override fun dismiss() {
        fadeContent(false) {
            EventBus.unregister(this)
            super.dismiss()
        }
    }

    companion object
}
