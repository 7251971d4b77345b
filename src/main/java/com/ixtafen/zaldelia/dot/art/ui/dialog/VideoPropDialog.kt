/*
 * Dialog that offers a rewarded video in exchange for props, in one of three stages chosen by
 * which show method the caller uses. Each stage method sets `stage`, calls show() and then fills
 * the icon, text and star row. show() reopens the ad gate, fades the content in and lets
 * updateAdState pick between the reward label and a loading text. A tap on the video row plays a
 * rewarded ad through AdManager2. Its reward callback posts claimReward, which grants or applies
 * props through PropListener according to the stage. The dialog registers on EventBus after init
 * and unregisters at the end of the fade-out in dismiss.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ew.sdk.ads.model.AdBase
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.dotgame.ActivityEventListener
import com.ixtafen.zaldelia.dot.art.dotgame.EventBus
import com.ixtafen.zaldelia.dot.art.dotgame.RewardGranter
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity
import com.ixtafen.zaldelia.dot.art.util.AppUtils
import com.zaldelia.lib.ixtafen.ads.AdListenerStub
import com.zaldelia.lib.ixtafen.ads2.AdManager2
import com.zaldelia.lib.ixtafen.ads2.EventTracker
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

/**
 * mListener receives every prop change that a reward triggers here.
 */
class VideoPropDialog(context: Context, private val mListener: PropListener) : BaseDialog(context, R.layout.dialog_video_prop), ActivityEventListener {

    // 1 = find, 2 = connect, 4 = merge
    private var stage = 1
    /**
     * Supplies the stars already earned for connect and merge; claimReward adds one to these to
     * get the new progress.
     */
    private val progressTracker = RewardGranter()
    // Blocks further video clicks while a reward is being handled
    private var canShowAd = true

    /**
     * Back goes through the animated dismiss below.
     */
    override fun onBackPressed(fromKey: Boolean): Boolean {
        dismiss()
        return false
    }

