/*
 * Offers three queues for posting runnables: the main looper and two handler threads, which are
 * started and given their handler when the object is first used, so posts made through this object
 * find the handler already set.
 */
package com.ironsource.environment.thread

import android.os.Handler
import android.os.Looper

object ThreadExecutors {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * start() must come before initHandler(), because the handler is built on the thread's looper.
     */
    private val backgroundThread = NamedHandlerThread("isadplayer-background").apply {
        start()
        initHandler()
    }

    private val callbackThread = NamedHandlerThread("isadplayer-publisher-callbacks").apply {
        start()
        initHandler()
    }

    @JvmStatic
    fun getBackgroundLooper(): Looper {
        return backgroundThread.looper
    }

    fun postToMain(action: Runnable) {
        mainHandler.postDelayed(action, 0)
    }

    fun postToBackground(action: Runnable) {
        backgroundThread.postDelayed(action, 0)
    }

    fun postToCallback(action: Runnable) {
        callbackThread.postDelayed(action, 0)
    }
}
