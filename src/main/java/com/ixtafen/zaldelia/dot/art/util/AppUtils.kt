/*
 * Collects app-wide helpers that share no state apart from the scale factor: a feedback email
 * carrying app and device details, dialog sizing for phones and tablets, expiry of the stored
 * sign-in count, and a network check. The sign-in reset reads and writes two SPConfig entries, and
 * the sizing code reads scale. isNetworkAvailable guards isNetworkConnected with permission
 * checks, so callers get false instead of an exception.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.zaldelia.utils.EmailUtils
import java.util.Calendar

object AppUtils {
  /**
   * Multiplier applied to dialog width and padding on tablets; only this object can change it.
   */
  var scale = 1.5f
    private set

  fun sendFeedbackEmail(context: Context) {
    // The message body puts app name, version name, manufacturer and OS version on one line; the
    // recipient comes from a string resource.
    val content = "(App name:" + com.zaldelia.utils.EmailUtils.getAppName(context) +
        " " + com.zaldelia.utils.AppInfoUtils.versionName +
        "),Hardware: " + com.zaldelia.utils.AppInfoUtils.manufacturer +
        ",System version:" + com.zaldelia.utils.AppInfoUtils.osVersion
    EmailUtils.sendEmail(context, context.resources.getString(R.string.feelback_email), content)
  }

  /*
      适配平板的弹窗大小
      parent：窗口根view
      conId：窗口内容父View的id
      inConId：真实显示内容的父View的id
      */
  fun adjustContentSize(parent: View, conId: Int, inConId: Int) {
    // Base width is 292dp, which becomes 438dp on a tablet.
    var width = com.zaldelia.utils.ScreenUtils.dpToPx(292f)
    if (com.zaldelia.utils.ScreenUtils.isTablet) {
      width *= scale
    }
    var view = parent.findViewById<View>(conId)
    val params = view.layoutParams
    params.width = width.toInt()
    // Keeps a 292:392 width-to-height ratio, so 292dp wide gives at least 392dp tall (588dp on
    // tablets).
    val minHeight = (width * 392f / 292).toInt()
    view.minimumHeight = minHeight
    view.layoutParams = params

    // The inner view is inset by this padding on each side, 6dp or 9dp on tablets, so a 292dp
    // outer width gives a 280dp inner width.
    val padding = com.zaldelia.utils.ScreenUtils.dpToPx(if (com.zaldelia.utils.ScreenUtils.isTablet) 6 * scale else 6f).toInt()
    view = parent.findViewById(inConId)
    val params2 = view.layoutParams
    params2.width = width.toInt() - 2 * padding
    view.minimumHeight = minHeight - 2 * padding
    view.layoutParams = params2
  }


  /**
   * 检测签到次数是否过期,如果是则重置数据
   * */
  fun resetSignInCountIfExpired() {
    //获取上次签到的时间戳,如果与当前时间相差大于(48-签到时的小时数)小时，则清空签到次数
    val signInTime = SPConfig.GET_LAST_SIGN_IN_TIME.getValue() as Long

    val calendar = Calendar.getInstance()
    calendar.timeInMillis = signInTime

    val nowH = calendar.get(Calendar.HOUR_OF_DAY)
    // Only the hour counts, not minutes: a sign-in at 22:30 gives 26 hours, so the count resets
    // after 00:30 two calendar days later, meaning one whole missed day clears it.
    val diffTime = (24 - nowH + 24) * 60 * 60 * 1000L
    if ((System.currentTimeMillis() - signInTime) > diffTime) {
      // Clearing the timestamp as well means the next check measures from epoch 0 and resets
      // again, which leaves the zeroed values as they are.
      SPConfig.GET_SIGN_IN_COUNT.setValue(0)
      SPConfig.GET_LAST_SIGN_IN_TIME.setValue(0L)
    }
  }

  fun isNetworkAvailable(context: Context): Boolean {
    // Both permissions must be granted; otherwise, or if the connectivity query throws, the answer
    // is false.
    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
      if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
        try {
          return isNetworkConnected(context)
        } catch (e: Exception) {
          return false
        }

      }
    }
    return false
  }

  fun isNetworkConnected(context: Context): Boolean {
    val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // API 21 and later walk every Network, while older releases use the allNetworkInfo list, which
    // may be null; either path returns true at the first network in CONNECTED state.
    if (Build.VERSION.SDK_INT >= 21) {
      val netArr = mConnectivityManager.allNetworks
      for (net in netArr) {
        val networkInfo = mConnectivityManager.getNetworkInfo(net)
        if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
          return true
        }
      }
    } else {
      val netInfo = mConnectivityManager.allNetworkInfo
      if (netInfo != null) {
        for (ni in netInfo) {
          if (ni.state == NetworkInfo.State.CONNECTED) {
            return true
          }
        }
      }
    }
    return false
  }
}
