/*
 * Bootstraps the app-wide ad and analytics stack. Subclasses choose features through the open
 * getters, and onCreate copies their answers into the companion flags. It then initialises the
 * config centre and, where enabled, Umeng, Adjust and YFDataAgent, registers LifecycleCallbacks
 * and prepares AdManager. The companion holds process-wide state read by other classes: the
 * application context, the flags, and a main-thread Handler that the ad classes use for delayed
 * retries. LifecycleCallbacks forwards every activity's pause and resume to the SDKs the flags
 * enable, and releases ads once the last activity is destroyed.
 */
package com.zaldelia.lib.ixtafen

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.multidex.MultiDex

import com.adjust.sdk.Adjust
import com.dot.to.dot.connect.puzzle.game.R
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.AppInfo
import com.zaldelia.lib.ixtafen.ads.AdManager
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zenratra.sdk.dataacqu.YFDataAgent
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class IxtafenApplication : Application() {

    /**
     * appContext throws UninitializedPropertyAccessException if it is read before onCreate assigns
     * it, and every Boolean flag keeps its fixed default until onCreate overwrites it.
     */
    companion object {
        // 应用上下文
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        // 友盟统计是否开启
        var umengEnabled: Boolean = false
            private set

        // YFDataAgent是否开启
        var yfDataEnabled: Boolean = false
            private set

        // native信息流广告是否开启
        private var nativeAdsEnabled: Boolean = false

        // applovin广告是否开启
        var adsEnabled: Boolean = false
            private set

        // Adjust统计是否开启
        var adjustEnabled: Boolean = false
            private set

        // 广告预加载是否开启
        var preloadEnabled: Boolean = true
            private set

        // 广告收益统计是否开启
        var revenueEnabled: Boolean = true
            private set

        // 事件统计是否开启
        var analyticsEnabled: Boolean = true
            private set

        // 功能开关是否开启
        var featureEnabled: Boolean = true
            private set

        /**
         * Bound to the main looper when the companion is first loaded, so anything posted through
         * handler, such as the ad retry runnables, runs on the UI thread.
         */
        private val mainHandler: Handler = Handler(Looper.getMainLooper())

        /**
         * 获取UI线程处理器
         * @return Handler实例
         */
        val handler: Handler
            get() = mainHandler
    }

    /**
     * 获取广告功能开关
     * @return true表示启用广告
     */
    abstract val isAdsEnabled: Boolean

    /**
     * 获取多Dex支持开关
     * @return true表示启用多Dex
     */
    open val isMultidexEnabled: Boolean
        get() = true

    /**
     * 获取预加载功能开关
     * @return true表示启用预加载
     */
    open val isPreloadEnabled: Boolean
        get() = true

    /**
     * 获取原生广告功能开关
     * @return true表示启用原生广告
     */
    open val isNativeEnabled: Boolean
        get() = true

    /**
     * 获取Adjust功能开关
     * @return true表示启用Adjust
     */
    open val isAdjustEnabled: Boolean
        get() = true

    /**
     * 获取Adjust应用token
     * @return Adjust token字符串
     */
    open val adjustToken: String
        get() = getString(R.string.adjust_token)

    /**
     * 获取YFDataAgent功能开关
     * @return true表示启用YFDataAgent
     */
    open val isYfDataEnabled: Boolean
        get() = false

    /**
     * 获取原生广告开关
     * @return true表示启用原生广告
     */
    open val isNativeAdsEnabled: Boolean
        get() = true

    /**
     * 获取功能开关
     * @return true表示启用功能
     */
    open val isFeatureEnabled: Boolean
        get() = true

    /**
     * 获取应用商店渠道
     * @return 渠道名称字符串
     */
    open val storeChannel: String
        get() = getString(R.string.store_channel)

    /**
     * 获取广告收益统计开关
     * @return true表示启用收益统计
     */
    open val isRevenueEnabled: Boolean
        get() = true

    /**
     * 获取友盟统计功能开关
     * @return true表示启用友盟统计
     */
    open val isUmengEnabled: Boolean
        get() = true

    /**
     * 获取友盟SDK密钥
     * @return 友盟密钥字符串
     */
    open val umengKey: String
        get() = getString(R.string.umeng_sdk_key)

    /**
     * 获取事件统计功能开关
     * @return true表示启用事件统计
     */
    open val isAnalyticsEnabled: Boolean
        get() = true

    /**
     * Activity生命周期回调处理类
     */
    private class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Holds created minus destroyed activities as a plain Int; activity lifecycle callbacks
         * are delivered on the main thread.
         */
        private var activityCount = 0

        /**
         * Activity创建时调用，增加活动计数器
         * @param activity 创建的Activity
         * @param savedInstanceState 保存的实例状态
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityCount++
        }

        /**
         * Activity销毁时调用，减少活动计数器
         * 当所有Activity都销毁后释放广告资源；每次销毁都会通知YFDataAgent
         * @param activity 销毁的Activity
         */
        override fun onActivityDestroyed(activity: Activity) {
            // Only reaching zero releases ads. For example, create A, create B, destroy B leaves 1
            // and nothing is released; destroying A then gives 0 and AdManager.releaseAds runs.
            activityCount--
            if (activityCount == 0) {
                AdManager.releaseAds()
            }
            // 通知YFDataAgent销毁
            if (yfDataEnabled) {
                YFDataAgent.onDestroy()
            }
        }

        /**
         * Activity暂停时调用，暂停所有统计SDK
         * @param activity 暂停的Activity
         */
        override fun onActivityPaused(activity: Activity) {
            // 暂停Adjust
            if (adjustEnabled) {
                // Each SDK call is gated by the companion flag copied in onCreate, not by the
                // getters, so the choice is fixed for the life of the process.
                Adjust.onPause()
            }
            // 暂停友盟
            if (umengEnabled) {
                MobclickAgent.onPause(activity)
            }
            // 暂停YFDataAgent
            if (yfDataEnabled) {
                YFDataAgent.onPause()
            }
        }

        /**
         * Activity可交互时调用，恢复所有统计SDK
         * @param activity 获得焦点的Activity
         */
        override fun onActivityResumed(activity: Activity) {
            // 恢复Adjust
            if (adjustEnabled) {
                // Mirrors onActivityPaused with the same flags, so each pause of an enabled SDK is
                // paired with a resume.
                Adjust.onResume()
            }
            // 恢复友盟
            if (umengEnabled) {
                MobclickAgent.onResume(activity)
            }
            // 恢复YFDataAgent
            if (yfDataEnabled) {
                YFDataAgent.onResume()
            }
        }

        /**
         * Activity保存状态时调用
         * @param activity 保存状态的Activity
         * @param outState 保存状态的Bundle
         */
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // 空实现
        }

        /**
         * Activity可见时调用
         * @param activity 变为可见的Activity
         */
        override fun onActivityStarted(activity: Activity) {
            // 空实现
        }

        /**
         * Activity不可见时调用
         * @param activity 变为不可见的Activity
         */
        override fun onActivityStopped(activity: Activity) {
            // 空实现
        }
    }

    /**
     * 附加基础上下文时调用，安装多Dex支持
     * @param base 基础上下文
     */
    override fun attachBaseContext(base: Context) {
        // Runs before onCreate, so an override of isMultidexEnabled is evaluated here and cannot
        // rely on anything onCreate sets up; MultiDex must be installed before classes from
        // secondary dex files load.
        super.attachBaseContext(base)
        if (isMultidexEnabled) {
            MultiDex.install(this)
        }
    }

    /**
     * 应用创建时调用，初始化所有配置和SDK
     */
    override fun onCreate() {
        super.onCreate()

        // 设置应用上下文
        appContext = this

        // 初始化各SDK开关状态
        adsEnabled = isAdsEnabled
        preloadEnabled = isPreloadEnabled
        adjustEnabled = isAdjustEnabled
        yfDataEnabled = isYfDataEnabled
        umengEnabled = isUmengEnabled
        nativeAdsEnabled = isNativeAdsEnabled
        revenueEnabled = isRevenueEnabled
        featureEnabled = isFeatureEnabled
        analyticsEnabled = isAnalyticsEnabled

        // 初始化配置中心
        IxtaFenConfig.init(this)

        // 初始化友盟统计
        if (isUmengEnabled) {
            // 预初始化友盟
            UMConfigure.preInit(this, umengKey, storeChannel)

            // 正式初始化友盟
            UMConfigure.init(this, umengKey, storeChannel, UMConfigure.DEVICE_TYPE_PHONE, null)
        }

        // 初始化Adjust统计
        if (isAdjustEnabled) {
            // Uses the production environment for every build type.
            val config = AdjustConfig(
                this,
                adjustToken,
                AdjustConfig.ENVIRONMENT_PRODUCTION
            )
            Adjust.onCreate(config)
        }

        // 初始化YFDataAgent
        if (isYfDataEnabled) {
            // Both callbacks are empty, so yfDataEnabled stays true and lifecycle forwarding still
            // runs even when initialisation reports an error.
            YFDataAgent.init(this, object : AcquInitCallBack {
                override fun onInitSuccess() {}
                override fun onInitError(errMsg: String?) {}
            })
        }

        // 注册Activity生命周期回调
        registerActivityLifecycleCallbacks(LifecycleCallbacks())

        // 创建广告事件监听器
        AdManager.createEventListener()

        // 初始化原生广告配置
        if (isNativeEnabled && isNativeAdsEnabled) {
            // Runs only when both isNativeEnabled and isNativeAdsEnabled are true. The remote
            // config is initialised first and then handed to AppInfo as its parameter source.
            AdManager.getRemoteConfig().init()
            AppInfo.setParamSource(AdManager.getRemoteConfig())
        }
    }
}
