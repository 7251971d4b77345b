/*
 * Shows a dialog that offers a prop reward for following a link. Each of the three show methods
 * records a mode and a follow type, shows the dialog, then fills in the prop text and the content
 * text. The follow type picks the animation, the link opener, the button background and the icon.
 * The mode picks which listener calls run when the action button is tapped. The root view fades in
 * on show and fades out before the real dismiss, and the dialog stays registered with
 * ActionBroadcaster until that fade-out ends.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.UrlOpener
import com.zaldelia.utils.LottieCompositionCache
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.SimpleObserver
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

class FollowDialog(context: Context, private val mListener: PropActionListener) : BaseDialog(context, R.layout.dialog_follow), SubscribeListener {

    // 1: find prop, 2: connect prop, 4: all props
    private var mode: Int = 1

    /**
     * Reset to false on every show. The first action tap sets it, so a second tap before the
     * dialog closes grants nothing.
     */
    private var rewarded = false

    /**
     * Both lateinit fields are set in setFollowData before show(). show() calls playAnimation,
     * which reads mFollowType and would throw if it were still unset.
     */
    private lateinit var mUrl: String
    private lateinit var mFollowType: String

    private val rootView: View by lazy { findViewById(R.id.rl_root) }
    private val lottieView: LottieAnimationView by lazy { findViewById(R.id.la) }

    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.ll_video), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.ll_sub), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_close), 0.95f)
        bindClickListeners(R.id.ll_video, R.id.ll_sub, R.id.iv_close, R.id.rl_root, R.id.rl_content)
        // Handles the case where show runs before the root view is laid out. The first layout that
        // gives it a nonzero size starts the fade-in, and the listener then removes itself so
        // later layouts do not fade again.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (rootView.width > 0 && rootView.height > 0) {
                    fadeView(true) { }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }

        })
    }

    override fun initData() {
        super.initData()
        DeviceUtils.layoutTwoViews(window!!.decorView, R.id.rl_content, R.id.rl_inside_content)
    }

    /**
     * The link is opened before the reward is handled. If the follow type matches no opener,
     * nothing opens but the reward still applies.
     */
    private fun onActionClicked() {
        openFollowLink()
        handleAction()
    }

    private fun handleAction() {
        // Once per show: the dialog stays clickable while its fade-out runs.
        if (rewarded) return
        rewarded = true
        when (mode) {
            1 -> {
                // Grants 2 find props, which matches the ×2 that updatePropText shows for mode 1.
                mListener.grantFindProp(2)
                dismiss()
            }

            4 -> {
                // The returned count is passed to consumeMergeProp only when it is positive. With
                // zero or less, the dialog just closes.
                val count = mListener.getMergeCount(1)
                if (count > 0) {
                    mListener.consumeMergeProp(count)
                }
                dismiss()
            }

            2 -> {
                val count = mListener.getConnectPropCount(1)
                if (count > 0) {
                    mListener.consumeConnectProp(count)
                }
                dismiss()
            }
        }
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            // rl_content is also bound for clicks but has no branch here, so taps on the content
            // area do nothing, while taps on rl_root close the dialog.
            R.id.rl_root, R.id.iv_close -> dismiss()
            R.id.ll_video -> onActionClicked()
            R.id.ll_sub -> SubActivity.start(mContext)
        }
    }

    /**
     * Sets mode first, then setFollowData shows the dialog, and only after that are the text views
     * filled.
     */
    fun showFindProp(followType: String, url: String) {
        mode = 1
        setFollowData(followType, url)
        updatePropText(1)
        updateContentText()
    }

    fun showConnectProp(followType: String, url: String) {
        mode = 2
        setFollowData(followType, url)
        updatePropText(2)
        updateContentText()
    }

    fun showAllProps(followType: String, url: String) {
        mode = 4
        setFollowData(followType, url)
        updatePropText(4)
        updateContentText()
    }

    private fun setFollowData(followType: String, url: String) {
        this.mUrl = url
        this.mFollowType = followType
        show()
    }

    override fun show() {
        super.show()
        // Cleared here so that each showing allows exactly one reward.
        rewarded = false
        ActionBroadcaster.addListener(this)
        // The root view stays hidden until fadeView makes it visible and fades it from 0 to 1. If
        // the view has no size yet, the layout listener added in initExtra starts that fade
        // instead.
        rootView.visibility = View.INVISIBLE
        if (rootView.width > 0 && rootView.height > 0) {
            fadeView(true) {}
        }
        playAnimation()
    }

    override fun dismiss() {
        // The unregistering and super.dismiss run only when the fade-out ends. If fadeView returns
        // early because an animation is still running, neither happens for this call; for example,
        // a dismiss within 300 ms of the fade-in starting.
        fadeView(false) {
            ActionBroadcaster.removeListener(this)
            super.dismiss()
        }
    }

    private fun playAnimation() {
        // The animation loops without end once a composition is set. A follow type outside the
        // three cases loads nothing.
        lottieView.repeatCount = ValueAnimator.INFINITE
        when (mFollowType) {
            "1001" -> {
                loadComposition("anim/facebook_like.json") {
                    lottieView.setComposition(it)
                    lottieView.imageAssetsFolder = "anim/images_facebook_like/"
                    lottieView.playAnimation()
                }
            }

            "1002" -> {
                loadComposition("anim/instagram_follow.json") {
                    lottieView.setComposition(it)
                    lottieView.imageAssetsFolder = "anim/images_instagram_follow/"
                    lottieView.playAnimation()
                }
            }

            "1003" -> {
                loadComposition("anim/subscribe_youtube.json") {
                    lottieView.setComposition(it)
                    lottieView.imageAssetsFolder = "anim/images_subscribe_youtube/"
                    lottieView.playAnimation()
                }
            }
        }
    }

    private fun openFollowLink() {
        when (mFollowType) {
            "1001" -> UrlOpener.openInFacebook(mContext, mUrl)
            "1002" -> UrlOpener.openInBrowser(mContext, mUrl)
            "1003" -> UrlOpener.openInYouTube(mContext, mUrl)
        }
    }

    private fun updateContentText() {
        when (mFollowType) {
            "1001" -> {
                findViewById<AppCompatTextView>(R.id.tv_content).text = mContext.getString(R.string.dot_follow_fb_content)
            }

            "1002" -> {
                findViewById<AppCompatTextView>(R.id.tv_content).text = mContext.getString(R.string.dot_follow_ins_content)
            }

            "1003" -> {
                findViewById<AppCompatTextView>(R.id.tv_content).text = mContext.getString(R.string.dot_follow_youtube_content)
            }
        }
    }

    private fun updatePropText(mode: Int) {
        when (mode) {
            1 -> {
                // The ×2 or ×1 string fills the format argument of each prop string. Mode 1 shows
                // ×2, and modes 2 and 4 show ×1.
                setPropText(String.format(Locale.getDefault(), mContext.getString(R.string.dot_find_prop), "×2"))
            }

            4 -> {
                setPropText(String.format(Locale.getDefault(), mContext.getString(R.string.dot_connect_prop_all), "×1"))
            }

            2 -> {
                setPropText(String.format(Locale.getDefault(), mContext.getString(R.string.dot_connect_prop), "×1"))
            }
        }
    }

    private fun setPropText(text: String) {
        findViewById<AppCompatTextView>(R.id.tv_prop).text = text
        // Besides setting the text, the follow type sets the action button background and the type
        // icon. An unknown type leaves both unchanged.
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

    private fun loadComposition(name: String, listener: (LottieComposition) -> Unit) {
        LottieCompositionCache.fetchCompositions(mContext, LottieAnimationView.CacheStrategy.Weak, object : SimpleObserver<Map<String, LottieComposition>>() {
            override fun handleNext(p0: Map<String, LottieComposition>) {
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    // getValue throws NoSuchElementException if the fetched map has no entry for
                    // name.
                    listener(p0.getValue(name))
                }
            }

            override fun handleError(e: Throwable?) {
            }
        }, name)
    }

    override fun onSubscribe(isSubscribe: Boolean): Boolean {
        // Any subscribe event closes the dialog, whatever the value of isSubscribe.
        dismiss()
        return false
    }


    private fun fadeView(isShow: Boolean, end: () -> Unit) {
        // A new fade starts only when the root view has no animation or its last one has ended.
        // Otherwise the call returns and end is never invoked.
        if (rootView.animation?.hasEnded() == false) {
            return
        }
        // Showing fades alpha from 0 to 1 and hiding fades from 1 to 0, each over 300 ms. The end
        // callback runs from onAnimationEnd.
        AlphaAnimation(if (isShow) 0.0f else 1.0f, if (isShow) 1.0f else 0.0f).apply {
            duration = 300
            setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end()
                }
            })
            // Made visible before the animation starts so that a fade-in from INVISIBLE can be
            // seen. For a fade-out, the view stays visible until the dialog closes.
            rootView.visibility = View.VISIBLE
            rootView.startAnimation(this)
        }
    }

    companion object
}
