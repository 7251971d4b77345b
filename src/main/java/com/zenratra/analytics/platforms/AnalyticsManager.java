/*
 * Detects which analytics SDKs are on the classpath and routes startup and lifecycle calls to the
 * matching wrapper classes. init probes each SDK with Class.forName, stores the results in static
 * flags, reads the UMENG_SWITCH manifest flag, and starts the Umeng, Facebook, Adjust and
 * AppsFlyer wrappers. The availability flags start false, so onCreate, onResume, onPause and
 * onExit do nothing until init has run. onCreate starts Umeng game and GameAnalytics, which need a
 * context or activity. The other lifecycle calls go to at most one Umeng wrapper.
 */
package com.zenratra.analytics.platforms;

import android.app.Activity;
import android.content.Context;

import com.zenratra.core.plugin.AppStarter;
import com.zenratra.core.plugin.GdprManager;
import com.zenratra.utils.ManifestUtils;

public class AnalyticsManager {

    public static boolean adjustEnabled;
    protected static boolean umengEnabled;
    /**
     * Defaults to true, but init overwrites it with the manifest value.
     */
    protected static boolean umengSwitch = true;
    protected static boolean umengGameEnabled;
    protected static boolean gameAnalyticsEnabled;
    protected static boolean appsFlyerEnabled;

    public static void init(){
        adjustEnabled = isSdkAvailable("adjust");
        umengEnabled  = isSdkAvailable("umeng");
        umengGameEnabled = isSdkAvailable("umeng_game");
        gameAnalyticsEnabled = isSdkAvailable("game_analytics");
        appsFlyerEnabled = isSdkAvailable("appsflyer_analytics");

        umengSwitch = ManifestUtils.readBoolean(AppStarter.application,"UMENG_SWITCH");

        if(umengSwitch&& umengEnabled){
            UmengPla.init();
        }

        // The Facebook result is not stored; FacebookPla.init runs whenever its SDK class is
        // present.
        if(isSdkAvailable("facebook_analytics")){
            FacebookPla.init();
        }

        if(adjustEnabled)
            AdjustPla.init();

        if(appsFlyerEnabled)
            AppsFlyerPla.init2();
    }

    public static void setGameAnalyticsEnabled(boolean enabled){
        // Takes effect only when the GameAnalytics SDK is present, and only for later
        // GameAnalyticsPla.init calls such as the one in onCreate.
        if(gameAnalyticsEnabled){
            GameAnalyticsPla.enabled = enabled;
        }
    }

    public static void onCreate(Context context){
        initUmengGame(context);
        if(gameAnalyticsEnabled) {
            // A context that is not an activity falls back to GdprManager.activity, and
            // GameAnalyticsPla.init rejects that if it is null.
            if(context instanceof Activity) GameAnalyticsPla.init((Activity) context);
            else GameAnalyticsPla.init(GdprManager.activity);
        }
    }

    private static void initUmengGame(Context context){
        if(umengSwitch&&umengGameEnabled){
            UmengGamePla.init(context);
        }
    }

    public static void onResume(Context context){
        if(umengSwitch) {
            // Umeng game takes precedence: when both Umeng SDKs are present, only UmengGamePla
            // gets the call.
            if(umengGameEnabled){
                UmengGamePla.onResume(context);
            }else if (umengEnabled) {
                UmengPla.onResume(context);
            }
        }
    }

    public static void onPause(Context context){
        if(umengSwitch) {
            if(umengGameEnabled){
                UmengGamePla.onPause(context);
            }else if (umengEnabled) {
                UmengPla.onPause(context);
            }
        }
    }

    public static void onExit(Context context){
        if(umengSwitch) {
            if(umengGameEnabled){
                UmengGamePla.onExit(context);
            }else if (umengEnabled) {
                UmengPla.onExit(context);
            }
        }
    }

    /**
     * Unknown names return false, and each known name maps to the entry class of one SDK.
     */
    public static boolean isSdkAvailable(String classname){
        switch (classname){
            case "adjust":
                return classExists("com.adjust.sdk.Adjust");
            case "umeng":
                return classExists("com.umeng.analytics.MobclickAgent");
            case "umeng_game":
                return classExists("com.umeng.analytics.game.UMGameAgent");
            case "game_analytics":
                return classExists("com.gameanalytics.sdk.GameAnalytics");
            case "appsflyer_analytics":
                return classExists("com.appsflyer.AppsFlyerLib");
            case "facebook_analytics":
                return classExists("com.facebook.appevents.AppEventsLogger");
        }
        return false;
    }

    private static boolean classExists(String name) {
        try {
            // Loading by name only checks presence; ClassNotFoundException means the SDK is not
            // bundled.
            Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Gives an empty string when Adjust is absent, the same as AdjustPla.getAdid's empty result.
     */
    public static String getAdid(){
        if(adjustEnabled)
            return AdjustPla.getAdid();
        return "";
    }

}
