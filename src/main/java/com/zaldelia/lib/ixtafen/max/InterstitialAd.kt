/*
 * Keeps one MAX interstitial loaded. The constructor starts the first load, and every close or
 * display failure starts another. A failed load retries on the main handler with a capped
 * exponential delay. show displays the ad only when it is ready and otherwise does nothing, and
 * clear cancels any pending retry before destroying the ad.
 */
package com.zaldelia.lib.ixtafen.max

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.model.AdInfo

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * 插屏广告类，实现插屏广告的加载、显示和重试功能
 * @param adUnitId 插屏广告单元ID
 * @param activity 宿主Activity
 */
class InterstitialAd(adUnitId: String, activity: Activity) : BaseAd() {
    private val interstitialAd: MaxInterstitialAd
    private var retryCount = 0

    /**
     * A single Runnable instance, so clear can cancel a pending retry with removeCallbacks.
     */
    private val retryRunnable = Runnable { this.retryLoad() }

    init {
        this.interstitialAd = MaxInterstitialAd(adUnitId, activity)
        this.interstitialAd.setListener(this)
        this.interstitialAd.setRevenueListener { ad: MaxAd -> this.onAdRevenuePaid(ad) }
        // Runs during construction while both listeners are still null, so this first onAdLoading
        // reaches no one.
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
     * @return true表示插屏广告已加载完成
     */
    override val isReady: Boolean
        get() = interstitialAd.isReady()

    /**
     * 获取广告类型
     * @return 广告类型字符串"Interstitial"
     */
    override val adType: String
        get() = "Interstitial"

    /**
     * 加载插屏广告
     */
    private fun loadAd() {
        // 发送加载中事件
        val adInfo = AdInfo()
        adInfo.adId = interstitialAd.getAdUnitId()
        adInfo.type = adType
        adInfo.name = ""
        adInfo.page = ""

        primaryListener?.onAdLoading(adInfo)
        secondaryListener?.onAdLoading(adInfo)

        interstitialAd.loadAd()
    }

    /**
     * 重试加载插屏广告
     */
    private fun retryLoad() {
        // Unlike loadAd, a retry sends no onAdLoading event.
        interstitialAd.loadAd()
    }

    /**
     * 清理资源，销毁插屏广告
     */
    override fun clear() {
        // Cancelling first stops a queued retry from calling loadAd on the destroyed ad.
        IxtafenApplication.handler.removeCallbacks(retryRunnable)
        interstitialAd.destroy()
        super.clear()
    }

    /**
     * 插屏广告关闭后重新加载
     * @param ad 被关闭的插屏广告
     */
    override fun onAdHidden(ad: MaxAd?) {
        super.onAdHidden(ad)
        // Reloads right after close so the next show can find a ready ad.
        loadAd()
    }

    /**
     * 广告显示失败时重新加载
     * @param ad 显示失败的插屏广告
     * @param error 错误信息
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        super.onAdDisplayFailed(ad, error)
        loadAd()
    }

    /**
     * 广告加载失败处理，实现重试机制
     * @param adUnitId 广告单元ID
     * @param error 错误信息
     */
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        super.onAdLoadFailed(adUnitId, error)

        // Each failure posts one retry, and a retry that fails again comes back here to post the
        // next one. Retries therefore continue until a load succeeds or clear runs.
        retryCount++
        // 重试延迟，首次重试使用2秒，后续每次乘以2，上限为64秒
        val delayMillis =
            TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryCount).toDouble()).toLong())

        IxtafenApplication.handler.postDelayed(retryRunnable, delayMillis)
    }

    /**
     * 广告加载成功时重置重试计数
     * @param ad 加载成功的插屏广告
     */
    override fun onAdLoaded(ad: MaxAd?) {
        super.onAdLoaded(ad)
        // Reset after the listeners are notified, so the next failure waits 2 s again.
        retryCount = 0
    }

    /**
     * 显示插屏广告
     * @param listener 事件监听器
     */
    fun show(listener: AdEventListener?) {
        // The listener is replaced even when nothing is shown. If the ad is not ready, no callback
        // fires and the caller gets no signal.
        primaryListener = listener
        if (isReady) {
            interstitialAd.showAd()
        }
    }
}
