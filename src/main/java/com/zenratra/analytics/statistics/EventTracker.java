/*
 * Stamps an analytics event with its token, an OS type, epoch-second and formatted timestamps, and
 * app, network and device fields, then hands it to LogApiClient for upload. An empty token drops
 * the event, and a null log becomes an empty one so the standard fields are still sent. Send
 * errors are swallowed and logged only in debug mode.
 */
package com.zenratra.analytics.statistics;

import android.text.TextUtils;

import com.aliyun.sls.android.sdk.model.Log;
import com.zenratra.analytics.utils.request.RequestParams;
import com.zenratra.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志、事件记录
 */

public class EventTracker {

    private static EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * track event
     *
     * @param token log store the event is sent to
     * @param log   sls log model
     */
    public void trackEvent(String token, Log log) {
        if (AppLogger.isDebugEnabled())
            AppLogger.logInfo("Statistics trackEvent token => " + token);

        if (TextUtils.isEmpty(token))
            return;

        if (log == null)
            log = new Log();

        log.PutContent("_token", token);
        log.PutContent("_os_type", "1");
        log.PutContent("_event_time", String.valueOf(System.currentTimeMillis() / 1000));
        String eventDate;
        // SimpleDateFormat is not thread-safe, so the shared public formatter is locked while
        // formatting; any other code using it must lock the same object.
        synchronized (dateFormat) {
            eventDate = dateFormat.format(new Date());
        }
        log.PutContent("_event_date", eventDate);
        RequestParams.fillAppInfo(log);
        RequestParams.fillNetInfo(log);
        RequestParams.fillDeviceInfo(log);

        try {
            LogApiClient.getInstance().sendLog(token, log);
        } catch (Exception e) {
            if (AppLogger.isDebugEnabled())
                AppLogger.logException(e);
        }

    }
}
