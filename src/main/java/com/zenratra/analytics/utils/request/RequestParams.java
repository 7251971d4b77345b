/*
 * Fills an Aliyun SLS Log with app, network and device fields taken from three lazily created
 * models kept in static fields. Each fill method creates its model if missing, refreshes it, then
 * writes keyed contents. Identifying fields such as _uid, _gid, operator codes and IP addresses
 * are written only when ConsentChecker.needsConsent() is false. All methods are synchronized on
 * the class, so a fill never runs at the same time as initModels or refreshModels. Errors inside a
 * fill are logged, and fields written before the failure stay in the Log.
 */
package com.zenratra.analytics.utils.request;

import com.aliyun.sls.android.sdk.model.Log;
import com.zenratra.analytics.modle.AppInfo;
import com.zenratra.analytics.modle.DeviceInfo;
import com.zenratra.analytics.modle.NetworkInfo2;
import com.zenratra.analytics.platforms.AnalyticsManager;
import com.zenratra.analytics.utils.ConsentChecker;
import com.zenratra.core.geo.DeviceIdentity;
import com.zenratra.core.plugin.AppConfig;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;

/**
 * Shared request parameters for statistics events.
 */
public class RequestParams {

    private static DeviceInfo deviceInfo;

    private static NetworkInfo2 netInfo;

    private static AppInfo appInfo;

    public synchronized static void initModels() {
        // The ad id lookup runs before the models are built, and its return value is not kept
        // here.
        DeviceIdentity.getAdId(AppStarter.application);
        deviceInfo = new DeviceInfo(AppStarter.application);
        appInfo = new AppInfo(AppStarter.application);
        netInfo = new NetworkInfo2(AppStarter.application);
    }

    public synchronized static void fillAppInfo(Log content) {
        if (content == null) {
            content = new Log();
        }
        try {
            if (appInfo == null) {
                appInfo = new AppInfo(AppStarter.application);
            }
            content.PutContent("_app_name", appInfo.appName);
            content.PutContent("_app_pkg", appInfo.appPkg);
            content.PutContent("_appkey", appInfo.appKey);
            content.PutContent("_appv", appInfo.appVersion);
            content.PutContent("_sdkv", appInfo.sdkVersion);
            // These six fields are read before refresh() and the three below after it, so the
            // three below reflect the refreshed state.
            content.PutContent("_ver", appInfo.version);

            // Refresh dynamic fields
            appInfo.refresh();
            content.PutContent("_pid", appInfo.pid);
            content.PutContent("_pubid", appInfo.pubId);
            // ConsentChecker withholds the user id when the cached EU status is 1 without recorded
            // agreement, or is neither 0 nor 1.
            if (!ConsentChecker.needsConsent()) {
                content.PutContent("_uid", appInfo.uid);
            }
        } catch (Exception ex) {
            AppLogger.logError("Statistics RequestParams getAppInfo error", ex);
        }
    }

    public synchronized static void fillNetInfo(Log content) {
        if (content == null) {
            content = new Log();
        }
        try {
            if (netInfo == null) {
                netInfo = new NetworkInfo2(AppStarter.application);
            }
            netInfo.refresh();
            // Network type is sent regardless of consent; operator codes and the three IP fields
            // are not.
            content.PutContent("_net_type", netInfo.netType);
            if (!ConsentChecker.needsConsent()) {
                content.PutContent("_operator", netInfo.operator);
                content.PutContent("_pcode", netInfo.pcode);
                content.PutContent("_mcode", netInfo.mcode);
                content.PutContent("_cell_ip", netInfo.cellIp);
                content.PutContent("_dev_ip", netInfo.devIp);
                content.PutContent("_wifi_ip", netInfo.wifiIp);
            }
        } catch (Exception ex) {
            AppLogger.logError("Statistics RequestParams getNetInfo error", ex);
        }
    }

    public synchronized static void fillDeviceInfo(Log content) {
        if (content == null) {
            content = new Log();
        }
        try {
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo(AppStarter.application);
            }

            // Refresh dynamic fields
            deviceInfo.refresh();

            if (!ConsentChecker.needsConsent()) {
                content.PutContent("_gid", deviceInfo.gid);
            }
            content.PutContent("_reg", deviceInfo.registerTime);
            content.PutContent("_lang", deviceInfo.language);
            content.PutContent("_osv", deviceInfo.osVersion);
            content.PutContent("_tzone", deviceInfo.timezone);
            content.PutContent("_model", deviceInfo.model);
            content.PutContent("_tid", deviceInfo.terminalId);
            content.PutContent("_user_agent", deviceInfo.userAgent);
            content.PutContent("_resolution", deviceInfo.resolution);
            content.PutContent("_adjust_id", AnalyticsManager.getAdid());
            content.PutContent("_zenratra_id", AppConfig.debugTag);
        } catch (Exception ex) {
            AppLogger.logError("Statistics RequestParams getDeviceInfo error", ex);
        }
    }

    /**
     * Creates any missing model and refreshes all three without writing a Log; unlike the fill
     * methods it has no catch, so a failing refresh propagates to the caller.
     */
    public synchronized static void refreshModels() {
        if (netInfo == null) {
            netInfo = new NetworkInfo2(AppStarter.application);
        }
        netInfo.refresh();

        if (appInfo == null) {
            appInfo = new AppInfo(AppStarter.application);
        }
        appInfo.refresh();

        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(AppStarter.application);
        }
        deviceInfo.refresh();
    }
}
