/*
 * Persists install, accumulated-use and per-session active times through SharedStore under the
 * five key constants, measuring elapsed time from ForegroundTracker's startTime, which is reset on
 * each activity resume. On pause the tracker calls recordUsedTime, saveActiveTime and
 * savePauseTime in that order. On resume, isNewSession compares the stored pause timestamp with
 * Statistics.sessionTimeoutSeconds, and a new session reads the stored active time and date before
 * resetSession zeroes them. Install and active times are kept in seconds and the pause time in
 * milliseconds. Read failures are swallowed and become 0, null or false.
 */
package com.zenratra.analytics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.zenratra.analytics.Statistics;
import com.zenratra.utils.AppLogger;

/**
 * Tracks install time, session time, and active time.
 */
public class AppTimeTracker {

    public static final String INSTALL_TIME = "YiFans_AppInstallTime";
    public static final String USED_TIME = "YiFans_AppUsedTime";
    public static final String PAUSE_TIME = "YiFans_AppPauseTime";
    public static final String ACTIVE_TIME = "YiFans_AppActiveTime";
    public static final String ACTIVE_DATE = "YiFans_AppActiveDate";

    /**
     * Writes the install timestamp in epoch seconds only while none is stored (getInstalledSeconds
     * returns 0), so calls from later activity creations do not overwrite it; returns true only
     * when a write was handed to SharedStore.
     */
    public static boolean recordInstallTime() {
        if (getInstalledSeconds() == 0) {
            try {
                SharedStore.putValue(INSTALL_TIME, System.currentTimeMillis() / 1000);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private static long getInstallTime() {
        long installTime = 0;
        try {
            // A missing key makes the cast unbox null and throw, and the empty catch turns that
            // into the default 0.
            installTime = (long) SharedStore.getValue(INSTALL_TIME);
        } catch (Exception e) {
        }
        return installTime;
    }

    public static long getInstalledSeconds() {
        long installTime = getInstallTime();
        if (installTime == 0) {
            return 0;
        }
        // Example: installed at 1,000,000 s and now 1,000,090 s gives 90.
        return System.currentTimeMillis() / 1000 - installTime;
    }

    /**
     * Stores the running total from getUsedTime, which is the previous stored total plus the
     * current foreground span; this is called on pause, before startTime is reset on the next
     * resume.
     */
    static boolean recordUsedTime() {
        long usedTime = getUsedTime();
        try {
            SharedStore.putValue(USED_TIME, usedTime);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getUsedTime() {
        long usedTime = 0;
        try {
            usedTime = System.currentTimeMillis() - ForegroundTracker.getInstance().startTime;
            // Adding 300 ms before integer division rounds up any span whose partial second is 700
            // ms or more: 2,700 ms becomes 3 s and 2,699 ms becomes 2 s.
            usedTime = (usedTime + 300L) / 1000;
            Object value = SharedStore.getValue(USED_TIME);
            if (value != null) {
                usedTime += (long) value;
            }
        } catch (Exception e) {
            usedTime = 0;
        }
        return usedTime;
    }

    public static boolean isNewSession() {
        boolean newSession = false;
        try {
            Object value = SharedStore.getValue(ACTIVE_DATE);
            if (value == null) {
                resetSession();
            }
            value = SharedStore.getValue(PAUSE_TIME);
            if (value != null) {
                long pauseTime = (long) value;
                long nowTime = System.currentTimeMillis();
                // Example: with a 30 s timeout, a pause stored 45,000 ms ago exceeds 30,000 ms and
                // starts a new session.
                if (nowTime - pauseTime > Statistics.sessionTimeoutSeconds * 1000L) {
                    newSession = true;
                }
            }
        } catch (Exception e) {
        }
        return newSession;
    }

    public static long getActiveTime() {
        long activeTime = 0;
        try {
            activeTime = (long) SharedStore.getValue(ACTIVE_TIME);
        } catch (Exception e) {
        }
        return activeTime;
    }

    public static long computeActiveTime() {
        long activeTime = 0;
        try {
            activeTime = getActiveTime();
            long newActiveTime = System.currentTimeMillis() - ForegroundTracker.getInstance().startTime;
            // Truncates to whole seconds: a stored 50 s plus a 12,900 ms span gives 62.
            newActiveTime = newActiveTime / 1000;
            activeTime += newActiveTime;
        } catch (Exception e) {
            return 0;
        }
        return activeTime;
    }

    public static String getActiveDate() {
        String activeDate = "";
        try {
            activeDate = (String) SharedStore.getValue(ACTIVE_DATE);
        } catch (Exception e) {
        }
        return activeDate;
    }

    public static void saveActiveTime() {
        long activeTime = computeActiveTime();
        try {
            SharedStore.putValue(ACTIVE_TIME, activeTime);
            if (AppLogger.isDebugEnabled()) {
                AppLogger.logInfo("Statistics setActiveTime => active_time: " + activeTime);
            }
        } catch (Exception e) {
        }
    }

    public static void savePauseTime() {
        try {
            SharedStore.putValue(PAUSE_TIME, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    public static void resetSession() {
        try {
            SharedStore.putValue(PAUSE_TIME, 0);
            SharedStore.putValue(ACTIVE_TIME, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            SharedStore.putValue(ACTIVE_DATE, dateFormat.format(new Date()));
        } catch (Exception e) {
        }
    }
}
