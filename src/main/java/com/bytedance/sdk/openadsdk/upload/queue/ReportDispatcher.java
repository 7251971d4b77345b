/*
 * Runs report tasks on one background HandlerThread that is started the first time a task arrives.
 * enqueue ensures the thread and handler exist, and schedule then posts the task as a delayed
 * message keyed by its id. A task is dropped if a message with that id is already pending. When
 * the message fires, the handler runs the task according to its action, then finishes it through
 * ReportSender, posts it again to retry, or leaves it.
 */
package com.bytedance.sdk.openadsdk.upload.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bytedance.sdk.component.utils.Logger2;

public class ReportDispatcher {


    /**
     * Static state shared by every caller; ensureHandler sets both fields together inside its
     * synchronized block.
     */
    private static HandlerThread thread;
    private static ReportHandler handler;

    /**
     * 入队
     *
     * @param task
     */
    public static void enqueue(ReportTask task) {
        if (task == null) {
            return;
        }
        ensureHandler();
        ReportHandler current = handler;
        if (current != null) {
            current.schedule(task);
        }
    }

    /**
     * 初始化上报线程
     */
    public static void ensureHandler() {
        if (handler != null) {
            return;
        }
        try {
            // Checked both outside and inside the class lock, so concurrent first calls start only
            // one thread.
            if (thread == null || !thread.isAlive()) {
                synchronized (ReportDispatcher.class) {
                    if (thread == null || !thread.isAlive()) {
                        thread = new HandlerThread("");
                        thread.start();
                        handler = new ReportHandler(thread.getLooper());
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.error("", throwable.getMessage());
        }
    }

    public static void release() {

    }

    private static class ReportHandler extends Handler {

        public ReportHandler(Looper looper) {
            super(looper);
        }

        public void schedule(ReportTask task) {
            if (task == null) {
                return;
            }
            int id = task.getId();
            // One pending message per id: if a task with id 7 is queued while another id 7 waits,
            // the second is ignored and its delay is never used.
            if (!hasMessages(id)) {
                Message message = Message.obtain();
                message.what = id;
                message.obj = task;
                sendMessageDelayed(message, task.getDelay());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            ReportTask task = (ReportTask) msg.obj;
            if (task == null) {
                return;
            }
            // actions 1 and 2 run the task, any other action drops it
            int action = task.getAction();
            if (action == 1) {
                task.execute();
            } else if (action == 2) {
                task.executeSecondary();
            } else {
                ReportSender.finish(task.getId());
                return;
            }
            // A task that is neither finished nor due for retry is left alone, and
            // ReportSender.finish is not called for it.
            if (task.isFinished()) {
                ReportSender.finish(task.getId());
            } else {
                if (task.shouldRetry()) {
                    // The message being handled is already out of the queue, so this schedule call
                    // posts again unless another message with the same id was queued in the
                    // meantime.
                    schedule(task);
                }
            }

        }
    }

}
