package com.zenratra.core.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenratra.core.geo.DeviceIdentity;
import com.zenratra.core.geo.GeoLoader;
import com.zenratra.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class GdprManager {

    public static Activity activity;
    public static OnCallback callback;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 是否已经初始化了
    private static boolean initialized = false;
    private static long initStartTime;

    public static GeoCallback geoListener;
    public static void onPause(Activity activity) {}

    public static void onActivityCreate(Activity activity, OnCallback callback) {
        GdprManager.activity = activity;

        try {
            if (!initialized) {
                // 记录初始化time
                initStartTime = System.currentTimeMillis();
                initSdk(callback);
                initialized = true;
            }
        } catch (Exception e) {
            AppLogger.logError("onCreate error!", e);
        }
    }

    public static List<ConsentListener> listeners = new ArrayList<>();
    public static boolean dialogShowing = false;
    public static boolean consentPending = false;

    public static void addListener(ConsentListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void notifyAgree() {
        for (ConsentListener listener : listeners) {
            listener.agree();
        }
    }

    public static void notifyDisagree() {
        for (ConsentListener listener : listeners) {
            listener.disagree();
        }
    }

    public static int isEu() {
        return AppStarter.prefs.getInt("is_eu");
    }

    public static void setConsentRequired(boolean b) {
        AppConfig.gdprRequired = b;
    }

    public static void setChildConsent(int consent) {
        AppConfig.childConsentState = consent;
        AppStarter.prefs.putInt("agree_children", AppConfig.childConsentState);
    }

    public static void setConsent(boolean b) {
        AppConfig.userAgreed = b;
        AppStarter.prefs.putBoolean("agree_policy", AppConfig.userAgreed);

        AppConfig.gdprConfirmed = true;
        AppStarter.prefs.putBoolean("confirm_gdpr", AppConfig.gdprConfirmed);

        if (b) {
            notifyAgree();
        } else {
            notifyDisagree();
        }

        if (AppConfig.hasCallback && callback != null) {
            callback.onCall();
        }
    }

    private static void showGdprIfTimedOut() {

        if(AppLogger.isDebugEnabled())
            AppLogger.logInfo("gdpr init confirm_gdpr="+ AppConfig.gdprConfirmed+",iseu="+ AppConfig.euStatus+",agree="+ AppConfig.userAgreed);

        // 检查是否已confirm或者用户不在欧盟
        if (AppConfig.euStatus != 1
                || AppConfig.gdprConfirmed) {
            return;
        }

        // 检查是否超过2秒
        long elapsedTime = System.currentTimeMillis() - initStartTime;
        if(AppLogger.isDebugEnabled())
            AppLogger.logInfo("gdpr timeout time=" +elapsedTime);
        if (elapsedTime <= 2000) {
            if(AppLogger.isDebugEnabled())
                AppLogger.logInfo("gdpr show confirm_gdpr="+ AppConfig.gdprConfirmed+",iseu="+ AppConfig.euStatus+",agree="+ AppConfig.userAgreed);
            // 在主thread中show弹窗
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new GdprDialog(activity).show();
                }
            });
        }
    }

    public static void initSdk(OnCallback callback){
        try {
            GdprManager.callback = callback;

            // 开始实际init逻辑
            ConfigManager.getInstance().init();

            // 如果已经confirmed，直接返回结果
            if (AppConfig.gdprConfirmed) {
                if (AppConfig.userAgreed) notifyAgree();
                else notifyDisagree();
            } else if (AppConfig.gdprRequired) {
                // 启动超time保护
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 如果弹窗未show，执行保护逻辑
                        if (!dialogShowing) {
                            if (AppConfig.gdprConfirmed) {
                                if (AppConfig.userAgreed) notifyAgree();
                                else notifyDisagree();
                            } else {
                                notifyDisagree();
                            }
                        }
                    }
                }, 2500);
            }

            // 派发地理位置update任务
            scheduleUpdate();
        } catch (Exception e) {
            AppLogger.logError("init error!", e);
        }
    }

    public static void scheduleUpdate() {
        requestGeoUpdate(null);
    }

    public static void requestGeoUpdate(OnCallback cb) {
        if(cb != null)
            callback = cb;
        GeoLoader.updateGeo(new OnCallback() {
            @Override
            public void onCall() {
                // 如果地理位置信息result表示用户在欧盟，且用户未confirmed，尝试show弹窗
                if (AppConfig.gdprRequired) {
                    showGdprIfTimedOut();
                }

                if(geoListener != null)
                    geoListener.onGeoResult(AppConfig.euStatus);

                long nowTime = System.currentTimeMillis()/1000;
                long preTime = AppStarter.prefs.getLong("update_data_time");
                if(nowTime - preTime >= AppConfig.updateCheckOffset)
                    ConfigManager.getInstance().updateData();
            }
        });
    }

    public static void onActivityResume(Activity activity) {

        GdprManager.activity = activity;

        // 在onResume中检测source数据是否需要update
        long nowTime = System.currentTimeMillis() / 1000;
        try {
            long preTime = AppStarter.prefs.getLong("update_data_time");
            if (AppLogger.isDebugEnabled())
                AppLogger.logInfo("update data time==>" + AppConfig.updateIntervalSeconds + ",diff==>" + (nowTime - preTime));
            if (nowTime - preTime >= AppConfig.updateIntervalSeconds)
                ConfigManager.getInstance().updateData();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        if (listeners.size() > 0) {
            listeners.clear();
        }
    }

    public static void updateGeo() {
        try {
            GeoLoader.updateGeo(null);
        } catch (Exception e) {
            AppLogger.logError("updateGeo error", e);
        }
    }

    public static String getGeoInfo() {
        return AppConfig.geoInfo;
    }

    public static String getLocation() {
        return DeviceIdentity.getAreaCode();
    }

    /**
     * 是否debug模式
     */
    public static void setDebugMode(boolean debugMode) {
        AppLogger.setDebugEnabled(debugMode);
    }

    public static void showGdprDialog() {
        new GdprDialog(activity).show();
    }
}
