/*
 * Thin wrappers that forward init and lifecycle calls to the Umeng game agent. Each is guarded by
 * the enabled flag and logs SDK exceptions instead of throwing. AnalyticsManager calls them only
 * when the game SDK is present.
 */
package com.zenratra.analytics.platforms;

import android.content.Context;

import com.zenratra.utils.AppLogger;
import com.umeng.analytics.game.UMGameAgent;

public class UmengGamePla {

    /**
     * Never changed in this class, so every call goes through.
     */
    private static boolean enabled = true;
    public static void init(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengGamePla onCreate");
        try {
            UMGameAgent.init(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void onResume(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengGamePla onResume");
        try {
            UMGameAgent.onResume(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void onPause(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengGamePla onPause");
        try {
            UMGameAgent.onPause(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void onExit(Context context) {
        if(!enabled)return;
        if (AppLogger.isDebugEnabled()) AppLogger.logInfo("UmengGamePla onExit");
        try {
            // Exit is forwarded as onKillProcess.
            UMGameAgent.onKillProcess(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
