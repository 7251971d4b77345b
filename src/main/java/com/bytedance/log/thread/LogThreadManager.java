/*
 * Singleton that owns one priority queue of log records and one LogThread worker that drains it.
 * addRecord starts the worker when needed, updates monitoring counters and enqueues the record,
 * passing the sync flag for priority 4. Queue order comes from compareRecords: lower priority
 * value first, then earlier time, then lower index. Starting and quitting the worker are
 * synchronized on the manager, while the volatile logThread and mHandler are read without the lock
 * and copied into a local before use.
 */
package com.bytedance.log.thread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.log.LogConfigHolder;
import com.bytedance.log.LogRecord;
import com.bytedance.log.LogSender;
import com.bytedance.sdk.component.log.impl.task.NamedRunnable;
import com.bytedance.sdk.component.log.impl.thread.stats.LogStatsHelper;
import com.bytedance.sdk.component.log.impl.thread.worker.LogThread;
import com.bytedance.sdk.component.log.impl.util.LogUtils;
import com.bytedance.sdk.component.log.impl.util.StatUtils;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class LogThreadManager {

    public static final LogThreadManager INSTANCE = new LogThreadManager();
    /**
     * Accumulated counters that feed each monitor record; they are reset after one is enqueued.
     */
    public static final LogStatsHelper sLogStats = new LogStatsHelper();
    public static final AtomicLong sAddCount = new AtomicLong(0);
    public static final AtomicLong sUploadCount = new AtomicLong(0);
    public static final long sStartTime = System.currentTimeMillis();
    /**
     * Updated whenever a record whose info index is 1 passes through reportMonitor.
     */
    public static long lastEventTime = 0;
    public volatile boolean isLogEnabled = false;
    public volatile boolean isUploading = false;

    private final Comparator<LogRecord> comparator = new Comparator<LogRecord>() {
        @Override
        public int compare(LogRecord h1, LogRecord h2) {
            return compareRecords(h1, h2);
        }
    };

    /**
     * Initial capacity 8 only; the queue grows as needed and hands the worker the smallest element
     * by comparator.
     */
    private final PriorityBlockingQueue<LogRecord> queue = new PriorityBlockingQueue<LogRecord>(8, comparator);
    private volatile LogThread logThread;
    private volatile Handler mHandler;
    private LogThreadManager() {

    }

    private void enqueueMonitorRecord(LogSender sender, final long duration) {
        // Reading the volatile field once keeps the check and the enqueue on the same thread
        // object even if quitThread nulls the field meanwhile.
        LogThread thread = logThread;
        if (sender == null || thread == null) {
            return;

        }
        final LogRecord record = sender.createMonitorRecord(sLogStats.createMonitorData(duration));
        thread.enqueue(record, true);
        sLogStats.reset();
    }

    private void reportMonitor(final LogSender sender, LogRecord record) {
        if (sender == null) {
            return;
        }
        if (!sender.isMonitorEnabled()) {
            return;
        }

        // Despite its name, this holds the record's info index, or 0 when the record or its info
        // is null.
        final long duration = record == null || record.getInfo() == null ? 0 : record.getInfo().getIndex();
        if (duration == 1) {
            lastEventTime = System.currentTimeMillis();
        }

        StatUtils.add(sLogStats.getAddCount(), 1);
        // A monitor record is produced only when the index equals exactly 200.
        if (duration == 200) {
            // Never upload on the main thread; hand the work to an executor instead
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Executor executor = sender.getExecutor();
                if (executor == null) {
                    executor = sender.getFallbackExecutor();
                }
                // If neither executor is available, no monitor record is sent and the stats are
                // not reset.
                if (executor != null) {
                    executor.execute(new NamedRunnable("report") {
                        @Override
                        public void run() {
                            enqueueMonitorRecord(sender, duration);
                        }
                    });
                }
            } else {
                LogUtils.debug("==> monitor upload index1:" + duration);
                enqueueMonitorRecord(sender, duration);
            }
        }
    }

    // Orders by priority, then by time, then by index
    private int compareRecords(LogRecord h1, LogRecord h2) {
        if (h1.getPriority() == h2.getPriority()) {
            long time1 = 0;
            long index1 = 0;
            if (h1.getInfo() != null) {
                time1 = h1.getInfo().getTime();
                index1 = h1.getInfo().getIndex();
            }
            long time2 = 0;
            long index2 = 0;
            if (h2.getInfo() != null) {
                time2 = h2.getInfo().getTime();
                index2 = h2.getInfo().getIndex();
            }
            // A missing time on either side makes the records compare equal, so neither is ordered
            // ahead.
            if (time1 == 0 || time2 == 0) return 0;
            long diff = time1 - time2;
            // A gap beyond int range is treated as equal rather than cast; for a gap within range,
            // time1 1000 and time2 1500 give -500, so h1 comes first.
            if (Math.abs(diff) > Integer.MAX_VALUE) {
                return 0;
            }
            if (diff == 0) {
                if (index1 == 0 || index2 == 0) return 0;
                // With equal times, index decides: indexes 3 and 7 give -4, placing the first
                // record ahead.
                return (int) (index1 - index2);
            } else {
                return (int) diff;
            }
        } else {
            // Priorities 2 and 4 give -2, so the record with priority 2 is taken first.
            return h1.getPriority() - h2.getPriority();
        }
    }

    public synchronized void quitThread() {
        if (logThread != null && logThread.isAlive()) {
            if (mHandler != null) {
                // Pending handler work is dropped before the worker is stopped.
                mHandler.removeCallbacksAndMessages(null);
            }
            logThread.setRunning(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely, available from API 18, lets messages already due finish; older
                // versions fall back to quit.
                logThread.quitSafely();
            } else {
                logThread.quit();
            }
            // Clearing the field makes the next startThread create a fresh worker on the same
            // queue.
            logThread = null;
        }
    }

    public void addRecord(LogRecord record, int maxHeapSpace) {
        // Ensures a worker exists; if it still is null after this, the record is neither counted
        // nor enqueued.
        startThread();
        LogSender sender = LogConfigHolder.getInstance().getLogSender();
        LogThread thread = logThread;
        if (thread != null) {
            reportMonitor(sender, record);
            boolean sync = record.getPriority() == 4;
            thread.enqueue(record, sync);
        }
    }

    public synchronized boolean startThread() {
        try {
            // A worker that has finished is replaced with a new one sharing the same queue, so
            // queued records are kept.
            if (logThread == null || !logThread.isAlive()) {
                LogUtils.debug("--start LogThread--");
                logThread = new LogThread(queue);
                logThread.start();
                return true;
            }
            LogUtils.debug("LogThread state:" + logThread.getState());
        } catch (Throwable e) {
            LogUtils.error(e.getMessage());
        }
        // Returns true only when a new worker was started; an already running worker or a failed
        // start both yield false.
        return false;
    }

    public void flushAll() {
        StatUtils.add(sLogStats.getFlushCount(), 1);
        LogUtils.info("flushMemoryAndDB()");
        LogThread thread = logThread;
        if (thread != null) {
            thread.flush(2);
        }
    }

    public PriorityBlockingQueue<LogRecord> getQueue() {
        // This is the live queue the worker drains, not a copy.
        return queue;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void restartAndFlush() {
        // The worker is started first so the flush has a thread to run on.
        startThread();
        flushAll();
    }
}
