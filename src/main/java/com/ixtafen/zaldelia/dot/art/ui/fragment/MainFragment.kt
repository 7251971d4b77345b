/*
 * Runs the game's main menu screen. It gives each button a press-scale effect and click handling,
 * and forwards each click to the hosting activity, which it captures as MainView in onAttach. A
 * level load through LevelLoader reports back via a weakly held callback. That callback sets
 * canClick and starts or stops a repeating scale pulse on the play button, and onResume, onPause
 * and onDetach also start or stop it. Margins scale with screen width, while the ad, subscribe and
 * sign-in views follow stored config values and are refreshed by refresh and onSubscribeChanged.
 */
package com.ixtafen.zaldelia.dot.art.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.helper.MusicSetView
import com.ixtafen.zaldelia.dot.art.helper.SettingsHelper
import com.ixtafen.zaldelia.dot.art.mvp.view.MainView
import com.ixtafen.zaldelia.dot.art.util.LevelLoader
import com.ixtafen.zaldelia.dot.art.util.SoundHelper
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.BaseV4CompatFragment
import com.zaldelia.utils.DensityUtils
import com.zaldelia.utils.ViewUtils
import java.lang.ref.WeakReference

class MainFragment : BaseV4CompatFragment(), MainContract, MusicSetView {
    /**
     * The one running pulse animation, or null when stopped; startPulse and stopPulse keep at most
     * one alive.
     */
    private var pulseAnimator: ValueAnimator? = null
    private lateinit var mainView: MainView
    /**
     * Set at the end of initListeners, so onAttach only restarts the pulse once the views it
     * animates are set up.
     */
    private var initialized = false
    /**
     * Cleared by the level callback when no start level entry exists; it gates both the pulse and
     * the play click.
     */
    private var canClick = true

    private fun startPulse() {
        // Stopping first keeps repeated calls, such as onAttach followed by onResume, from
        // stacking two animators on the button.
        stopPulse()
        if (canClick) {
            // First pulse waits 800 ms and scales for 800 ms; each chained restart then waits 1800
            // - 800 = 1000 ms, giving an 1800 ms cycle.
            playPulse(800, 800)
        }
    }

    private fun loadLevelData() {
        LevelLoader.loadLevels(LevelLoadCallback(this))
    }

    // 根据关卡数据决定开始按钮是否可点击
    private class LevelLoadCallback(fragment: MainFragment) : LevelLoader.LevelLoadCallback {
        /**
         * A load that finishes after the fragment is released finds null here and does nothing.
         */
        private val weakRef = WeakReference(fragment)

        override fun onProgress(progress: Float) {
        }

        override fun onSuccess(data: LevelLoader.LevelData) {
            val fragment = weakRef.get() ?: return
            val startLevelData = data.startLevelData
            // The first non-null entry enables play and returns early; an empty or all-null array
            // falls through to disable it.
            for (i in startLevelData.indices) {
                startLevelData[i]?.let {
                    fragment.canClick = true
                    fragment.startPulse()
                    return
                }
            }
            fragment.canClick = false
            fragment.stopPulse()
        }

        override fun onFailed(error: String) {
        }
    }

    private fun updateSignInVisibility() {
        val current: Int = SPConfig.GET_DOT_CURRENT_LEVEL.getValue()
        val showLevel: Int = SPConfig.COURSE_SHOW_AUTO_CONNECT_ALL.getValue()
        val ivSignIn = mView.findViewById<View>(R.id.iv_sign_in)
        // Shown once the current level reaches the threshold, so current 5 with threshold 5 is
        // visible and 4 is hidden.
        ivSignIn.visibility = if ((current >= showLevel)) View.VISIBLE else View.GONE
    }

