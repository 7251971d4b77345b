/*
 * Fixed-size pool of background-priority threads whose waiting tasks run newest first. submit
 * wraps each Runnable with an increasing sequence number, and the priority queue orders tasks by
 * it in reverse. Tasks queue only once every core thread is busy, so the ordering applies just to
 * the backlog.
 */
package com.ixtafen.nativead;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor{

    /**
     * Eight threads on multi-core devices, four on single-core ones.
     */
    private static final int poolSize
            = Runtime.getRuntime().availableProcessors() > 1 ? 8 : 4;

    private int sequence;

    public PriorityExecutor() {
        super(poolSize, poolSize,
                0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new PriorityThread(r);
                    }
                });
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Only tasks entering through this method carry a sequence number; the priority queue
        // compares its elements, so a plain Runnable passed to execute cannot be ordered against
        // them.
        PriorityFutureTask futureTask = new PriorityFutureTask(task, sequence++);
        execute(futureTask);
        return futureTask;
    }


    private static final class PriorityFutureTask extends FutureTask<Void>
            implements Comparable<PriorityFutureTask>{

        int order;

        PriorityFutureTask(Runnable runnable, int order) {
            super(runnable, null);
            this.order = order;
        }

        @Override
        public int compareTo(@NonNull PriorityFutureTask o) {
            // A larger order sorts first: with orders 4 and 9, 9 - 4 = 5 puts 9 ahead, so the
            // latest submission runs next.
            return o.order - order;
        }

    }

    static class PriorityThread extends Thread {

        public PriorityThread(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            // Set inside the new thread because setThreadPriority applies to the calling thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }


}
