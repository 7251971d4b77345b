/*
 * Offers a prop in exchange for watching a rewarded ad, in one of three modes that the show* entry
 * points pick before show(). show() fades the root in and calls loadAndShowAd, which shows the
 * prop label or a loading label and waits on AdManager until an ad is ready. Once a tapped ad is
 * shown, applyPropAndAdvance does one of two things. In find mode it grants the prop. In connect
 * and merge modes it lights a star, then either loads another ad or consumes the listener's count
 * and dismisses. dismiss() detaches ad listeners and fades out before the real dismissal.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.play.TipCounter
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.zaldelia.lib.ixtafen.ads.AdManager
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.callback.AdInfoCallback
import com.zaldelia.lib.ixtafen.model.AdInfo
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.animation.AnimationCallbacks
import java.util.Locale

class VideoPropDialog(context: Context, private val listener: PropActionListener) :
  BaseDialog(context, R.layout.dialog_video_prop), SubscribeListener, AdInfoCallback {

  /**
   * Selects the offer: 1 find, 2 connect, 4 merge. updatePropText and applyPropAndAdvance read it,
   * so it must be set before show().
   */
  private var mode = 1

  /**
   * Supplies the progress counts, autoConnect and tipDoneAllFragment, that seed and advance the
   * star rows.
   */
  private val propTracker = TipCounter()

  private val rootView by lazy { findViewById<View>(R.id.rl_root) }

  private fun setPropText(propText: String) {
    findViewById<AppCompatTextView>(R.id.tv_prop).text = propText
  }

  private fun setContentText(text: String) {
    findViewById<AppCompatTextView>(R.id.tv_content).text = text
  }

  /**
   * Formats the mode's string with its amount, ×2 for find and ×1 otherwise; any mode other than
   * 1, 2 or 4 leaves the label unchanged.
   */
  private fun updatePropText(mode: Int) {
    when (mode) {
      1 -> {
        setPropText(
          String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_find_prop), "×2"
          )
        )
      }
      2 -> {
        setPropText(
          String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_connect_prop), "×1"
          )
        )
      }
      4 -> {
        setPropText(
          String.format(
            Locale.getDefault(),
            mContext.getString(R.string.dot_connect_all_prop), "×1"
          )
        )
      }
    }
  }

  private fun fadeRootView(isIn: Boolean, end: () -> Unit) {
    // A fade requested while another is still running is dropped, and its end action never runs.
    rootView.animation?.let {
      if (!it.hasEnded()) {
        return
      }
    }
    // Fading in runs alpha from 0 to 1 and fading out from 1 to 0, over 300 ms.
    val alpha = AlphaAnimation(
      if (isIn) {
        0f
      } else {
        1f
      }, if (isIn) {
        1f
      } else {
        0f
      }
    )
    alpha.duration = 300
    alpha.setAnimationListener(AnimationEndAction(end))
    rootView.visibility = View.VISIBLE
    rootView.startAnimation(alpha)
  }

  /**
   * Shows the first starVisibleCount children and hides the rest, and switches the first
   * starSelectedCount to the selected image; it never switches one back. Example: (2, 1) on three
   * stars shows two, the first lit.
   */
  private fun updateStars(starVisibleCount: Int, starSelectedCount: Int) {
    val ll = findViewById<ViewGroup>(R.id.ll_star)
    for (i in 0 until ll.childCount) {
      val view = ll.getChildAt(i) as AppCompatImageView
      view.visibility = if (i < starVisibleCount) {
        View.VISIBLE
      } else {
        View.GONE
      }
      if (i < starSelectedCount) {
        view.setImageResource(R.drawable.ic_star_2_selected)
      }
    }
  }

  /**
   * Gates the video button; cleared while a shown ad is applied and set again when another star
   * remains or the dialog is reshown.
   */
  private var canShowAd = true

  private var adLoadListener: AdInfoCallback? = null

  private fun loadAndShowAd() {
    if (AdManager.isRewardedReady()) {
      updatePropText(mode)
    } else {
      updateAdStatus()
      // Removes any earlier listener first, so repeated calls never leave several waiting on
      // loads.
      adLoadListener?.let { AdManager.removeListener(it) }
      AdManager.addListener(object : AdInfoCallback {
        override fun onAdLoaded(adInfo: AdInfo) {
          if (AdManager.isRewardedReady()) {
            // Acts only when a rewarded ad is now ready; otherwise the listener keeps waiting. The
            // work is posted so removal and the label update run on the UI thread after the
            // callback returns.
            window?.decorView?.post {
              AdManager.removeListener(this)
              updateAdStatus()
            }
          }
        }
      }.also { adLoadListener = it })
    }
  }

  private fun updateAdStatus() {
    if (AdManager.isRewardedReady()) {
      updatePropText(mode)
    } else {
      setPropText(mContext.getString(R.string.dot_load_ad))
    }
  }

  /**
   * Does nothing unless a rewarded ad is ready; the reward is applied only after the ad reports it
   * was shown.
   */
  private fun showInterstitialAd() {
    if (AdManager.isRewardedReady()) {
      AdManager.showRewarded(object : AdEventListener() {
        override fun onAdShown(adInfo: AdInfo) {
          super.onAdShown(adInfo)
          window?.decorView?.post {
            AdManager.markInterstitialShown()
            applyPropAndAdvance()
          }
        }
      })
    }
  }

  private fun applyPropAndAdvance() {
    // Counts each applied ad in the stored setting; the stored value must be an Int for the cast.
    SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.value = (SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.value as Int) + 1

    when (mode) {
      2 -> {
        AnalyticsTracker.logEvent("jgtdm3")
        AnalyticsTracker.logEvent("fuk23e")
        canShowAd = false

        // Example: autoConnect 0 gives current 1, which lights one of two stars and loads a new
        // ad. autoConnect 1 gives current 2, which consumes the connect count and closes; the
        // count is consumed only if positive.
        val autoConnectCount = propTracker.autoConnect
        val oldCount = listener.getConnectPropCount(1)

        val current = autoConnectCount + 1
        updateStars(2, current)
        //点亮道具+1
        if (current < 2) {
          canShowAd = true
          loadAndShowAd()
        } else if (isShowing) {
          if (oldCount > 0) {
            listener.consumeConnectProp(oldCount)
          }
          dismiss()
        }
      }
      4 -> {
        AnalyticsTracker.logEvent("s03xdh")
        AnalyticsTracker.logEvent("fuk23e")
        canShowAd = false

        val mergeDone = propTracker.tipDoneAllFragment
        val oldCount = listener.getMergeCount(1)
        // Same flow with three stars: mergeDone 2 gives current 3 and closes, while a smaller
        // value reloads an ad.
        val current = mergeDone + 1
        updateStars(3, current)
        //点亮道具+1
        if (current < 3) {
          canShowAd = true
          loadAndShowAd()
        } else if (isShowing) {
          if (oldCount > 0) {
            listener.consumeMergeProp(oldCount)
          }
          dismiss()
        }
      }
      1 -> {
        listener.grantFindProp(2)
        AnalyticsTracker.logEvent("vo34hs")
        AnalyticsTracker.logEvent("fuk23e")
        dismiss()
      }
    }
  }

  /**
   * Mode is set before show() because show() reads it to label the prop; the views are adjusted
   * afterwards.
   */
  fun showMergeTip() {
    mode = 4
    show()
    findViewById<View>(R.id.ll_done_prop).visibility = View.VISIBLE
    findViewById<View>(R.id.iv_icon).visibility = View.GONE
    findViewById<AppCompatImageView>(R.id.iv_fgm)
      .setImageResource(R.drawable.ic_prop_3_play)
    setContentText(mContext.getString(R.string.dot_merge_fragment))
    updateStars(3, propTracker.tipDoneAllFragment)
  }

  fun showVideoPropTip() {
    mode = 1
    show()
    findViewById<AppCompatImageView>(R.id.iv_icon)
      .setImageResource(R.drawable.ic_prop_1_play)
    setContentText(mContext.getString(R.string.dot_video_prop))
  }

  fun showVideoConnectTip() {
    mode = 2
    show()
    findViewById<View>(R.id.ll_done_prop).visibility = View.VISIBLE
    findViewById<View>(R.id.iv_icon).visibility = View.GONE
    findViewById<AppCompatImageView>(R.id.iv_fgm)
      .setImageResource(R.drawable.ic_prop_2_play)
    setContentText(mContext.getString(R.string.dot_video_connect_tip))
    updateStars(2, propTracker.autoConnect)
  }

  override fun initExtra() {
    super.initExtra()
    ActionBroadcaster.addListener(this)
    ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.ll_video), 0.95f)
    ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.ll_sub), 0.95f)
    ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.tv_fb), 0.95f)
    ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
    bindClickListeners(R.id.ll_video, R.id.ll_sub, R.id.iv_close, R.id.rl_root, R.id.rl_content)
    // Fades in on the first layout that gives the root a real size, then removes itself so later
    // layouts do not fade again.
    window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
      ) {
        if (rootView.width > 0 && rootView.height > 0) {
          fadeRootView(true) {}
          window?.decorView?.removeOnLayoutChangeListener(this)
        }
      }
    })
  }

  override fun initData() {
    super.initData()
    val window = window!!
    DeviceUtils.layoutTwoViews(window.decorView, R.id.rl_content, R.id.rl_inside_content)
  }

  override fun dismiss() {
    // Ad listeners are detached at once, while broadcaster removal and the real dismiss wait for
    // the fade-out to end.
    AdManager.removeListener(this)
    adLoadListener?.let { AdManager.removeListener(it) }
    fadeRootView(false) {
      ActionBroadcaster.removeListener(this@VideoPropDialog)
      super@VideoPropDialog.dismiss()
    }
  }

  override fun onSubscribe(isSubVIP: Boolean): Boolean {
    dismiss()
    return false
  }

  override fun onViewClick(view: View?) {
    super.onViewClick(view)
    when (view?.id) {
      R.id.ll_video -> {
        if (canShowAd) {
          showInterstitialAd()
        }
      }
      R.id.ll_sub -> {
        SubActivity.start(mContext)
      }
      R.id.rl_root, R.id.iv_close -> {
        dismiss()
      }
    }
  }

  override fun show() {
    super.show()
    canShowAd = true
    // Hidden until faded in; an already measured root, as on a reshow, fades here, otherwise the
    // layout listener from initExtra does it.
    rootView.visibility = View.INVISIBLE
    if (rootView.width > 0 && rootView.height > 0) {
      fadeRootView(true) {}
    }
    loadAndShowAd()
  }

  override fun onAdLoaded(adInfo: AdInfo) {}

  /**
   * Adapts a lambda to AnimationCallbacks, running it when the animation ends; fadeRootView passes
   * its end actions through it.
   */
  class AnimationEndAction(private val run: () -> Unit) : AnimationCallbacks {
    override fun onAnimationEnd(animation: Animation?) {
      super.onAnimationEnd(animation)
      run()
    }
  }

  companion object
}
