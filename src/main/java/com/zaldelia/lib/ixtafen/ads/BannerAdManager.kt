/*
 * Decides whether banner ads may load or show, and sizes the banner container. Each check reads
 * the subscription and banner-removal flags from IxtaFenConfig at call time. isBannerEnabled also
 * requires the config int banner_ad to equal 1.
 */
package com.zaldelia.lib.ixtafen.ads

import android.view.View
import android.view.ViewGroup
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig.IS_SUBSCRIBE

object BannerAdManager {
    private var enabled: Boolean = true
    /**
     * Stays 0 until setDensity is called, so until then bannerHeight equals the AdManager height.
     */
    private var density = 0F

    // todo 添加你的其他控制banner的方式
    /**
     * 如果是订阅用户，不显示banner广告
     * 如果关闭了banner广告，不显示banner广告
     */

    fun shouldShowAds(): Boolean =
        !IS_SUBSCRIBE.getValue<Boolean>()&& !GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>()

    /**
     * Example: a height of 50 plus density 2.75 gives 52.75, which toInt truncates to 52.
     */
    val bannerHeight: Int
        get() = (AdManager.getBannerHeight() + DENSITY).toInt()

    val DENSITY: Float
        get() = density

    fun setDensity(density: Float) {
        BannerAdManager.density = density
    }

    /**
     * The height is reapplied on each show, and GONE also frees the layout space.
     */
    fun <V : ViewGroup> setBannerVisibility(bannerView: V, visible: Boolean) {
        if (visible) {
            val bannerParams = bannerView.getLayoutParams()
            bannerParams.height = bannerHeight
            bannerView.setLayoutParams(bannerParams)
            bannerView.visibility = View.VISIBLE
        } else {
            bannerView.visibility = View.GONE
        }
    }


    /**
     * 判断是否显示banner广告
     */
    val isBannerEnabled: Boolean
        get() = enabled && !IS_SUBSCRIBE.getValue<Boolean>()&& !GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>()
                && AdManager.getConfigInt("banner_ad") == 1

    /**
     * 判断是否允许加载banner广告
     */
    val isBannerAllowed: Boolean
        get() = enabled && !IS_SUBSCRIBE.getValue<Boolean>()&& !GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>()
}
