/*
 * Initializes the GameAnalytics SDK for an activity, using the GA_KEY and GA_SECRET manifest
 * values and the app's version name as the build.
 */
package com.zenratra.analytics.platforms;

import android.app.Activity;
import android.text.TextUtils;

import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;
import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsPla {

    /**
     * Public so that AnalyticsManager.setGameAnalyticsEnabled can turn init off before it runs.
     */
    public static boolean enabled = true;

    public static void init(Activity activity) {
        // A switched-off flag, a null activity, or a missing key or secret each ends init without
        // touching the SDK.
        if(!enabled){
            if(AppLogger.isDebugEnabled()) AppLogger.logInfo("GameAnalytics can not init, beacause switch is off!");
            return;
        }else if(null == activity){
            if(AppLogger.isDebugEnabled()) AppLogger.logErrorMessage("GameAnalytics init error, activity is null");
            return;
        }

        String gameKey = ManifestUtils.readString(AppStarter.application, "GA_KEY");
        String gameSectet = ManifestUtils.readString(AppStarter.application,"GA_SECRET");
        if(TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(gameSectet)){
            if(AppLogger.isDebugEnabled()) AppLogger.logErrorMessage("GameAnalytics init error, key or sectet is null");
            return;
        }

        try {
            if(AppLogger.isDebugEnabled()){
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }
            // The build is set before initializeWithGameKey starts the SDK; any SDK exception is
            // logged and swallowed.
            GameAnalytics.configureBuild(ManifestUtils.readVersionName(AppStarter.application));
            GameAnalytics.initializeWithGameKey(activity, gameKey,gameSectet);
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }



}