    fun showFindStage() {
        stage = 1

        // show() runs first, so its label pass comes before the stage content is set.
        show()

        findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_prop_1_play)
        setContentText(mContext.getString(R.string.dot_video_prop))
    }

    fun showConnectStage() {
        stage = 2

        show()

        findViewById<View>(R.id.ll_done_prop).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_icon).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_fgm).setImageResource(R.drawable.ic_prop_2_play)
        setContentText(mContext.getString(R.string.dot_video_connect_tip))

        // Connect uses two stars, with the earned count shown as selected.
        updateStars(2, progressTracker.connectProgress)
    }

    fun showMergeStage() {
        stage = 4

        show()

        findViewById<View>(R.id.ll_done_prop).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_icon).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_fgm).setImageResource(R.drawable.ic_prop_3_play)
        setContentText(mContext.getString(R.string.dot_merge_fragment))

        updateStars(3, progressTracker.mergeProgress)
    }

    /**
     * Stage 1 shows ×2 and stages 2 and 4 show ×1; any other stage leaves the label unchanged.
     */
    private fun updatePropText(stage: Int) {
        when (stage) {
            1 -> {
                setPropText(String.format(Locale.getDefault(), mContext.getString(R.string.dot_find_prop), "×2"))
            }
            2 -> {
                setPropText(String.format(Locale.getDefault(), mContext.getString(R.string.dot_connect_prop), "×1"))
            }
            4 -> {
                setPropText(String.format(Locale.getDefault(), mContext.getString(R.string.dot_connect_all_prop), "×1"))
            }
        }
    }

    /**
     * Shows the first visibleCount stars and marks the first selectedCount as selected; for
     * example, (3, 1) shows three stars with only the first selected. Every child of ll_star must
     * be an AppCompatImageView, or the cast throws.
     */
    private fun updateStars(visibleCount: Int, selectedCount: Int) {
        findViewById<ViewGroup>(R.id.ll_star).apply {
            for (i in 0 until childCount) {
                val starView = getChildAt(i) as AppCompatImageView
                starView.visibility = if (i < visibleCount) View.VISIBLE else View.GONE
                if (i < selectedCount) {
                    starView.setImageResource(R.drawable.ic_star_2_selected)
                }
            }
        }
    }

    /**
     * Looked up once on first use; the fades and size checks use it.
     */
    private val mLLContent by lazy { findViewById<View>(R.id.rl_root) }

    private fun setContentText(text: String) {
        findViewById<AppCompatTextView>(R.id.tv_content).text = text
    }

    private fun setPropText(text: String) {
        findViewById<AppCompatTextView>(R.id.tv_prop).text = text
    }

    override fun initListener() {
        super.initListener()

        // The window must exist by now, or `!!` throws.
        AppUtils.adjustContentSize(window!!.decorView, R.id.rl_content, R.id.rl_inside_content)
    }

    override fun afterInit() {
        super.afterInit()

        EventBus.register(this)

        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.ll_video), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.ll_sub), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.tv_fb), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_close), 0.95f)

        // rl_content is bound but has no branch in onViewClicked, so a tap on it does nothing
        // there, while rl_root dismisses.
        bindClicks(R.id.ll_video, R.id.ll_sub, R.id.iv_close, R.id.rl_root, R.id.rl_content)

        // If show() ran before layout, the sizes were zero and the fade-in was skipped; this waits
        // for a layout with a non-zero size, fades in, then removes itself so it runs once.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (mLLContent.width > 0 && mLLContent.height > 0) {
                    animateAlpha(true) {

                    }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onViewClicked(view: View?) {
        super.onViewClicked(view)

        when (view?.id) {
            R.id.ll_video -> {
                // canShowAd is false while a connect or merge reward is handled, so extra taps
                // start no second ad.
                if (canShowAd) {
                    showRewardAd()
                }
            }
            R.id.ll_sub -> {
                SubActivity.LAUNCHER.launch(mContext)
            }
            R.id.rl_root,
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    /**
     * Does nothing when no video is ready; the listener clears itself on reward, so a later ad
     * cannot claim again.
     */
    private fun showRewardAd() {
        if (AdManager2.hasVideo()) {
            AdManager2.setAdListener(object : AdListenerStub() {
                override fun onRewarded(base: AdBase?) {
                    super.onRewarded(base)

                    AdManager2.setAdListener(null)

                    // Posted so claimReward runs on the UI thread after the ad callback returns;
                    // with no window, `?.` skips it.
                    window?.decorView?.post {
                        AdManager2.recordInterstitialShown()
                        claimReward()
                    }
                }
            })
            AdManager2.showVideo()
        }
    }

    private fun claimReward() {
        // Counted for every claimed reward, whatever the stage.
        SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.value += 1
        when (stage) {
            1 -> {
                // One video is enough in the find stage: grantProp(2), then close.
                mListener.grantProp(2)
                EventTracker.trackAdjustEvent("vo34hs")
                EventTracker.trackAdjustEvent("fuk23e")
                dismiss()
            }
            2 -> {
                EventTracker.trackAdjustEvent("jgtdm3")
                EventTracker.trackAdjustEvent("fuk23e")
                canShowAd = false
                val connectProgress = progressTracker.connectProgress
                // consumeProp(1) runs on every connect reward, but its result is passed to useProp
                // only when progress reaches 2.
                val prop = mListener.consumeProp(1)
                val newProgress = connectProgress + 1
                updateStars(2, newProgress)
                // Example: connectProgress 0 gives 1, which is under 2, so the gate reopens and
                // the label refreshes; connectProgress 1 gives 2 and finishes.
                if (newProgress < 2) {
                    canShowAd = true
                    updateAdState()
                } else {
                    // If the dialog is already closed, the prop is not applied.
                    if (isShowing) {
                        if (prop > 0) {
                            mListener.useProp(prop)
                        }
                        dismiss()
                    }
                }
            }
            4 -> {
                EventTracker.trackAdjustEvent("s03xdh")
                EventTracker.trackAdjustEvent("fuk23e")
                canShowAd = false
                val mergeProgress = progressTracker.mergeProgress
                // Merge reads the prop with peekProp instead of consuming it, and needs three
                // rewards.
                val prop = mListener.peekProp(1)
                val newProgress = mergeProgress + 1
                updateStars(3, newProgress)
                // Example: mergeProgress 1 gives 2 and waits for another video; mergeProgress 2
                // gives 3, which restores the prop and closes.
                if (newProgress < 3) {
                    canShowAd = true
                    updateAdState()
                } else {
                    if (isShowing) {
                        if (prop > 0) {
                            mListener.restoreProp(prop)
                        }
                        dismiss()
                    }
                }
            }
        }
    }

    private fun animateAlpha(visible: Boolean, onEnd: () -> Unit) {
        // While an earlier animation still runs, this returns at once and onEnd is never called.
        if (mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }
        val alphaAnimation = AlphaAnimation(if (visible) 0f else 1f, if (visible) 1f else 0f)
        alphaAnimation.duration = 300
        alphaAnimation.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                onEnd()
            }
        })
        // show() left the content INVISIBLE, so it must become VISIBLE for the fade to draw.
        mLLContent.visibility = View.VISIBLE
        mLLContent.startAnimation(alphaAnimation)
    }

    override fun show() {
        super.show()

        // Reopens a gate that claimReward may have closed during an earlier showing.
        canShowAd = true

        // Hidden until the fade-in, so the content never appears at full alpha first.
        mLLContent.visibility = View.INVISIBLE

        // Before the first layout the sizes are zero, and the layout listener from afterInit does
        // the fade instead.
        if (mLLContent.width > 0 && mLLContent.height > 0) {
            animateAlpha(true) {

            }
        }

        updateAdState()
    }

    /**
     * Shows the stage label when a video is ready; otherwise it shows the loading text and redraws
     * when a load succeeds.
     */
    private fun updateAdState() {
        if (AdManager2.hasVideo()) {
            updatePropText(stage)
        } else {
            showLoadingText()
            AdManager2.setAdListener(object : AdListenerStub() {
                override fun onAdLoadSucceeded(base: AdBase?) {
                    super.onAdLoadSucceeded(base)

                    // The listener stays set while no video is available, so later loads are still
                    // heard.
                    if (AdManager2.hasVideo()) {
                        AdManager2.setAdListener(null)
                    }

                    // showLoadingText checks hasVideo again on the UI thread and picks the label
                    // or the loading text.
                    window?.decorView?.post {
                        showLoadingText()
                    }
                }

            })
        }
    }

    private fun showLoadingText() {
        if (AdManager2.hasVideo()) {
            updatePropText(stage)
        } else {
            setPropText(mContext.getString(R.string.dot_load_ad))
        }
    }

    override fun dismiss() {
        // Clears the shared ad listener so that no reward or load callback reaches a closing
        // dialog.
        AdManager2.setAdListener(null)
        // The real dismiss and the EventBus unregistration wait for the 300 ms fade-out.
        animateAlpha(false) {
            EventBus.unregister(this@VideoPropDialog)
            super.dismiss()
        }
    }
}
