/*
 * Starts the Adjust SDK from manifest settings and forwards events and the activity lifecycle to
 * it. init proceeds only when the ADJUST_SWITCH manifest flag is true. It reads the app token and
 * environment, builds the config, calls Adjust.onCreate and registers AdjustLifecycleCallbacks so
 * that activity resume and pause reach Adjust. The other methods track events and read the device
 * id and attribution from the SDK.
 */
package com.zenratra.analytics.platforms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;

public class AdjustPla {

    public static void init() {
        boolean switchSet = ManifestUtils.readBoolean(AppStarter.application,"ADJUST_SWITCH");
        if(AppLogger.isDebugEnabled())AppLogger.logInfo("AdjustPla switch==>"+switchSet);
        if(!switchSet)return;

        try {
            String adjustAppToken = ManifestUtils.readString(AppStarter.application,"ADJUST_APPTOKEN");
            String adjustEnvironment = ManifestUtils.readString(AppStarter.application,"ADJUST_ENVIRONMENT");
            // A missing environment falls back to sandbox, and so does any value other than the
            // SDK's sandbox or production constants; for example "staging" becomes sandbox.
            if(TextUtils.isEmpty(adjustEnvironment)){
                if(AppLogger.isDebugEnabled())AppLogger.logInfo("AdjustPla ADJUST_ENVIRONMENT is null!");
                adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
            }else{
                if(adjustEnvironment.equals(AdjustConfig.ENVIRONMENT_SANDBOX) || adjustEnvironment.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)){
                    //is valid
                }else{
                    if(AppLogger.isDebugEnabled())AppLogger.logErrorMessage("AdjustPla ADJUST_ENVIRONMENT is not valid!!! " +
                            "ADJUST_ENVIRONMENT==>"+adjustEnvironment+
                            ", ADJUST_ENVIRONMENT will be set to sandbox!");
                    adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }
            }

            if (AppLogger.isDebugEnabled())
                AppLogger.logInfo("AdjustPla ADJUST_APPTOKEN=" + adjustAppToken);
            // The token is passed on as read, even if it is empty, and the log level is set to
            // verbose whatever the debug flag says.
            AdjustConfig config = new AdjustConfig(AppStarter.application, adjustAppToken, adjustEnvironment);
            config.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(config);
            // Registered on the application so that every activity's resume and pause are
            // forwarded without code in each activity.
            AppStarter.application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }catch (Exception e){
            // A failure while reading settings or starting the SDK is logged, and init returns.
            AppLogger.logError("AdjustPla exception", e);
        }
    }

    public static void trackEvent(String eventToken){
        // Builds an event from the token and sends it through the validity check in
        // trackAdjustEvent.
        trackAdjustEvent(new AdjustEvent(eventToken));
    }

    public static String getAdid() {
        String result = null;
        try {
            result = Adjust.getAdid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception and a null or empty id both give an empty string, so callers never get
        // null.
        return TextUtils.isEmpty(result) ? "" : result;
    }

    public static void trackAdjustEvent(AdjustEvent event){
        // Events the SDK reports as invalid are only logged and are never sent.
        if(event.isValid()){
            if(AppLogger.isDebugEnabled()) AppLogger.logInfo("AdjustPla send event");
            Adjust.trackEvent(event);
        }else{
            if(AppLogger.isDebugEnabled()) AppLogger.logInfo("AdjustPla eventToken is invalid");
        }
    }

    public static String getAttribution(){
        // "Organic" is returned only when the SDK has no attribution; otherwise the attribution's
        // network field is returned as is.
        String network = "Organic";
        AdjustAttribution at = Adjust.getAttribution();
        if(null != at){
            return at.network;
        }
        return network;
    }

    /**
     * Only resume and pause are forwarded, and the other lifecycle events are ignored. Each
     * forwarded call is wrapped so that an SDK exception is logged rather than thrown into the
     * activity.
     */
    @TargetApi(14)
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                if(AppLogger.isDebugEnabled())AppLogger.logInfo("AdjustPla onResume");
                Adjust.onResume();
            }catch (Exception e){
                AppLogger.logException(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                if(AppLogger.isDebugEnabled())AppLogger.logInfo("AdjustPla onPause");
                Adjust.onPause();
            }catch (Exception e){
                AppLogger.logException(e);
            }
        }
    }

}