    private fun stopPulse() {
        pulseAnimator?.let {
            // Listeners must go before cancel, because cancel fires onAnimationEnd, whose
            // playPulse call would otherwise start a new loop.
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        pulseAnimator = null
    }

    override fun onViewsReady() {
        super.onViewsReady()
        ViewUtils.setPressScale(findView<View>(R.id.iv_sign_in), 0.95f)
        ViewUtils.setPressScale(findView<View>(R.id.iv_set), 0.95f)
        ViewUtils.setPressScale(findView<View>(R.id.iv_remove_ad), 0.95f)
        ViewUtils.setPressScale(findView<View>(R.id.iv_sub), 0.95f)
        ViewUtils.setPressScale(findView<View>(R.id.iv_image_group), 0.95f)
        ViewUtils.setPressScale(findView<View>(R.id.rl_play), 0.98f)
        bindClickIds(
            R.id.rl_root,
            R.id.iv_sign_in,
            R.id.iv_set,
            R.id.rl_play,
            R.id.iv_remove_ad,
            R.id.iv_sub,
            R.id.iv_image_group
        )
        // Hands this fragment to the host as its contract, and the SettingsHelper listener is what
        // delivers onSubscribeChanged.
        mainView.setContract(this)
        SettingsHelper.addListener(this)
    }

    override fun initListeners() {
        super.initListeners()
        // 调整logo位置
        findView<View>(R.id.iv_logo).apply {
            val params = layoutParams as RelativeLayout.LayoutParams
            // Margins are scaled from a 640-wide reference, so a 1080 px screen gives 1080 * 70 /
            // 640 = 118 px.
            params.bottomMargin = (DensityUtils.getScreenWidth() * 70 / 640f).toInt()
            layoutParams = params
        }
        // 调整底部布局位置
        findView<View>(R.id.ll_btm).apply {
            val params = layoutParams as RelativeLayout.LayoutParams
            params.topMargin = (DensityUtils.getScreenWidth() * 40 / 640f).toInt()
            layoutParams = params
        }
        setNewPlayCount(SPConfig.GET_DOT_NEW_PLAY_COUNT.getValue())
        updateAdVisibility()
        updateSignInVisibility()
        initialized = true
    }

    override fun updateAdVisibility() {
        // Either flag alone counts as subscribed and hides the remove-ad button.
        val isSubscribe = IxtaFenConfig.IS_SUBSCRIBE.getValue() || IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue()
        val ivRemoveAd = mView.findViewById<View>(R.id.iv_remove_ad)
        ivRemoveAd.visibility = if (isSubscribe) View.GONE else View.VISIBLE
        // 调整底部订阅按钮和图组的位置
        val ivSub = mView.findViewById<View>(R.id.iv_sub)
        val ivImageGroup = mView.findViewById<View>(R.id.rl_image_group)

        val subParam = ivSub.layoutParams as RelativeLayout.LayoutParams
        val ivImageGroupParam = ivImageGroup.layoutParams as RelativeLayout.LayoutParams

        // With remove-ad hidden, both neighbours get a 26dp inset; otherwise the subscribe button
        // sits flush and the image group gets 15dp.
        if (isSubscribe) {
            subParam.rightMargin = DensityUtils.dp2px(26f).toInt()
            ivImageGroupParam.leftMargin = DensityUtils.dp2px(26f).toInt()
        } else {
            subParam.rightMargin = 0
            ivImageGroupParam.leftMargin = DensityUtils.dp2px(15f).toInt()
        }

        ivSub.layoutParams = subParam
        ivImageGroup.layoutParams = ivImageGroupParam
    }

    override fun setNewPlayCount(sum: Int) {
        val tvNewPlaySum = mView.findViewById<AppCompatTextView>(R.id.tv_new_play_sum)
        tvNewPlaySum.text = sum.toString()
        // A count of zero or below hides the badge.
        tvNewPlaySum.visibility = if (sum > 0) View.VISIBLE else View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainView) {
            mainView = context
        }
        // A reattach after setup resumes the pulse without waiting for onResume.
        if (initialized) {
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

    override fun initData() {
        super.initData()
        loadLevelData()
    }

    override fun refresh() {
        // 关卡数据刷新
        loadLevelData()
        // 签到按钮刷新
        updateSignInVisibility()
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.iv_sign_in -> mainView.openSignIn()
            R.id.iv_set -> mainView.openSettings()

            R.id.rl_play -> {
                // The sound plays on every tap, even while play is disabled.
                SoundHelper.playSound()
                if (canClick) {
                    stopPulse()
                    // The stored value plus one is started, so a stored 4 opens level 5.
                    val level = (SPConfig.GET_DOT_CURRENT_LEVEL.getValue<Int>() + 1)
                    mainView.startLevel(level, false)
                }
            }

            R.id.iv_remove_ad -> mainView.openRemoveAd()
            R.id.iv_sub -> mainView.openSubscribe()
            R.id.iv_image_group -> mainView.openImageGroup()
        }
    }

    override fun getLayoutId() = R.layout.fgm_main

    override fun onSubscribeChanged(isSubscribe: Boolean): Boolean {
        // Re-applies visibility and margins on each subscription change, then returns false.
        updateAdVisibility()
        return false
    }

    // 开始按钮的缩放动画，结束后循环播放
    private fun playPulse(delay: Long, duration: Long) {
        // Animates "s" through 1, 1.1 and back to 1, so the button grows by ten percent and
        // settles.
        val animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("s", 1f, 1.1f, 1f)
        )
        pulseAnimator = animator
        animator.duration = duration
        animator.startDelay = delay
        animator.interpolator = LinearInterpolator()
        val rlPlay = findView<View>(R.id.rl_play)
        animator.addUpdateListener { anim: ValueAnimator ->
            val scale = anim.getAnimatedValue("s") as Float
            rlPlay.scaleX = scale
            rlPlay.scaleY = scale
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Each end builds a fresh animator with delay 1800 minus duration, and it replaces
                // pulseAnimator so stopPulse always cancels the latest one.
                playPulse(1800 - duration, duration)
            }
        })
        animator.start()
    }
}
