/*
 * Drives the game's home screen: it sizes the logo and bottom bar to the screen height, shows the
 * new-play count, arranges the ad and subscribe buttons, and pulses the play button. Clicks are
 * handed to the host activity through PuzzleActionListener, which onAttach captures and initExtra
 * uses right away, so attachment must come first. The pulse scales the play button 1 to 1.1 to 1
 * and schedules itself again 20 seconds after each run ends. It is started on resume and stopped
 * on pause and detach. updatePlayState decides, through a level check callback, whether play and
 * the pulse are enabled.
 */
package com.ixtafen.zaldelia.dot.art.home

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.CourseConfig
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.callback.PuzzleActionListener
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.ixtafen.zaldelia.dot.art.util.SvgPathLoader
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.animation.SimpleAnimatorListener

class MainFragment : LayoutFragment(), MainView, SubscribeListener {

    /**
     * Assigned in onAttach only when the host context implements PuzzleActionListener; initExtra
     * and every click branch read it.
     */
    private lateinit var mMainIView: PuzzleActionListener
    /**
     * Set from the level check in updatePlayState; when false, startPulse does nothing and tapping
     * play only plays the sound.
     */
    private var autoPlay = true
    /**
     * Holds the only running pulse; stopPulse cancels it and nulls it before any new one is
     * created.
     */
    private var pulseAnimator: ValueAnimator? = null

    private fun setAutoPlay(value: Boolean) {
        autoPlay = value
    }

    private fun getAutoPlay(): Boolean {
        return autoPlay
    }

    override fun getLayoutId(): Int {
        return R.layout.fgm_main
    }

    override fun initExtra() {
        super.initExtra()
        // Icon buttons shrink to 95% while touched; the larger play area uses 98%.
        ScaleTouchHelper.setScaleOnTouch(findView<View>(R.id.iv_sign_in), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findView<View>(R.id.iv_set), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findView<View>(R.id.iv_remove_ad), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findView<View>(R.id.iv_sub), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findView<View>(R.id.iv_image_group), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findView<View>(R.id.rl_play), 0.98f)
        bindClicks(
            R.id.rl_root,
            R.id.iv_sign_in,
            R.id.iv_set,
            R.id.rl_play,
            R.id.iv_remove_ad,
            R.id.iv_sub,
            R.id.iv_image_group,
        )
        // Passes this fragment to the host as its MainView.
        mMainIView.onPackage(this)

        // Lets onSubscribe refresh the ad buttons when a subscription changes.
        ActionBroadcaster.addListener(this)
    }

    override fun initData() {
        super.initData()
        val ivLogo = findView<View>(R.id.iv_logo)
        val lpLogo = ivLogo.layoutParams as RelativeLayout.LayoutParams
        // Margins scale against a 640-unit screen height, e.g. a 1280 px screen gives 1280 * 70 /
        // 640 = 140 px here and 80 px for the bottom bar.
        lpLogo.bottomMargin = (ScreenUtils.getScreenHeight() * 70 / 640f).toInt()
        ivLogo.layoutParams = lpLogo

        val llBtm = findView<View>(R.id.ll_btm)
        val lpBtm = llBtm.layoutParams as RelativeLayout.LayoutParams
        lpBtm.topMargin = (ScreenUtils.getScreenHeight() * 40 / 640f).toInt()
        llBtm.layoutParams = lpBtm
        val newPlayCount = SPConfig.GET_DOT_NEW_PLAY_COUNT.getValue<Int>()

        setNewPlayCount(newPlayCount)
        updateAdLayout()
        updateSignInVisibility()

        // Lets onAttach restart the pulse only once the views exist, since playPulse looks up
        // rl_play.
        viewCreated2 = true

        SystemUiHelper.applyStatusBarMargin(findView<View>(R.id.iv_set))
        SystemUiHelper.applyStatusBarMargin(findView<View>(R.id.iv_sign_in))
    }

