/*
 * Initializes Umeng common analytics for the application and forwards activity resume, pause and
 * exit to MobclickAgent. enabled is never changed here, so every call runs. The lifecycle methods
 * catch and log SDK exceptions.
 */
package com.zenratra.analytics.platforms;

import android.content.Context;

import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.DeviceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengPla {

    private static boolean enabled = true;

    public static void init() {
        // Unlike the lifecycle methods, init has no try block, so a UMConfigure exception reaches
        // AnalyticsManager.init; SDK logging follows the app's debug flag.
        if(enabled) {
            UMConfigure.setLogEnabled(AppLogger.isDebugEnabled());
            boolean isPad = DeviceInfo.isTablet(AppStarter.application);
            if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengPla isPad ==>" + isPad);
            // The device type argument depends on DeviceInfo.isTablet: tablets pass 2 and other
            // devices pass 1.
            if (isPad) {
                UMConfigure.init(AppStarter.application, 2, null);
            } else {
                UMConfigure.init(AppStarter.application, 1, null);
            }
        }
    }

    public static void onResume(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengPla onResume");
        try {
            MobclickAgent.onResume(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void onPause(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengPla onPause");
        try {
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void onExit(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengPla onExit");
        try {
            // Exit is forwarded as onKillProcess.
            MobclickAgent.onKillProcess(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
