/*
 * Lazily created singleton that runs submitted Runnables on a shared pool of three scheduled
 * threads. Errors from submitting, such as rejection, are logged rather than thrown, and because
 * the Future returned by submit is discarded, task results and exceptions are never observed.
 */
package com.zenratra.analytics.statistics;

import com.zenratra.utils.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskExecutor {

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static TaskExecutor instance = new TaskExecutor();
    }

    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(3);

    public void execute(Runnable task) {
        try {
            executor.submit(task);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
