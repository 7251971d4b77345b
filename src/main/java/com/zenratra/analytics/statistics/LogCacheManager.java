/*
 * Periodically resends log groups saved in the SDK's local database. start schedules a timer task
 * that first runs after 30 seconds and then every 30 seconds. The task holds the manager only
 * weakly and, when the network is available, calls sendCachedLogs, which posts each stored entry
 * that matches the client's endpoint and deletes that entry after a successful post. stop cancels
 * the timer, and finalize calls stop when the manager is collected.
 */
package com.zenratra.analytics.statistics;

import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogEntity;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostCachedLogRequest;
import com.aliyun.sls.android.sdk.result.PostCachedLogResult;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogCacheManager {
    private LOGClient client;
    private Timer timer;

    public LogCacheManager(LOGClient client) {
        super();
        this.client = client;
    }

    public void start() {
        try {
            timer = new Timer();
            TimerTask task = new FlushTask(this);
            // Both the first delay and the period are 30 * 1000 ms = 30 s; a Timer runs its tasks
            // on a single thread, so flush runs never overlap, although their asynchronous posts
            // may still be in flight.
            timer.schedule(task, 30 * 1000, 30 * 1000);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void stop() {
        if (timer != null) {
            try {
                // A cancelled Timer cannot be reused, and start always creates a new one.
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private static class FlushTask extends TimerTask {
        /**
         * Weak so that the timer thread's reference to the task does not keep the manager alive;
         * once the manager is collected, run returns without doing anything.
         */
        private WeakReference<LogCacheManager> cacheManagerRef;

        public FlushTask(LogCacheManager cacheManager) {
            this.cacheManagerRef = new WeakReference<LogCacheManager>(cacheManager);
        }

        @Override
        public void run() {
            try {
                if (cacheManagerRef == null || cacheManagerRef.get() == null) return;
                if (NetworkUtils.isNetworkAvailable(AppStarter.application)) {
                    cacheManagerRef.get().sendCachedLogs();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void sendCachedLogs() {
        // Every cached entry is read on each run; entries saved for another endpoint stay in the
        // database untouched.
        List<LogEntity> logEntityList = SLSDatabaseManager.getInstance().queryRecordFromDB();
        for (LogEntity entity : logEntityList) {
            String clientEndpoint = client.GetEndPoint();
            if (entity != null && clientEndpoint.equals(entity.getEndPoint())) {
                try {
                    // The project and store come from the entry rather than the client, so each
                    // group goes back to the store it was saved for.
                    PostCachedLogRequest cachedLogRequest = new PostCachedLogRequest(entity.getProject(), entity.getStore(), entity.getJsonString());
                    client.asyncPostCachedLog(cachedLogRequest, new CompletedCallback<PostCachedLogRequest, PostCachedLogResult>() {
                        @Override
                        public void onFailure(PostCachedLogRequest request, LogException exception) {
                            handleFailure(request, exception);
                        }

                        @Override
                        public void onSuccess(PostCachedLogRequest request, PostCachedLogResult result) {
                            handleSuccess(request, result);
                        }

                        public void handleSuccess(PostCachedLogRequest request, PostCachedLogResult result) {
                            // The entry is deleted only after a successful post.
                            SLSDatabaseManager.getInstance().deleteRecordFromDB(entity);
                        }

                        public void handleFailure(PostCachedLogRequest request, LogException exception) {
                            // A failed entry stays in the database and is tried again on the next
                            // timer run.
                            SLSLog.logError("send cached log failed");
                        }
                    });
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        stop();
        AppLogger.logInfo("LogCacheManager finalize");
    }
}
