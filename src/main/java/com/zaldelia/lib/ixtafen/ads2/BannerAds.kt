/*
 * Decides whether a banner ad may show and sizes the container that holds it. isBannerAllowed
 * combines the local switch with the subscription and in-app banner removal flags.
 * shouldShowBanner also needs an SDK banner for the "main" placement and the online parameter
 * "banner_ad" equal to 1. setBannerVisibility applies the height from getBannerAreaHeight to a
 * container when showing it.
 */
package com.zaldelia.lib.ixtafen.ads2

import android.view.View
import android.view.ViewGroup
import com.ew.sdk.SDKAgent
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.utils.ScreenUtils

/**
 * 横幅广告（Banner Ads）管理类
 * 负责横幅广告的显示控制、权限判断和尺寸计算
 */
object BannerAds {

    /**
     * 横幅广告开关状态
     */
    private var enabled: Boolean = true

    /**
     * 基础横幅广告高度（dp）
     */
    var bannerHeight: Float = 30f
        private set

    /**
     * 检查是否允许显示横幅广告
     * 考虑因素：广告开关、VIP状态、应用内去广告功能
     *
     * @return true：允许显示横幅广告，false：不允许
     */
    fun isBannerAllowed(): Boolean {
        // All three conditions must hold, so either a subscription or the in-app removal flag
        // alone blocks the banner.
        return enabled && !IxtaFenConfig.IS_SUBSCRIBE.value && !IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value
    }

    /**
     * 检查是否应该显示横幅广告
     * 在isBannerAllowed基础上增加：在线配置、广告可用性检查
     *
     * @return true：应该显示，false：不应该显示
     */
    fun shouldShowBanner(): Boolean {
        return isBannerAllowed()
                && SDKAgent.hasBanner("main") // 检查主场景是否有横幅广告可用
                && AdManager2.getOnlineParamInt("banner_ad") == 1 // 在线配置允许横幅广告
    }

    /**
     * 检查用户是否启用广告
     * 与isBannerAllowed相同，但不检查广告开关
     *
     * @return true：已启用广告，false：未启用广告
     */
    fun isAdsEnabledForUser(): Boolean {
        return !IxtaFenConfig.IS_SUBSCRIBE.value && !IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value
    }

    /**
     * 获取横幅广告实际占用的区域高度（像素）
     * 根据屏幕宽度自动调整
     *
     * @return 横幅广告占用的实际高度（像素）
     */
    fun getBannerAreaHeight(): Int {
        // Both sides are compared in pixels. With bannerHeight 30, a wide screen gets 90dp + 30dp
        // and a narrow one 50dp + 30dp, each part truncated separately by toInt.
        var bannerBgHeight = if (ScreenUtils.getScreenWidth() > ScreenUtils.dpToPx(720f)) {
            // 宽屏设备：使用较大的高度（90dp）
            ScreenUtils.dpToPx(90f).toInt()
        } else {
            // 窄屏设备：使用较小的高度（50dp）
            ScreenUtils.dpToPx(50f).toInt()
        }

        // 加上额外的横幅高度
        bannerBgHeight += ScreenUtils.dpToPx(bannerHeight).toInt()
        return bannerBgHeight
    }

    /**
     * 切换任意ViewGroup的横幅广告可见性
     * 自动调整高度以适配横幅广告区域
     *
     * @param viewGroup 需要调整的容器视图
     * @param visible true：显示横幅广告，false：隐藏横幅广告
     */
    fun <V : ViewGroup> setBannerVisibility(viewGroup: V, visible: Boolean) {
        if (visible) {
            // 可见时：设置固定高度并显示
            val lp = viewGroup.layoutParams
            // The view must already have layout params or this line throws. The height is
            // recomputed on every show, so it follows the current screen width.
            lp.height = getBannerAreaHeight()
            // The params are assigned back so the view is laid out again with the new height.
            viewGroup.layoutParams = lp
            viewGroup.visibility = View.VISIBLE
        } else {
            // 不可见时：仅隐藏，不修改高度
            viewGroup.visibility = View.GONE
        }
    }
}
