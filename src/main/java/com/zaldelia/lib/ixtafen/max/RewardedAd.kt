/*
 * Runs the same load, reload and retry cycle as InterstitialAd for a MAX rewarded ad and adds a
 * reward callback forwarded to both listeners. The constructor starts the first load, and close or
 * display failure triggers a new one. Failed loads retry on the main handler after 2, 4 and up to
 * 64 seconds. Video start and completion events are received but produce no callbacks.
 */
package com.zaldelia.lib.ixtafen.max

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.lib.ixtafen.ads.AdManager
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.model.AdInfo

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * 激励视频广告类，实现激励视频广告的加载、显示、重试和奖励发放功能
 * @param adUnitId 激励视频广告单元ID
 * @param activity 宿主Activity
 */
class RewardedAd(adUnitId: String, activity: Activity) : BaseAd(), MaxRewardedAdListener {
    /**
     * Obtained through MaxRewardedAd.getInstance rather than a constructor.
     */
    private val rewardedAd: MaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
    private var retryCount = 0
    /**
     * Kept as one instance so clear can remove it from the handler queue.
     */
    private val retryRunnable = Runnable { this.retryLoad() }

    init {
        rewardedAd.setListener(this)
        rewardedAd.setRevenueListener { ad: MaxAd -> this.onAdRevenuePaid(ad) }
        // Both listeners are still null here, so this first onAdLoading is not delivered.
        loadAd()
    }

    /**
     * 广告收益回调处理
     * @param ad 产生收益的MAX广告对象
     */
    private fun onAdRevenuePaid(ad: MaxAd) {
        trackRevenue(ad)
    }

    /**
     * 广告是否准备就绪
     * @return true表示激励视频广告已加载完成
     */
    override val isReady: Boolean
        get() = rewardedAd.isReady

    /**
     * 获取广告类型
     * @return 广告类型字符串"Rewarded"
     */
    override val adType: String
        get() = "Rewarded"


    /**
     * 加载激励视频广告
     */
    private fun loadAd() {
        // 发送加载中事件
        val adInfo = AdInfo()
        adInfo.adId = rewardedAd.getAdUnitId()
        adInfo.type = adType
        adInfo.name = ""
        adInfo.page = ""

        primaryListener?.onAdLoading(adInfo)
        secondaryListener?.onAdLoading(adInfo)

        rewardedAd.loadAd()
    }

    /**
     * 重试加载激励视频广告
     */
    private fun retryLoad() {
        // Skips the onAdLoading events that loadAd sends.
        rewardedAd.loadAd()
    }

    /**
     * 清理资源，销毁激励视频广告
     */
    override fun clear() {
        // Removing the callback before destroy stops a queued retry from loading on the destroyed
        // ad.
        IxtafenApplication.handler.removeCallbacks(retryRunnable)
        rewardedAd.destroy()
        super.clear()
    }

    /**
     * 激励视频开始播放事件处理
     * @param ad 开始播放的MAX广告对象
     */
    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    /**
     * 激励视频完成播放事件处理
     * @param ad 完成播放的MAX广告对象
     */
    override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }

    /**
     * 用户获得奖励回调处理
     * @param ad 触发奖励的MAX广告对象
     * @param reward 奖励信息
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        // 通知监听器发放奖励
        primaryListener?.onUserRewarded(AdManager.toAdInfo(ad))
        // Only the AdInfo is passed on, not the reward amount or label, and toAdInfo is called
        // separately for each listener.
        secondaryListener?.onUserRewarded(AdManager.toAdInfo(ad))
    }

    /**
     * 广告显示失败时重新加载
     * @param ad 显示失败的激励视频广告
     * @param error 错误信息
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        super.onAdDisplayFailed(ad, error)
        // A failed display starts a fresh load so a later show has a chance of a ready ad.
        loadAd()
    }

    /**
     * 广告关闭后重新加载
     * @param ad 被关闭的激励视频广告
     */
    override fun onAdHidden(ad: MaxAd?) {
        super.onAdHidden(ad)
        // BaseAd.onAdHidden has already sent hidden and closed; reloading keeps the next ad ready.
        loadAd()
    }

    /**
     * 广告加载失败处理，实现重试机制
     * @param adUnitId 广告单元ID
     * @param error 错误信息
     */
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        super.onAdLoadFailed(adUnitId, error)

        // One retry is posted per failure; for example, the third failure in a row waits 2^3 = 8
        // s. A retry that fails comes back here to post the next one.
        retryCount++
        // 重试延迟，首次重试使用2秒，后续每次乘以2，上限为64秒
        val delayMillis =
            TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryCount).toDouble()).toLong())

        IxtafenApplication.handler.postDelayed(retryRunnable, delayMillis)
    }

    /**
     * 广告加载成功时重置重试计数
     * @param ad 加载成功的激励视频广告
     */
    override fun onAdLoaded(ad: MaxAd?) {
        super.onAdLoaded(ad)
        // Reset after success so a later failure starts again at 2 s.
        retryCount = 0
    }

    /**
     * 显示激励视频广告
     * @param listener 事件监听器
     */
    fun show(listener: AdEventListener?) {
        // If the ad is not ready, the call only replaces the primary listener, and no event
        // reports that nothing was shown.
        attachPrimaryListener(listener)
        if (isReady) {
            rewardedAd.showAd()
        }
    }
}
