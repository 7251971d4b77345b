package com.ironsource.environment.thread

import android.os.Handler
import android.os.HandlerThread

/**
 * Simple [HandlerThread] subclass that manages its own internal [Handler].
 *
 * Use [initHandler] after calling [HandlerThread.start] to initialize
 * the internal handler and allow posting tasks with [postDelayed].
 *
 * @param name the name of the thread.
 */
internal class NamedHandlerThread(name: String) : HandlerThread(name) {

    /**
     * Stays null until initHandler runs; tasks posted before then are dropped without error.
     */
    private var handler: Handler? = null

    /**
     * Initializes the internal handler.
     * Must be called after the thread has been started.
     */
    fun initHandler() {
        // getLooper waits until the started thread has created its looper, but returns null before
        // start, so start must come first.
        handler = Handler(looper)
    }

    /**
     * Posts a [Runnable] to be executed after the given delay.
     * Does nothing if the handler has not been initialized.
     *
     * @param task the runnable to execute
     * @param delay the delay in milliseconds before execution
     */
    fun postDelayed(task: Runnable, delay: Long) {
        handler?.postDelayed(task, delay)
    }
}
