/*
 * Groups stateless device helpers: a feedback email carrying app and hardware details, a reset of
 * the stored sign-in streak once it lapses, fixed-ratio sizing for a pair of nested views, and a
 * network check. hasNetworkPermission calls isNetworkConnected only after both permission checks
 * pass, and it turns any exception into false. The only shared state touched is the SPConfig
 * sign-in entries.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.zaldelia.utils.AppInfoUtils
import com.zaldelia.utils.AppInfoUtils2
import com.zaldelia.utils.ScreenUtils
import java.util.Calendar

object DeviceUtils {
    val tabletScale  = 1.5f

    fun sendFeedbackEmail(context: Context) {
        val error = "(App name:" + AppInfoUtils2.getAppName(context) + " " + AppInfoUtils.getVersionName() + "),Hardware: " +
                AppInfoUtils.getManufacturer() + ",System version:" +
                AppInfoUtils.getOsVersion()
        AppInfoUtils2.sendEmail(context, context.resources.getString(R.string.feedback_email), error)
    }

    fun resetDailySignInIfExpired() {
        val cachedTimestamp = SPConfig.GET_LAST_SIGN_IN_TIME.getValue<Long>()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = cachedTimestamp
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val elapsedTime = System.currentTimeMillis() - cachedTimestamp
        // The window is the remaining hours of the stored day plus one more full day, counted from
        // the stored hour. A timestamp stored at 22:30 gives (24-22+24)=26 hours, so a gap over 26
        // hours clears both the count and the timestamp. A cleared timestamp of 0 lies far in the
        // past, so later calls simply clear the entries again.
        if (elapsedTime > (24 - currentHour + 24) * 60 * 60 * 1000L) {
            SPConfig.GET_SIGN_IN_COUNT.setValue(0)
            SPConfig.GET_LAST_SIGN_IN_TIME.setValue(0L)
        }
    }

    /**
     * The first view gets a width of 292dp, scaled by 1.5 on large screens, and a minimum height
     * in the ratio 392/292. For example, 292dp wide gives 392dp minimum height.
     */
    fun layoutTwoViews(viewGroup: View, v1Id:Int, v2Id:Int) {
        var defaultWidth = ScreenUtils.dpToPx(292f)
        if (ScreenUtils.isLargeScreen()) {
            defaultWidth *= tabletScale
        }
        val view1 = viewGroup.findViewById<View>(v1Id)
        val view1LayoutParams = view1.layoutParams
        val view1Width = defaultWidth.toInt()
        view1LayoutParams.width = view1Width
        val view1MinHeight = (defaultWidth * 392f / 292f).toInt()
        view1.minimumHeight = view1MinHeight
        view1.layoutParams = view1LayoutParams

        // 内边距先取整，再从第一个 View 的尺寸中减去两倍
        val padding = ScreenUtils.dpToPx(if (ScreenUtils.isLargeScreen()) 6f * tabletScale else 6f).toInt()
        val view2 = viewGroup.findViewById<View>(v2Id)
        val view2LayoutParams = view2.layoutParams
        view2LayoutParams.width = view1Width - 2 * padding
        view2.minimumHeight = view1MinHeight - 2 * padding
        view2.layoutParams = view2LayoutParams
    }

    fun hasNetworkPermission(context: Context): Boolean {
        val permission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
        val permission2 =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
            try {
                return isNetworkConnected(context)
            } catch (ignore: Exception) {
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From Lollipop on, each Network is checked. getNetworkInfo may return null, and the safe
        // call treats that as not connected. Older versions scan the allNetworkInfo array instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (network in connectivityManager.allNetworks) {
                if (connectivityManager.getNetworkInfo(network)?.state == NetworkInfo.State.CONNECTED) return true
            }
        } else {
            if (connectivityManager.allNetworkInfo != null) {
                for (network in connectivityManager.allNetworkInfo) {
                    if (network.state == NetworkInfo.State.CONNECTED) return true
                }
            }
        }
        return false
    }
}
