/*
 * Shows a bottom-anchored adaptive MAX banner inside the activity's content view. show creates the
 * MaxAdView on first use or re-attaches the existing one. Each attach reports onAdLoading, sizes
 * and positions the view, and starts a load. hide detaches the view and stops refresh but keeps it
 * for reuse, while clear destroys it so the next show builds a new one. Revenue callbacks go to
 * BaseAd.trackRevenue.
 */
package com.zaldelia.lib.ixtafen.max

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.model.AdInfo

/**
 * Banner广告类，实现横幅广告显示功能
 * 支持自适应尺寸和自动刷新
 * @param adUnitId 横幅广告单元ID
 */
class BannerAd(private val adUnitId: String) : BaseAd(), MaxAdViewAdListener {
    /**
     * Null until the first show and again after clear; hide leaves it non-null.
     */
    private var adView: MaxAdView? = null

    /**
     * 创建横幅广告视图
     * @param activity 宿主Activity
     * @param yPosition 底部边距
     */
    private fun createBanner(activity: Activity, yPosition: Float) {
        // The listeners are set before attachBanner calls loadAd, so the load callbacks of the
        // first request already reach BaseAd.
        adView = MaxAdView(adUnitId, activity)
        adView!!.setListener(this)
        adView!!.setRevenueListener { ad: MaxAd -> this.onAdRevenuePaid(ad) }
        attachBanner(activity, yPosition)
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
     * @return true表示横幅广告已加载完成
     */
    override val isReady: Boolean
        get() = true

    /**
     * 获取广告类型
     * @return 广告类型字符串"Banner"
     */
    override val adType: String
        get() = "Banner"

    /**
     * 附加横幅广告到布局
     * @param activity 宿主Activity
     * @param yPosition Y轴位置（底部边距）
     */
    private fun attachBanner(activity: Activity, yPosition: Float) {
        // AdInfo is built by hand because no MaxAd exists yet. Both listeners receive onAdLoading
        // on every attach, including re-shows.
        val adInfo = AdInfo()
        adInfo.adId = adView?.getAdUnitId() ?: "unknow"
        adInfo.type = adType
        adInfo.name = ""
        adInfo.page = ""
        primaryListener?.onAdLoading(adInfo)
        secondaryListener?.onAdLoading(adInfo)

        // 计算自适应尺寸
        val heightDp: Int = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        // The adaptive height comes in dp and is converted to pixels. Width -1 is MATCH_PARENT,
        // and yPosition becomes a bottom margin truncated to whole pixels, e.g. 48.9f gives 48.
        val heightPx: Int = AppLovinSdkUtils.dpToPx(activity, heightDp)
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(-1, heightPx)
        params.gravity = Gravity.BOTTOM
        params.bottomMargin = yPosition.toInt()
        adView!!.setLayoutParams(params)
        adView!!.setExtraParameter("adaptive_banner", "true")
        adView!!.setBackgroundColor(0)

        // 添加到Activity内容视图
        val rootView: ViewGroup = activity.findViewById(android.R.id.content)
        // A View can have only one parent, so it is detached first; otherwise addView would throw
        // when the banner is shown again.
        if (adView!!.getParent() != null) {
            val parent: ViewGroup = adView!!.getParent() as ViewGroup
            parent.removeView(adView)
        }
        rootView.addView(adView)
        // Runs on every attach, so each show requests a fresh ad.
        adView!!.loadAd()
    }

    /**
     * 隐藏横幅广告
     */
    fun hide() {
        // Detaching, GONE and stopAutoRefresh leave the view alive; show reverses each of these
        // steps.
        if (adView != null) {
            if (adView!!.getParent() != null) {
                val parent: ViewGroup = adView!!.getParent() as ViewGroup
                parent.removeView(adView)
            }
        }
        if (adView != null) {
            adView!!.setVisibility(View.GONE)
            adView!!.stopAutoRefresh()
        }
    }

    /**
     * 清理资源，销毁横幅广告
     */
    override fun clear() {
        // Destroying and nulling sends the next show down the createBanner path; super.clear then
        // drops both listeners.
        if (adView != null) {
            adView!!.destroy()
            adView = null
        }
        super.clear()
    }

    /**
     * 显示横幅广告
     * @param activity 宿主Activity
     * @param yPosition 底部边距
     * @param listener 事件监听器
     */
    fun show(activity: Activity, yPosition: Float, listener: AdEventListener?) {
        // Replaces only the primary listener; any secondary listener stays attached.
        primaryListener = listener
        if (adView != null) {
            attachBanner(activity, yPosition)
        } else {
            createBanner(activity, yPosition)
        }
        // Both branches above leave adView non-null. Visibility and auto-refresh are restored here
        // because hide turns them off.
        adView!!.setVisibility(View.VISIBLE)
        adView!!.startAutoRefresh()
    }

    /**
     * 广告展开事件处理
     * @param ad 展开的MAX广告对象
     */
    override fun onAdExpanded(ad: MaxAd?) {
    }

    /**
     * 广告收缩事件处理
     * @param ad 收缩的MAX广告对象
     */
    override fun onAdCollapsed(ad: MaxAd?) {
    }
}
