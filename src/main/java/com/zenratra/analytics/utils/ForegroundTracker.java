/*
 * Follows the app's activity lifecycle to tell foreground from background and to drive
 * AppTimeTracker's session bookkeeping. startTracking must be called to register the callbacks,
 * and each further call registers another set. A counter of started-but-not-stopped activities
 * fires the back-to-foreground listeners when it rises from 0 to 1 (except the very first time).
 * It fires the foreground-to-background listeners when it falls to 0. Resume sets startTime, the
 * package-visible field AppTimeTracker measures spans from, and pause persists used, active and
 * pause times.
 */
package com.zenratra.analytics.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import com.zenratra.analytics.Statistics;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;

/**
 * Monitors app foreground/background state and session transitions.
 */
public class ForegroundTracker {

    public interface ForeToBackListener {
        void onForeToBack();
    }

    public interface BackToForeListener {
        void onBackToFore();
    }

    // activityState: 0 = background, 1 = first activity started, 2 = further activity started
    private int foregroundCount = 0;
    private int activityState = 0;
    private boolean firstLaunch = true;
    long startTime = System.currentTimeMillis();
    private final ArrayList<ForeToBackListener> foreToBackListeners = new ArrayList<>();
    private final ArrayList<BackToForeListener> backToForeListeners = new ArrayList<>();

    private ForegroundTracker() {
    }

    /**
     * Lazily built singleton: the nested holder class creates the instance on first access, and
     * the JVM's class initialization ensures only one is made.
     */
    public static ForegroundTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void startTracking() {
        if (AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("ForeBackground [- firstInit -]");
        }

        AppStarter.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Because the store is initialized here, SharedStore reads return null, and
                // AppTimeTracker's defaults apply, until the first activity is created.
                SharedStore.init(activity.getApplicationContext());
                AppTimeTracker.recordInstallTime();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                foregroundCount++;
                if (foregroundCount == 1) {
                    activityState = 1;
                    // The first start after launch is not a return from background, so listeners
                    // are skipped once, and firstLaunch stays false afterwards.
                    if (!firstLaunch) {
                        notifyBackToFore();
                    }
                    firstLaunch = false;
                } else {
                    activityState = 2;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                startTime = System.currentTimeMillis();
                if (AppLogger.isDebugEnabled()) {
                    AppLogger.logInfo("ForeBackground" + " - onActivityResumed: - resumed -" + System.currentTimeMillis());
                }

                if (AppTimeTracker.isNewSession()) {
                    long activeTime = AppTimeTracker.getActiveTime();
                    String activeDate = AppTimeTracker.getActiveDate();
                    // Only a previous session's active time between 1 and 10,000 s is reported; 0
                    // or anything larger is dropped, but the stored values are reset either way.
                    if (0L < activeTime && activeTime <= 10000L) {
                        Statistics.reportActiveTime(activeTime, activeDate);
                    }
                    AppTimeTracker.resetSession();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Order matters: used and active times are both computed from the same startTime,
                // and then the pause timestamp is saved for isNewSession to compare against on the
                // next resume.
                AppTimeTracker.recordUsedTime();
                AppTimeTracker.saveActiveTime();
                AppTimeTracker.savePauseTime();
                if (AppLogger.isDebugEnabled()) {
                    AppLogger.logInfo("ForeBackground" + " - onActivityPaused: - paused -" + System.currentTimeMillis());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                foregroundCount--;
                if (foregroundCount == 0) {
                    activityState = 0;
                    notifyForeToBack();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void notifyForeToBack() {
        if (AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("ForeBackground " + "[foreToBackground] ");
        }
        for (ForeToBackListener listener : foreToBackListeners) {
            listener.onForeToBack();
        }
    }

    private void notifyBackToFore() {
        if (AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("ForeBackground " + "[backToForeground] ");
        }
        for (BackToForeListener listener : backToForeListeners) {
            listener.onBackToFore();
        }
    }

    static class InstanceHolder {
        static ForegroundTracker instance = new ForegroundTracker();
    }
}
