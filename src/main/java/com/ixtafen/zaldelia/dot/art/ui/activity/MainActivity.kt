/*
 * Hosts the home screen of a dot-connecting puzzle game: it swaps fragments into the R.id.fl
 * container, handles callbacks from them through the listener interfaces it implements, and looks
 * up a level before launching DotGameActivity. On creation it copies subscription and in-app
 * purchase state from BillingManager into IxtaFenConfig flags, then registers adHelper and itself
 * with ActionBroadcaster. Child fragments hand back a StringTripleMatcher and a MainView through
 * onSuper and onPackage. Those references later update the new-play counter, the sign-in badge and
 * the ad layout. The rota_anim view is shown while a level is fetched and hidden on back press, on
 * resume, or when no level is found.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.common.PrivacyPolicyDialogs
import com.ixtafen.zaldelia.dot.art.billing.BillingManager
import com.ixtafen.zaldelia.dot.art.config.CourseConfig
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.callback.PuzzleActionListener
import com.ixtafen.zaldelia.dot.art.dialog.AdLoadingDialog
import com.ixtafen.zaldelia.dot.art.dialog.OnFinishListener
import com.ixtafen.zaldelia.dot.art.dialog.RemoveAdDialog
import com.ixtafen.zaldelia.dot.art.dialog.SignInDialog
import com.ixtafen.zaldelia.dot.art.dialog.SubSuccessTipDialog
import com.ixtafen.zaldelia.dot.art.home.MainFragment
import com.ixtafen.zaldelia.dot.art.home.MainFragment2
import com.ixtafen.zaldelia.dot.art.home.MainView
import com.ixtafen.zaldelia.dot.art.home.SettingFragment
import com.ixtafen.zaldelia.dot.art.home.StringTripleMatcher
import com.ixtafen.zaldelia.dot.art.home.SubscribeFragment
import com.ixtafen.zaldelia.dot.art.home.SvgImgFragment
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.ActionListener
import com.ixtafen.zaldelia.dot.art.play.MainFragmentPrefs
import com.ixtafen.zaldelia.dot.art.play.StarBackground
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseAdActivity
import com.ixtafen.zaldelia.dot.art.ui.view.RotaPlayAnimation
import com.ixtafen.zaldelia.dot.art.util.DateComparator
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ixtafen.ads.AdManager
import com.zaldelia.lib.ixtafen.ads.AdState
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.ads.AppLovinPrivacy
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ixtafen.model.AdInfo
import com.zaldelia.utils.UrlOpener
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.ThrottleUtils
import com.zaldelia.utils.AsyncExportTask
import io.reactivex.ObservableEmitter
import java.util.UUID

class MainActivity : BaseAdActivity(), PuzzleActionListener, ActionListener, OnFinishListener, SubscribeListener {

    /**
     * Last fragment passed to switchFragment, null until initFragments runs; onBackPressed
     * compares its class name with homeFragment's to choose between exiting and returning home.
     */
    private var currentFragment: Fragment? = null

    /**
     * The lazy fields use LazyThreadSafetyMode.NONE, which skips locking, so they must only be
     * touched from one thread, here the UI thread; this SvgImgFragment is the only fragment that
     * receives forwarded permission results.
     */
    private val permissionFragment by lazy(LazyThreadSafetyMode.NONE) { SvgImgFragment() }
    private val rotaAnim by lazy(LazyThreadSafetyMode.NONE) { findViewById<RotaPlayAnimation>(R.id.rota_anim) }
    private val shopFragment by lazy(LazyThreadSafetyMode.NONE) { SubscribeFragment() }
    private val listFragment by lazy(LazyThreadSafetyMode.NONE) { SettingFragment() }
    private val starAnimHelper by lazy(LazyThreadSafetyMode.NONE) { StarBackground(mContext, findViewById(R.id.rl_star_anim)) }
    /**
     * The choice is fixed on first access: a stored value of 2 picks MainFragment and any other
     * value picks MainFragment2; initFragments uses the same test to set the rotation mode of
     * rota_anim.
     */
    private val homeFragment: Fragment by lazy(LazyThreadSafetyMode.NONE) { if (MainFragmentPrefs.getMainFragmentUseWho() == 2) MainFragment() else MainFragment2() }
    private val adHelper by lazy(LazyThreadSafetyMode.NONE) { ActionBroadcaster(mContext, this) }

    private var pageListener: StringTripleMatcher? = null
    private var gameListener: MainView? = null
    /**
     * Makes the privacy-policy check in onResume run once per activity instance.
     */
    private var firstResume = true
    /**
     * Cleared only when the sign-in dialog is actually shown, so the automatic check keeps
     * retrying on every resume until it fires once.
     */
    private var levelCheckPending = true

    override fun getLayoutResId(): Int {
        // The same status bar style is applied again whenever the window regains focus.
        SystemUiHelper.setStatusBarStyle(window, 0, false)
        return R.layout.activity_main
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        super.onCreate2(savedInstanceState)
        // If billing is already connected, purchases are synced at once; otherwise it connects
        // first and syncs only on success, leaving the stored flags untouched on failure.
        if (BillingManager.instance.isReady()) {
            setupBilling()
        } else {
            BillingManager.instance.connect { success, _ ->
                if (success) setupBilling()
            }
        }

        adHelper.register(mContext)
    }

    private fun setupBilling() {
        // 设置订阅购买监听
        BillingManager.instance.querySubsPurchases { success, _, purchases ->
            if (!success) return@querySubsPurchases

            // Captured before the loop so a change can be detected; for example, if it was true
            // and no weekly or monthly purchase is returned, IS_SUBSCRIBE becomes false and, since
            // true differs from false, a broadcast is sent.
            val wasSubscribed = IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>()
            var subscribedNow = false

            for (purchase in purchases) {
                // Only the first SKU of each purchase is checked; an empty list leaves
                // subscribedNow false, which resets IS_SUBSCRIBE below.
                when (purchase.skus[0]) {
                    "weekly", "monthly" -> {
                        // IS_USE_SUB records that a subscription has existed at some point;
                        // nothing in this class sets it back to false.
                        IxtaFenConfig.IS_USE_SUB.value(true)
                        IxtaFenConfig.IS_SUBSCRIBE.value(true)
                        subscribedNow = true
                    }
                }
            }

            if (!subscribedNow) {
                IxtaFenConfig.IS_SUBSCRIBE.value(false)
            }

            // 订阅状态变更时通知全局
            if (wasSubscribed != subscribedNow) {
                // Sent only when the state actually changes, in either direction.
                ActionBroadcaster.sendSubscribeSuccess(mContext, false)
            }

            // Every unacknowledged purchase is acknowledged, whatever its SKU, with null callbacks
            // so the outcome is not observed.
            for (purchase in purchases) {
                if (!purchase.isAcknowledged) {
                    BillingManager.instance.acknowledgePurchase(purchase, null, null)
                }
            }

        }

        // 非订阅属性（如去广告）
        if (!(IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>())) {
            // Runs only while the no-ads flag is unset; owned "noads" purchases are consumed here,
            // so the flag is granted from the purchase history query that follows instead.
            BillingManager.instance.queryInAppPurchases { success, _, purchases ->

                if (!success) return@queryInAppPurchases

                for (purchase in purchases) {
                    when (purchase.skus[0]) {
                        "noads" -> BillingManager.instance.consumePurchase(purchase, null, null)
                    }
                }
            }

            BillingManager.instance.queryInAppPurchaseHistory { success, _, records ->
                        if (!success) return@queryInAppPurchaseHistory

                        // A null history list is treated as empty.
                        for (record in records.orEmpty()) {
                            when (record.skus[0]) {
                                "noads" -> {
                                    // onFinish refreshes the ad layout of the registered MainView
                                    // so the change shows at once.
                                    IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value(true)
                                    onFinish()
                                }

                            }
                        }
                    }
        }

        // 订阅历史至订阅状态
        if (!(IxtaFenConfig.IS_USE_SUB.value() as Boolean)) {
            // Only checked while IS_USE_SUB is false; a past weekly or monthly record sets
            // IS_USE_SUB but leaves IS_SUBSCRIBE as the current-purchase query set it.
            BillingManager.instance.querySubsPurchaseHistory { success, _, records ->
                        if (!success) return@querySubsPurchaseHistory

                        for (record in records.orEmpty()) {
                            when (record.skus[0]) {
                                "weekly", "monthly" -> {
                                    IxtaFenConfig.IS_USE_SUB.value(true)
                                }
                            }
                        }
                    }
        }
    }

    /**
     * Returns true when the dialog was shown; the flag is cleared only in onAccept, so closing the
     * dialog with back lets it appear again for the next activity instance.
     */
    private fun showPolicyIfNeeded(): Boolean {
        if (SPConfig.IS_SHOW_POLICY.value as Boolean) {
            PrivacyPolicyDialogs.showPrivacyPolicy(this, object : PrivacyPolicyDialogs.PrivacyPolicyListener() {
                override fun onAccept() {
                    // The ad SDK consent flags are set before the policy flag is cleared.
                    AppLovinPrivacy.setHasUserConsent(true, this@MainActivity)
                    AppLovinPrivacy.setAgeRestrictedUser(false, this@MainActivity)
                    AppLovinPrivacy.setDoNotSell(false, this@MainActivity)
                    SPConfig.IS_SHOW_POLICY.value(false)
                }

                override fun onBack() {
                    // 关闭弹窗不强制退出，应用正常使用
                }
            })
            return true
        }
        return false
    }

    /**
     * Shows SignInDialog automatically once per instance when the stored level has reached
     * CourseConfig.courseShowAutoConnectAll and DateComparator returns 2 for the last sign-in
     * time. Example: level 5, target 3, difference 2 shows it and clears levelCheckPending; any
     * other difference leaves it pending for the next resume.
     */
    private fun checkSignInReward() {
        val currentLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value as Int
        val targetLevel = CourseConfig.courseShowAutoConnectAll
        if (levelCheckPending && currentLevel >= targetLevel) {
            if (DateComparator.getDayDifferenceLevel(SPConfig.GET_LAST_SIGN_IN_TIME.value as Long) == 2) {
                levelCheckPending = false
                SignInDialog(mContext).show()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        bindRotaAnim(R.id.rota_anim)
        // Paired with removeListener in onDestroy.
        ActionBroadcaster.addListener(this)
    }

    override fun initFragments() {
        super.initFragments()
        // Order here: animation mode and stars are set up, existing fragments are removed, then
        // the home fragment is placed, so currentFragment starts out as homeFragment.
        rotaAnim.setIsRotaAnimation(MainFragmentPrefs.getMainFragmentUseWho() == 2)
        starAnimHelper.startStars()
        UrlOpener.removeFragments(supportFragmentManager)
        switchFragment(homeFragment, false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // A decor height above zero means layout has happened. The y of R.id.view is stored as the
        // status bar height only if it lies in the top tenth: with a 2000 px decor, y = 80 is
        // under 200 and is stored, while y = 300 is ignored.
        if (hasFocus && window.decorView.height > 0) {
            val view = findViewById<View>(R.id.view)
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val y = location[1]
            if (y < window.decorView.height / 10) {
                SystemUiHelper.updateStatusBarHeight(y)
            }
        }
        if (hasFocus) {
            SystemUiHelper.setStatusBarStyle(window, 0, false)
        }
    }

    override fun onBackPressed() {
        val focusFragment = currentFragment
        // The overlay is hidden first. On the home fragment a press that ThrottleUtils does not
        // report as throttled for key -1 within 3000 ms only shows the exit tip, and a throttled
        // one exits. Any other fragment returns to home.
        if (rotaAnim.visibility == View.VISIBLE) {
            rotaAnim.visibility = View.GONE
        } else if (focusFragment == null || focusFragment.javaClass.name == homeFragment.javaClass.name) {
            if (!ThrottleUtils.isThrottled(-1, 3000)) {
                Toast.makeText(mContext, R.string.dot_click_exit_tip, Toast.LENGTH_SHORT).show()
            } else {
                super.onBackPressed()
            }
        } else {
            SoundPlayer.playCompleteSound()
            showHomeFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActionBroadcaster.removeListener(this)
        // Its fragments stay registered while another one is shown, so they are released with it.
        listOf(homeFragment, shopFragment, listFragment).forEach { ActionBroadcaster.removeListener(it as SubscribeListener) }
        // Unregisters the same context that onCreate2 registered.
        adHelper.unregister(mContext)
    }

    override fun onPause() {
        super.onPause()
        // Stars are cleared on pause and their timers restarted in onResume.
        starAnimHelper.clearStars()
    }

    override fun onResume() {
        super.onResume()
        // Runs before checkSignInReward at the end of this method, so that check reads the state
        // after any reset.
        DeviceUtils.resetDailySignInIfExpired()
        // Hides an overlay that may still be visible from a level launch.
        rotaAnim.visibility = View.GONE
        starAnimHelper.startTimers()
        if (firstResume) {
            firstResume = false
            showPolicyIfNeeded()
        }
        checkSignInReward()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded only while SvgImgFragment is attached.
        if (permissionFragment.isAdded) {
            permissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * onStatic, onPublic and onDefault each play the click sound and switch to the settings,
     * subscribe and SvgImg fragments respectively.
     */
    override fun onStatic() {
        SoundPlayer.playCompleteSound()
        switchFragment(listFragment, false)
    }

    override fun onPublic() {
        SoundPlayer.playCompleteSound()
        switchFragment(shopFragment, false)
    }

    override fun onDefault() {
        SoundPlayer.playCompleteSound()
        switchFragment(permissionFragment, false)
    }

    override fun onContinue() {
        // Resets the new-play counter both in storage and on the registered MainView.
        SPConfig.GET_DOT_NEW_PLAY_COUNT.value = 0
        gameListener?.setNewPlayCount(0)
    }

    override fun onSuper(listener: StringTripleMatcher) {
        pageListener = listener
    }

    override fun onRefreshAdapter(svgKey: String, playKey: String, previewPath: String) {
        // The counter grows unless pageListener reports a match; a null listener gives null, which
        // is not true, so it counts. Example: a stored 3 becomes 4 and the view shows 4. The
        // sign-in display is refreshed in every case.
        if (pageListener?.matches(svgKey, playKey, previewPath) != true) {
            val newPlayCount = SPConfig.GET_DOT_NEW_PLAY_COUNT
            val count = newPlayCount.value as Int
            newPlayCount.value = count + 1
            gameListener?.setNewPlayCount(count + 1)
        }
        gameListener?.refreshSignIn()
    }

    override fun onNative() {
        SoundPlayer.playCompleteSound()
        SignInDialog(mContext).show()
    }

    override fun onPackage(listener: MainView) {
        gameListener = listener
    }

    override fun onGoto() {
        SoundPlayer.playCompleteSound()
        RemoveAdDialog(mContext, this).show()
    }

    /**
     * Returns the input unchanged; the tip dialog appears only on success.
     */
    override fun onSubscribe(isSuccess: Boolean): Boolean {
        if (isSuccess) {
            SubSuccessTipDialog(mContext).show()
        }
        return isSuccess
    }

    override fun onFinish() {
        // Also reached from RemoveAdDialog, which receives this activity as its OnFinishListener,
        // and after the no-ads flag is set during the billing sync.
        gameListener?.updateAdLayout()
    }

    override fun onSwitch() {
        SoundPlayer.playCompleteSound()
        showHomeFragment()
    }

    override fun onShowAd() {
        // Shown only when ads are enabled and an interstitial is available; the loading dialog
        // comes first, then the ad, and once the ad finishes a tracking event is reported on the
        // UI thread.
        if (AdState.isAdEnabled() && AdManager.canShowInterstitial()) {
            val activity = this
            AdLoadingDialog.show(mContext, object : AdLoadingDialog.LoadingListener {
                override fun onLoaded() {
                    showAd(object : AdEventListener() {
                        override fun onAdFinished(adInfo: AdInfo?) {
                            super.onAdFinished(adInfo)
                            activity.runOnUiThread { showInterstitial() }
                        }

                        private fun showInterstitial() {
                            AnalyticsTracker.trackAdjust("mpwk8h")
                        }
                    })
                }
            })

        }
    }

    /**
     * Shows the overlay and, through the playAnimation callback, looks up the level. The task
     * emits [svgPath, svgKey, playKey, gameLevel] when the level exists or a single empty string
     * when it does not, and onNext tells the two apart by size. Example: a missing level gives a
     * one-element array, so the overlay is hidden and no game starts.
     */
    override fun onExtendsChanged(level: Int, replay: Boolean) {
        rotaAnim.visibility = View.VISIBLE
        rotaAnim.playAnimation {
            object : AsyncExportTask<Array<String>>() {
                override fun onNext(arr: Array<String>) {
                    super.onNext(arr)
                    if (arr.size > 1) {
                        DotGameActivity.start(mContext, arr[0], arr[1], arr[2], replay, arr[3].toInt())
                    } else {
                        rotaAnim.visibility = View.GONE
                    }
                }

                override fun subscribe(emitter: ObservableEmitter<Array<String>>) {
                    super.subscribe(emitter)
                    val svgPath = SvgInfoDao.getInstance().findByGameLevel(level)
                    if (svgPath != null) {
                        var playKey = svgPath.playKey
                        // An empty play key is replaced by a random UUID for this launch only; the
                        // new key is not saved back here.
                        if (TextUtils.isEmpty(playKey)) playKey = UUID.randomUUID().toString()
                        emitter.onNext(arrayOf(svgPath.svgPath, svgPath.svgKey, playKey!!, svgPath.gameLevel.toString()))
                    } else {
                        emitter.onNext(arrayOf(""))
                    }
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Same lookup and launch as onExtendsChanged, but started from the animateFade callback of
     * rota_anim.
     */
    override fun onCaseChanged(level: Int, replay: Boolean) {
        rotaAnim.visibility = View.VISIBLE
        rotaAnim.animateFade {
            object : AsyncExportTask<Array<String>>() {
                override fun onNext(arr: Array<String>) {
                    super.onNext(arr)
                    if (arr.size > 1) {
                        DotGameActivity.start(mContext, arr[0], arr[1], arr[2], replay, arr[3].toInt())
                    } else {
                        rotaAnim.visibility = View.GONE
                    }
                }

                override fun subscribe(emitter: ObservableEmitter<Array<String>>) {
                    super.subscribe(emitter)
                    val svgPath = SvgInfoDao.getInstance().findByGameLevel(level)
                    if (svgPath != null) {
                        var playKey = svgPath.playKey
                        if (TextUtils.isEmpty(playKey)) playKey = UUID.randomUUID().toString()
                        emitter.onNext(arrayOf(svgPath.svgPath, svgPath.svgKey, playKey!!, svgPath.gameLevel.toString()))
                    } else {
                        emitter.onNext(arrayOf(""))
                    }
                    emitter.onComplete()
                }
            }
        }
    }

    override fun onViewChanged(v: View?) {
        super.onViewChanged(v)
        when (v?.id) {
            else -> {}
        }
    }

    /**
     * The fragment is tagged with its class name and committed with commitAllowingStateLoss, so a
     * commit after the state is saved does not throw. currentFragment is updated right away,
     * before the transaction runs.
     */
    private fun switchFragment(fragment: Fragment, fromBackStack: Boolean) {
        val manager = supportFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            if (currentFragment != null) {
                manager.replace(R.id.fl, fragment, fragment.javaClass.name)
            } else {
                manager.replace(R.id.fl, fragment, fragment.javaClass.name)
            }
        } else {
            manager.replace(R.id.fl, fragment, fragment.javaClass.name)
        }
        manager.commitAllowingStateLoss()
        currentFragment = fragment
    }

    private fun showHomeFragment() {
        // Used by back presses from other fragments and by onSwitch.
        switchFragment(homeFragment, true)
    }
}
