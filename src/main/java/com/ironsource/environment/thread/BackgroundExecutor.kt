package com.ironsource.environment.thread

import android.os.Handler
import android.os.Looper

/**
 * Utility for executing tasks on the main or background thread.
 *
 * You can post runnables to:
 * - Main thread ([postToMainDelayed], [postToMain])
 * - Background thread ([postToBackgroundDelayed], [postToBackground])
 *
 * Also supports removing pending main thread callbacks.
 */
internal object BackgroundExecutor {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A thread of its own, separate from ThreadExecutors; order is kept only among tasks posted
     * here, not across the two.
     */
    private val backgroundThread = NamedHandlerThread("background").apply {
        start()
        initHandler()
    }

    /**
     * Removes all pending main thread tasks matching the [action].
     *
     * @param action the runnable to remove from the main queue
     */
    @JvmStatic
    fun removeCallbacks(action: Runnable) {
        // Only the main queue is searched; a task posted with postToBackgroundDelayed cannot be
        // removed here.
        mainHandler.removeCallbacks(action)
    }

    /**
     * Posts a task to the main thread after the given [delay].
     *
     * @param action the runnable to execute
     * @param delay delay in milliseconds
     */
    @JvmStatic
    fun postToMainDelayed(action: Runnable, delay: Long) {
        // Removal matches the Runnable instance, so pass the same object to removeCallbacks to
        // cancel it.
        mainHandler.postDelayed(action, delay)
    }

    /**
     * Posts a task to the background thread after the given [delay].
     *
     * @param action the runnable to execute
     * @param delay delay in milliseconds
     */
    @JvmStatic
    fun postToBackgroundDelayed(action: Runnable, delay: Long) {
        backgroundThread.postDelayed(action, delay)
    }

    /**
     * Posts a task to the main thread immediately.
     *
     * @param action the runnable to execute
     */
    fun postToMain(action: Runnable) {
        // A zero delay still queues the task behind work already pending on the main thread; it
        // never runs inline.
        postToMainDelayed(action, 0)
    }

    /**
     * Posts a task to the background thread immediately.
     *
     * @param action the runnable to execute
     */
    fun postToBackground(action: Runnable) {
        postToBackgroundDelayed(action, 0)
    }
}
