/*
 * Starts the AppsFlyer SDK when the APPSFLYER_SWITCH manifest flag is true and a dev key is
 * configured. The static conversionListener is handed to the SDK at init to receive conversion and
 * attribution results.
 */
package com.zenratra.analytics.platforms;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;

import java.util.Map;

public class AppsFlyerPla {

    /**
     * Created once with the class and passed into every init call.
     */
    private static AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {

        }

        @Override
        public void onConversionDataFail(String errorMessage) {

        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {

        }

        @Override
        public void onAttributionFailure(String errorMessage) {

        }
    };

    public static void init2() {
        boolean switchSet = ManifestUtils.readBoolean(AppStarter.application,"APPSFLYER_SWITCH");
        if(AppLogger.isDebugEnabled())AppLogger.logInfo("AppsFlyerPla switch==>"+switchSet);
        if(!switchSet)return;

        try {
            String devkey= ManifestUtils.readString(AppStarter.application,"APPSFLYER_DEV_KEY");
            // Without a dev key the SDK is not started at all.
            if(TextUtils.isEmpty(devkey) || TextUtils.isEmpty(devkey)){
                if(AppLogger.isDebugEnabled())AppLogger.logInfo("AppsFlyerPla APPSFLYER_DEV_KEY is null!");
                return;
            }

            // The SDK is initialized with the key and listener before startTracking begins
            // tracking for the application.
            AppsFlyerLib.getInstance().init(devkey, conversionListener, AppStarter.application);
            AppsFlyerLib.getInstance().startTracking(AppStarter.application);
        }catch (Exception e){
            // SDK exceptions are logged here instead of propagating to AnalyticsManager.init.
            AppLogger.logError("AppsFlyerPla exception", e);
        }
    }



}
