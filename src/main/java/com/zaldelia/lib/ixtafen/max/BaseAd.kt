/*
 * Common MAX event handling for the ad classes that extend it. Every callback converts the MaxAd
 * into an AdInfo via AdManager.toAdInfo and passes it to a primary and then a secondary
 * AdEventListener. Subclasses supply isReady, which gates load notifications, and adType, which
 * labels AdInfo and failure messages. They also call trackRevenue from their revenue listeners.
 * The primary listener is replaced on each show, the secondary one is set separately, and clear
 * drops both.
 */
package com.zaldelia.lib.ixtafen.max

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.lib.ixtafen.ads.AdManager
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.model.AdInfo

/**
 * 广告基类，提供统一的广告处理逻辑和事件回调管理
 * 实现MaxAdListener接口，统一处理所有广告事件
 */
abstract class BaseAd : MaxAdListener {
    /** 次要事件监听器 */
    protected var secondaryListener: AdEventListener? = null

    /** 主要事件监听器 */
    protected var primaryListener: AdEventListener? = null

    /**
     * 判断广告是否准备就绪
     * @return true表示广告已加载完成可以显示
     */
    abstract val isReady: Boolean

    /**
     * 获取广告类型
     * @return 广告类型字符串，用于标识广告种类
     */
    abstract val adType: String

    /**
     * 附加主要事件监听器
     * @param listener 要附加的事件监听器
     */
    protected fun attachPrimaryListener(listener: AdEventListener?) {
        // Same effect as attachListener but reachable only from subclasses; RewardedAd.show uses
        // it.
        primaryListener = listener
    }

    /**
     * 设置主要事件监听器
     * @param listener 要设置的事件监听器
     */
    fun attachListener(listener: AdEventListener?) {
        primaryListener = listener
    }

    /**
     * 设置次要事件监听器
     * @param listener 要设置的事件监听器
     */
    fun attachSecondaryListener(listener: AdEventListener?) {
        secondaryListener = listener
    }

    /**
     * 清理资源，释放监听器引用
     */
    open fun clear() {
        // Once both references are null, any later MAX callback is dropped without notifying
        // anyone.
        secondaryListener = null
        primaryListener = null
    }

    /**
     * 广告点击事件处理
     * @param ad 被点击的MAX广告对象
     */
    override fun onAdClicked(ad: MaxAd?) {
        // The primary listener is notified before the secondary, here and in every handler below.
        val adInfo = AdManager.toAdInfo(ad)
        primaryListener?.onAdClicked(adInfo)
        secondaryListener?.onAdClicked(adInfo)
    }

    /**
     * 广告显示失败事件处理
     * @param ad 显示失败的MAX广告对象
     * @param error 错误信息
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        val adInfo = AdManager.toAdInfo(ad)
        // When MAX gives no message, the text falls back to one built from adType and
        // ad?.adUnitId, which reads null if ad is null.
        primaryListener?.onAdDisplayFailed(adInfo, Exception(error?.message ?: "${adType}  onAdDisplayFailed adUnitId->  ${ad?.adUnitId} "))
        secondaryListener?.onAdDisplayFailed(adInfo, Exception(error?.message ?: "${adType}  onAdDisplayFailed adUnitId->  ${ad?.adUnitId} "))
    }

    /**
     * 广告显示事件处理
     * @param ad 显示的MAX广告对象
     */
    override fun onAdDisplayed(ad: MaxAd?) {
        val adInfo = AdManager.toAdInfo(ad)
        primaryListener?.onAdDisplayed(adInfo)
        secondaryListener?.onAdDisplayed(adInfo)

        // 发送广告展示事件
        primaryListener?.onAdImpression(adInfo)
        secondaryListener?.onAdImpression(adInfo)
    }

    /**
     * 广告隐藏事件处理
     * @param ad 隐藏的MAX广告对象
     */
    override fun onAdHidden(ad: MaxAd?) {
        val adInfo = AdManager.toAdInfo(ad)
        primaryListener?.onAdHidden(adInfo)
        secondaryListener?.onAdHidden(adInfo)
        
        // 同时触发关闭事件
        primaryListener?.onAdClosed(adInfo)
        secondaryListener?.onAdClosed(adInfo)
    }

    /**
     * 广告加载失败事件处理
     * @param adUnitId 广告单元ID
     * @param error 错误信息
     */
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // A load failure carries only the unit id, so AdInfo is filled by hand, with an empty id
        // when adUnitId is null.
        val adInfo = AdInfo()
        adInfo.adId = adUnitId ?: ""
        adInfo.type = adType
        adInfo.name = ""
        adInfo.page = ""
        primaryListener?.onAdLoadFailed(adInfo, Exception(error?.message ?: "${adType}  onAdLoadFailed:  adUnitId-> $adUnitId "))
        secondaryListener?.onAdLoadFailed(adInfo, Exception(error?.message ?: "${adType}  onAdLoadFailed:  adUnitId-> $adUnitId "))
    }

    /**
     * 广告加载成功事件处理
     * @param ad 加载成功的MAX广告对象
     */
    override fun onAdLoaded(ad: MaxAd?) {
        // Load success is forwarded only when the subclass reports ready. BannerAd always does;
        // the full-screen classes ask their MAX object.
        val isReadyAd: Boolean = isReady
        if (isReadyAd) {
            val adInfo = AdManager.toAdInfo(ad)
            primaryListener?.onAdLoaded(adInfo)
            secondaryListener?.onAdLoaded(adInfo)
        }
    }

    /**
     * 跟踪广告收益，发送给Adjust统计平台
     * @param ad 产生收益的MAX广告对象
     */
    protected fun trackRevenue(ad: MaxAd?) {
        // Skipped when Adjust is off or ad is null. Otherwise the revenue is reported in USD
        // together with the network, unit and placement.
        if (IxtafenApplication.adjustEnabled && ad != null) {
            val adjustAdRevenue = AdjustAdRevenue("applovin_max_sdk")
            adjustAdRevenue.setRevenue(ad.getRevenue(), "USD")
            adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName())
            adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId())
            adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement())
            Adjust.trackAdRevenue(adjustAdRevenue)
        }
    }
}
