/*
 * Serves as a static entry point that hands out builders for the policy page and dialogs, and
 * answers policy questions from stored state: agreement, real-name auth mode, minor status, and
 * whether a minor may play right now. Unless bypassed is set, agreement and auth mode are read
 * from preferences into the shared PolicySession. When bypassed is set, the session values are
 * returned as they stand. Minor checks take the birthday from BirthdayStore first and fall back to
 * the user_birthday preference. checkAndSchedule posts one main-thread callback at a time, guarded
 * by scheduled, that tells policyState listeners when a minor's allowed hour starts or ends; the
 * callback clears the flag so a later call can schedule again.
 */
package com.ixtafen.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.AuthDialog
import com.ixtafen.policy.dialog.DisagreeDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.BirthdayStore
import com.ixtafen.policy.util.CalendarRule
import com.ixtafen.policy.util.MinorRule
import com.ixtafen.policy.util.PolicySession
import com.ixtafen.policy.util.PolicyState
import com.ixtafen.policy.util.PrefsUtil
import com.ixtafen.policy.util.TimeProvider
import html.PolicyHtmlBuilder
import storage.PrefsStorage
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object EwPolicySDK {

    /**
     * No_ codes do not follow declaration order, so look a state up by its code rather than by its
     * ordinal.
     */
    enum class DisagreeState(val No_: Int) {
        OnBottom(2),
        OnLeft(3),
        Invisible(1),
        OnLineCtrl(4)
    }

    enum class DisagreeAction(val No_: Int) {
        Exit(1),
        ShowDialog(2),
        ShowToast(3),
        OnLineCtrl(4)
    }

    enum class AuthMode(val _value: Int) {
        RealAuth(4),//实名认证(存疑)
        DatabaseCompareAuth(3),//数据库比对认证(存疑)
        ServiceAutoPassAuth(2),//服务级别自动实名认证
        LocalIDCardNoAuth(1),//本地录入身份证号码认证
        SkippedAuth(0),//跳过认证
        UnAuth(-1),//未认证
    }

    /**
     * No_ is the code EwPolicyWebView matches against its policyAccount attribute; accountName
     * values can repeat across entries, so only No_ identifies an account.
     */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        MAINLAND_CHINA("样例网络工作室", 1),
        GP_FOCUS_APPS("Northwind Studio", 2),
        GP_IXTAFEN("Sample Labs", 3),
        GP_CREATIVE_APPS("Maple Studio", 4),
        GP_PUZZLE_GAME_FOR_FREE("Tidy Pieces Ltd", 5),
        GP_HAPPY_COLORING("Sunny Palette", 6),
        GP_COLOR_FIT("Paintbox Co", 7),
        GP_DRAW_APP("Sketchworks", 8),
        GP_Hydodo("Lumo Studio", 9),
        GP_COLOR_JOY("Brushmark", 10),
        GP_HUNDONG_SOULBOX("Quiet Harbor", 11),
        GP_HAPPY_DRAW("Lumo Studio", 12),
    }

    private val policyState = PolicyState()

    /**
     * When true, isAgreed and getAuthMode skip reading preferences and answer from PolicySession
     * alone.
     */
    private var bypassed = false

    /**
     * Set while a callback is pending so checkAndSchedule posts at most one; notifyEnabled and
     * notifyDisabled reset it.
     */
    private var scheduled = false

    var breakInterval = 2
        private set

    /**
     * 定制授权协议
     */
    @JvmStatic
    fun newPolicyBuilder(context: Context): PolicyHtmlBuilder {
        return PolicyHtmlBuilder(context)
    }

    /**
     * 判断是否已接受协议
     */
    @JvmStatic
    fun isAgreed(context: Context): Boolean {
        if (!bypassed) {
            // The preference store is attached again on every call that is not bypassed, before
            // the session is queried.
            val mainStorage = PrefsStorage(context, "policy_state")
            PolicySession.storage.attach(mainStorage)
        }
        return PolicySession.storage.isValid(1L)
    }

    /**
     * 判断当前是否允许游戏（成年人始终允许）
     */
    @JvmStatic
    fun isNightCurfewActive(context: Context): Boolean {
        // Returns true when play is permitted: always for non-minors, and for minors only from
        // 20:00 to 20:59 GMT+8 on a Friday or on a day CalendarRule allows.
        val birthday: Long = BirthdayStore.getBirthday() ?: PrefsUtil.getLong(context, "user_birthday", 0)
        if (!MinorRule.isMinor(birthday)) return true
        // A fixed GMT+8 zone makes the day and hour independent of the device's time zone.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getCurrentTime())
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.FRIDAY
            && !CalendarRule.isAllowedDay(calendar)) return false
        val hour = calendar[Calendar.HOUR_OF_DAY]
        return hour == 20
    }

    /**
     * 是否为未成年人
     */
    @JvmStatic
    fun isMinor(context: Context): Boolean {
        val birthday: Long = BirthdayStore.getBirthday() ?: PrefsUtil.getLong(context, "user_birthday", 0)
        return MinorRule.isMinor(birthday)
    }

    /**
     * 配置实名认证对话框
     */
    @JvmStatic
    fun newAuthDialogBuilder(activity: FragmentActivity): AuthDialog.Builder {
        return AuthDialog.Builder(activity)
    }

    /**
     * 配置拒绝同意授权对话框
     */
    @JvmStatic
    fun newDisagreeDialogBuilder(context: Context): DisagreeDialog.Builder {
        return DisagreeDialog.Builder(context)
    }

    @JvmStatic
    fun newRealNameAuthBuilder(context: Context): RealNameAuthDialog.Builder {
        return RealNameAuthDialog.Builder(context)
    }


    @JvmStatic
    private fun notifyDisabled() {
        policyState.notifyListeners { setEnabled(false) }
        scheduled = false
    }

    /**
     * 获取实名认证状态
     */
    @JvmStatic
    fun getAuthMode(context: Context): AuthMode {
        if (!bypassed) {
            val _value = PrefsUtil.getInt(context, "auth_state", AuthMode.UnAuth._value)
            // If the stored value matches no mode, the session keeps its previous authMode.
            for (mode in AuthMode.values()) {
                if (mode._value == _value) {
                    PolicySession.authMode = mode
                    break
                }
            }
        }
        return PolicySession.authMode
    }

    /**
     * 获取当前时间戳
     */
    @JvmStatic
    fun getCurrentTime(): Long {
        return TimeProvider.currentMillis()
    }

    @JvmStatic
    private fun notifyEnabled() {
        policyState.notifyListeners { setEnabled(true) }
        scheduled = false
    }

    /**
     * 未成年人在允许日的 21 点前，安排到点通知监听者
     */
    fun checkAndSchedule(context: Context) {
        if (scheduled) return
        val isMinor = isMinor(context)
        if (!isMinor) return
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getCurrentTime())
        val hour = calendar[Calendar.HOUR_OF_DAY]
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.FRIDAY
            && !CalendarRule.isAllowedDay(calendar)) return
        // At 21:00 or later the allowed hour is over, so nothing is scheduled.
        if (hour >= 21) return
        scheduled = true
        // At 20:15, now % 3600000 is 15 minutes because GMT+8 is a whole-hour offset, so the delay
        // is 45 minutes and listeners are disabled at 21:00.
        if (hour == 20) {
            Handler(Looper.getMainLooper()).postDelayed({ notifyDisabled() }, 
                3600000L - getCurrentTime() % 3600000L
            )
        } else {
            // At 18:30 the delay is 2 × 3600000 − 1800000 = 5400000 ms, so listeners are enabled
            // at 20:00.
            Handler(Looper.getMainLooper()).postDelayed({ notifyEnabled() }, 
                (20 - hour) * 3600000L - getCurrentTime() % 3600000L
            )
        }
    }
}
