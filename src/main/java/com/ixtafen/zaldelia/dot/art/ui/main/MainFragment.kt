/*
 * Drives the dot game's home screen: it sizes and shows or hides its buttons from stored config
 * values, sends each click to the host's DotListener, and runs a repeating scale pulse on the play
 * button. The DotListener is captured in onAttach and must be set before afterViewCreated calls
 * onShapeSelected, because it is lateinit. Play-state callbacks from SvgPathParser set the shared
 * clickable flag, which both gates the play click and decides whether a pulse may restart. The
 * pulse is stopped on pause, detach and play click, and restarted on resume or on a re-attach once
 * initListener has set viewReady.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.CourseConfig
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.dotgame.ActivityEventListener
import com.ixtafen.zaldelia.dot.art.dotgame.EventBus
import com.ixtafen.zaldelia.dot.art.ui.listener.DotListener
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.ixtafen.zaldelia.dot.art.util.SvgPathParser
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.animation.AnimatorEndListener

class MainFragment : LayoutFragment(), ActivityEventListener, MainView {

    private lateinit var mainView: DotListener
    private var clickable = true

    override fun getLayoutId(): Int {
        return R.layout.fgm_main
    }

    override fun updateAdLayout() {
        // Either flag hides the remove-ad button, and the margins below change with it: the
        // subscribe button gets a 26dp right margin instead of 0, and the image group a 26dp left
        // margin instead of 15dp.
        val isRemoveAd = IxtaFenConfig.IS_SUBSCRIBE.value || IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value
        mView.findViewById<View>(R.id.iv_remove_ad).visibility = if (isRemoveAd) View.GONE else View.VISIBLE
        val ivSub = mView.findViewById<View>(R.id.iv_sub)
        val flGroup = mView.findViewById<View>(R.id.rl_image_group)
        (ivSub.layoutParams as RelativeLayout.LayoutParams).also {
            it.rightMargin = if (isRemoveAd) {
                ScreenUtils.dpToPx(26f).toInt()
            } else {
                0
            }
        }.let {
            // Assigning layoutParams back makes the view request a new layout; changing the params
            // object alone would not.
            ivSub.layoutParams = it
        }
        (flGroup.layoutParams as RelativeLayout.LayoutParams).also {
            it.leftMargin = if (isRemoveAd) {
                ScreenUtils.dpToPx(26f).toInt()
            } else {
                ScreenUtils.dpToPx(15f).toInt()
            }
        }.let {
            flGroup.layoutParams = it
        }
    }

    /**
     * Re-reads the two progress-driven parts of the screen: the play-state icon and the sign-in
     * button's level gate.
     */
    override fun requestRefresh() {
        observePlayState()
        updateSignInVisibility()
    }

    /**
     * Returns false so the back press is not consumed here; the ad layout is refreshed first.
     */
    override fun onBackPressed(endLogic: Boolean): Boolean {
        updateAdLayout()
        return false
    }

    override fun setNewPlayCount(newPlayCount: Int) {
        mView.findViewById<AppCompatTextView>(R.id.tv_new_play_sum).apply {
            text = newPlayCount.toString()
            // Zero or a negative count hides the badge, e.g. 0 hides it and 3 shows "3".
            visibility = if (newPlayCount > 0) View.VISIBLE else View.GONE
        }
    }

    override fun initListener() {
        super.initListener()
        val ivLogo: View = findViewById(R.id.iv_logo)
        (ivLogo.layoutParams as RelativeLayout.LayoutParams).also {
            // Margins scale with screen height against a 640-unit reference: on a 1280px-tall
            // screen the logo gets 1280*70/640 = 140px and the bottom row gets 80px.
            it.bottomMargin = (ScreenUtils.getScreenHeight() * 70 / 640f).toInt()
        }.let {
            ivLogo.layoutParams = it
        }
        val bottomLl: View = findViewById(R.id.ll_btm)
        (bottomLl.layoutParams as RelativeLayout.LayoutParams).also {
            it.topMargin = (ScreenUtils.getScreenHeight() * 40 / 640f).toInt()
        }.let {
            bottomLl.layoutParams = it
        }
        setNewPlayCount(SPConfig.GET_DOT_NEW_PLAY_COUNT.value)
        updateAdLayout()
        updateSignInVisibility()
        // Marks layout setup as done, so a later onAttach may restart the pulse.
        viewReady = true
    }

    private fun updateSignInVisibility() {
        val currentLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value
        // The sign-in button shows once the stored level reaches this threshold, e.g. with a
        // threshold of 5 it appears at level 5 and above.
        val signInLevel = CourseConfig.showAutoConnectAll
        mView.findViewById<View>(R.id.iv_sign_in).visibility =
            if (currentLevel >= signInLevel) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun afterViewCreated() {
        super.afterViewCreated()
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_sign_in), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_set), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_remove_ad), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_sub), 0.95f)
        ScaleTouchHelper.applyTouchScale(
            findViewById(R.id.iv_image_group),
            0.95f
        )
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.rl_play), 0.98f)
        bindClicks(
            R.id.rl_root, R.id.iv_sign_in, R.id.iv_set, R.id.rl_play,
            R.id.iv_remove_ad, R.id.iv_sub, R.id.iv_image_group
        )
        // Reads mainView, so onAttach must already have found a DotListener host, or the
        // uninitialized lateinit throws here.
        mainView.onShapeSelected(this)
        EventBus.register(this)
    }

    override fun initData() {
        super.initData()
        observePlayState()
    }

    private fun observePlayState() {
        SvgPathParser.addPlayStateListener { clickable ->
            this.clickable = clickable
            mView.findViewById<AppCompatImageView>(R.id.iv_play_state)
                .apply {
                    setImageResource(
                        if (clickable) {
                            R.drawable.img_status_1
                        } else {
                            R.drawable.img_status_2
                        }
                    )
                }
            mView.findViewById<View>(R.id.tv_no_new).visibility =
                if (clickable) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.iv_sign_in -> {
                mainView.onDone()
            }
            R.id.iv_set -> {
                mainView.showSettings()
            }
            R.id.rl_play -> {
                SoundManager.startSoundIfEnabled()
                // When not clickable, a press only plays the sound; otherwise the pulse stops and
                // the next level (current + 1) is requested, e.g. level 4 opens 5.
                if (clickable) {
                    stopPulse()
                    val currentLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value
                    mainView.onDotToggled(currentLevel + 1, false)
                }
            }
            R.id.iv_remove_ad -> {
                mainView.onStop()
            }
            R.id.iv_sub -> {
                mainView.onFinish()
            }
            R.id.iv_image_group -> {
                mainView.showImageGroup()
            }
        }
    }

    // Scales the play button once, then schedules the next pulse 20 seconds later.
    private fun startPulse(startDelay: Long, delay: Long) {
        // Animates one named value "s" from 1 to 1.1 and back over duration; PulseUpdateListener
        // reads it by that name, so the two names must match.
        pulseAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("s",1f, 1.1f,1f)
        )
        pulseAnimator?.apply {
            duration = delay
            setStartDelay(startDelay)
            interpolator = LinearInterpolator()
            val playView: View = findViewById(R.id.rl_play)
            addUpdateListener(PulseUpdateListener(playView))
            addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Each pass replaces pulseAnimator with a new animator, so stopPulse always
                    // reaches the one currently running.
                    startPulse(20000L, delay)
                }
            })
        }
        pulseAnimator?.start()
    }

    private fun restartPulse() {
        stopPulse()
        // Pulses only while play is available; the first pulse waits 800ms and lasts 800ms.
        if (clickable) {
            startPulse(800L, 800L)
        }
    }

    override fun onPause() {
        super.onPause()
        stopPulse()
    }

    override fun onResume() {
        super.onResume()
        restartPulse()
    }

    private var pulseAnimator: ValueAnimator? = null
    private var viewReady = false

    private fun stopPulse() {
        // Listeners are removed before cancel, because cancel fires onAnimationEnd, and the end
        // listener would then start a new pulse.
        pulseAnimator?.removeAllListeners()
        pulseAnimator?.removeAllUpdateListeners()
        pulseAnimator?.cancel()
        pulseAnimator = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a DotListener leaves mainView unset.
        if (context is DotListener) {
            mainView = context
        }
        // On the first attach viewReady is still false, so the pulse starts from onResume instead.
        if (viewReady) {
            restartPulse()
        }
    }

    override fun onDetach() {
        super.onDetach()
        stopPulse()
    }

    private var cache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    // Registered once per instance in afterViewCreated, so released with the instance, not its view.
    override fun onDestroy() {
        EventBus.unregister(this)
        super.onDestroy()
    }

}
