/*
 * Creates the threads for the image thread pool inside one ThreadGroup named from the given group
 * name. Each thread gets a numbered name from an atomic counter starting at 1, and every thread is
 * made non-daemon.
 */
package com.bytedance.sdk.component.image.thread;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片三方自定义线程池工厂类
 */
public class ImageThreadFactory implements ThreadFactory {

    private final ThreadGroup threadGroup;
    /**
     * Atomic so that concurrent newThread calls still give each thread a distinct number.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public ImageThreadFactory(@NonNull String groupName) {
        this.threadGroup = new ThreadGroup("tt_img_" + groupName);
    }


    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(threadGroup, r, "tt_img_" + threadCounter.getAndIncrement());
        // A new thread inherits daemon status from its creator, so this resets it to false.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        return t;
    }
}
