/*
 * Controls status-bar and navigation-bar appearance for a Window and caches a status-bar height
 * for top margins. applyStatusBarMargin has no effect until updateStatusBarHeight has stored a
 * height. setWindowUiFlags builds a systemUiVisibility mask, sets the bar colour and cutout mode,
 * and installs a listener that re-applies the mask on each visibility change. The immersive option
 * instead hides navigation and applies a full-screen sticky mask on later changes.
 */
package com.zaldelia.utils

import android.os.Build
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import kotlin.jvm.internal.Ref

object SystemUiHelper {
    /**
     * Shared by all callers; 0 means not yet known.
     */
    private var statusBarHeight: Int = 0

    /**
     * 更新状态栏高度数据
     */
    fun updateStatusBarHeight(height: Int): Boolean {
        // Returns true only on a real change: calling with 80 twice gives true, then false; 0 or a
        // negative height never replaces the cached value.
        if (height > 0 && height != statusBarHeight) {
            statusBarHeight = height
            return true
        }
        return false
    }

    /**
     * 处理状态栏的留白问题
     */
    fun applyStatusBarMargin(view: View) {
        // 没有获取到状态栏高度数据
        if (statusBarHeight == 0) {
            return
        }

        // The cast throws when the view's params are null or not MarginLayoutParams.
        var params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = statusBarHeight
        view.layoutParams = params
    }

    fun getStatusBarHeight(): Int {
        return statusBarHeight
    }

    fun setStatusBarStyle(
        win: Window,
        @ColorInt statusBarColor: Int,
        lightStatusIcons: Boolean
    ) {
        setWindowUiFlags(win, statusBarColor, lightStatusIcons)
    }

    /**
     * @param lightStatusIcons 是否是白色背景深色字体
     */
    fun setWindowUiFlags(
        win: Window,
        @ColorInt statusBarColor: Int = 0,
        lightStatusIcons: Boolean = false,
        immersive: Boolean = false,
        hideNavigation: Boolean = false
    ) {
        if (immersive) {
            enableImmersiveMode(win)
            return
        }
        // Held in a Ref so the listener below reads the final mask, including the
        // hidden-navigation bits.
        val uiOpt: Ref.IntRef = Ref.IntRef()
        val option =
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                // Dark status icons need M or later; on earlier releases lightStatusIcons is
                // ignored.
                if (VERSION.SDK_INT >= VERSION_CODES.M && lightStatusIcons) {
                    SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            SYSTEM_UI_FLAG_IMMERSIVE_STICKY or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            } else {
                SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        SYSTEM_UI_FLAG_LOW_PROFILE
            }
        uiOpt.element = option
        // 隐藏底部导航栏
        if (hideNavigation) {
            // With hideNavigation, the layout extends under the navigation bar and the bar itself
            // is hidden.
            uiOpt.element = option or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        win.decorView.systemUiVisibility = uiOpt.element

        if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //去掉状态栏默认设计体现 ，使用自定义状态栏背景色
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                win.attributes = win.attributes.apply { layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES }
            }
            // The colour only shows with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent
            // flags cleared, as done just above.
            win.statusBarColor = statusBarColor
        }

        // 系统栏可见性变化时恢复设置
        win.decorView.setOnSystemUiVisibilityChangeListener {
            // Restores the full mask, since the system clears hide flags when the bars are
            // revealed.
            win.decorView.systemUiVisibility = uiOpt.element
        }
    }

    private fun enableImmersiveMode(window: Window) {
        // 隐藏导航栏
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // The first call sets only HIDE_NAVIGATION; the fuller sticky mask arrives when the system
        // next reports a visibility change.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            applyImmersiveUi(
                window,
                visibility
            )
        }
    }

    private fun applyImmersiveUi(window: Window, visibility: Int) {
        val doc = window.decorView
        var uiOpts =
            SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                    SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
        // Sticky immersive exists from KitKat; earlier releases fall back to dimming the bars with
        // LOW_PROFILE.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            uiOpts = uiOpts or SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiOpts = uiOpts or SYSTEM_UI_FLAG_LOW_PROFILE
        }
        doc.systemUiVisibility = uiOpts
    }
}