    private var viewCreated2 = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is PuzzleActionListener){
            mMainIView = context
        }
        // Restarts the pulse on a re-attach that follows initData.
        if(viewCreated2){
            startPulse()
        }
    }

    override fun onDetach() {
        super.onDetach()
        stopPulse()
    }

    override fun onPause() {
        super.onPause()
        stopPulse()
    }

    override fun onResume() {
        super.onResume()
        startPulse()
    }

    override fun initListeners() {
        super.initListeners()
        updatePlayState()
    }

    private fun startPulse() {
        // Cancelling first keeps a single animator and end-listener chain even if this is called
        // repeatedly.
        stopPulse()
        if (autoPlay) {
            playPulse(800, 800)
        }
    }

    private fun stopPulse() {
        pulseAnimator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        pulseAnimator = null
    }

    private fun playPulse(startDelay: Long, duration: Long) {
        // The keyframe values are stored under "s" and read back by that key in applyScale.
        val psh = PropertyValuesHolder.ofFloat("s", 1f, 1.1f, 1f)
        pulseAnimator = ValueAnimator.ofPropertyValuesHolder(psh)
        pulseAnimator!!.also {
            it.duration = duration
            it.startDelay = startDelay
            it.interpolator = LinearInterpolator()
            val view = findView<View>(R.id.rl_play)
            it.addUpdateListener { animation ->
                applyScale(view, animation)
            }
            // Listeners are removed in stopPulse before cancel, so a cancelled pulse never reaches
            // this end callback and does not schedule another run.
            it.addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // pulse the play button again after 20 seconds
                    restartPulse(20_000L, duration)
                }
            })
            it.start()
        }
    }

    /**
     * Replaces the field with a fresh animator; the previous one has already ended when this is
     * reached from the end callback.
     */
    private fun restartPulse(startDelay: Long, duration: Long) {
        playPulse(startDelay, duration)
    }

    private fun applyScale(view: View, animator: ValueAnimator) {
        val s = animator.getAnimatedValue("s") as Float
        view.scaleX = s
        view.scaleY = s
    }

    /**
     * Only re-lays out the ad buttons; allPurchased is not read.
     */
    override fun onSubscribe(allPurchased: Boolean): Boolean {
        updateAdLayout()
        return false
    }

    override fun setNewPlayCount(value: Int) {
        with(rootView.findViewById<AppCompatTextView>(R.id.tv_new_play_sum)) {
            text = value.toString()
            // The badge is hidden when the count is zero or below.
            isVisible = value > 0
        }
    }
    override fun refreshSignIn() {
        updatePlayState()
        updateSignInVisibility()
    }

    override fun updateAdLayout() {
        // Ads count as removed when either the subscription flag or the banner-removal flag is
        // true.
        val noAd = (IxtaFenConfig.IS_SUBSCRIBE.getValue<Boolean>() ||
                IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>())

        rootView.findViewById<View>(R.id.iv_remove_ad).isVisible = !noAd

        rootView.findViewById<View>(R.id.iv_sub).also { ivSub ->
            rootView.findViewById<View>(R.id.rl_image_group).also { rlImgGroup ->
                val ivSubLps = ivSub.layoutParams as RelativeLayout.LayoutParams
                val rlImgGroupLps = rlImgGroup.layoutParams as RelativeLayout.LayoutParams
                // With the remove-ad button hidden, the subscribe and image-group buttons each get
                // 26 dp margins to fill the gap; otherwise 0 dp and 15 dp.
                if (noAd) {
                    ivSubLps.rightMargin = ScreenUtils.dpToPx(26f).toInt()
                    rlImgGroupLps.leftMargin = ScreenUtils.dpToPx(26f).toInt()
                } else {
                    ivSubLps.rightMargin = 0
                    rlImgGroupLps.leftMargin = ScreenUtils.dpToPx(15f).toInt()
                }
                ivSub.layoutParams = ivSubLps
                rlImgGroup.layoutParams = rlImgGroupLps
            }
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            // Root clicks are taken with no action.
            R.id.rl_root -> {
            }
            R.id.iv_sign_in -> {
                mMainIView.onNative()
            }
            R.id.iv_set -> {
                mMainIView.onStatic()
            }
            R.id.rl_play -> {
                SoundPlayer.playCompleteSound()
                // Play is honoured only when a level is available: the pulse stops and the next
                // level is requested, e.g. a stored level of 4 opens level 5.
                if (autoPlay) {
                    stopPulse()
                    val currentLevel = SPConfig.GET_DOT_CURRENT_LEVEL.getValue<Int>()
                    val value = currentLevel + 1
                    mMainIView.onExtendsChanged(value, false)
                }
            }
            R.id.iv_remove_ad -> {
                mMainIView.onGoto()
            }
            R.id.iv_sub -> {
                mMainIView.onPublic()
            }
            R.id.iv_image_group -> {
                mMainIView.onDefault()
            }
        }
    }

    private fun updatePlayState() {
        // The callback sets autoPlay, then picks the status icon and the "no new" label from that
        // same value.
        SvgPathLoader.checkLevelAvailable { available ->
            setAutoPlay(available)
            if (!available) {
                stopPulse()
            }
            rootView.findViewById<AppCompatImageView>(R.id.iv_play_state).setImageResource(
                if (getAutoPlay()) {
                    R.drawable.img_status_1
                } else {
                    R.drawable.img_status_2
                }
            )

            rootView.findViewById<View>(R.id.tv_no_new).isVisible = !getAutoPlay()
        }
    }

    private fun updateSignInVisibility() {
        val currentLevel = SPConfig.GET_DOT_CURRENT_LEVEL.getValue<Int>()
        val showSignAt = CourseConfig.courseShowAutoConnectAll
        // Sign-in appears once the current level reaches the course threshold, e.g. with a
        // threshold of 10, level 9 hides it and level 10 shows it.
        val show = currentLevel >= showSignAt
        rootView.findViewById<View>(R.id.iv_sign_in).isVisible = show
    }
}
