/*
 * Runs tasks on a fixed-size thread pool that shuts itself down after a quiet spell and is rebuilt
 * on the next submission. Each submitted task cancels the pending idle timer. When a task
 * finishes, it posts a message whose handling starts a new 90-second timer, so the pool stops only
 * when that long passes after a completion with no new submission.
 */
package com.zaldelia.lib.ui.view.surface

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 后台任务执行器
 */
class BackgroundExecutor {

    private var executor: ThreadPoolExecutor? = null
    private var timer: Timer? = null
    private var idleTask: TimerTask? = null

    /**
     * Bound to the Looper of the thread that constructs this executor, so the idle timer is
     * restarted on that thread.
     */
    private val handler = Handler{ msg ->
        when (msg.what) {
            MSG_TASK_COMPLETE ->
                // 重新计时
                scheduleIdleTimeout()
        }
        false
    }

    companion object {
        private const val MSG_TASK_COMPLETE = 10000

        /**
         * Read only in createExecutor, so a change applies only to pools built afterwards.
         */
        private var maxThreads = 2

        fun setMaxThreads(maxThreads: Int) {
            BackgroundExecutor.maxThreads = maxThreads
        }
    }

    private fun createExecutor() {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // maxThreads, and the 300-second keep-alive does not retire core threads.
        executor =
            ThreadPoolExecutor(
                maxThreads, maxThreads,
                300L, TimeUnit.SECONDS,
                LinkedBlockingDeque<Runnable>(),
                ThreadPoolExecutor.CallerRunsPolicy()
            )
    }

    fun execute(runnable: Runnable) {
        // 初始化时需要创建
        if (executor == null) {
            createExecutor()
        } else if (executor!!.isShutdown) {
            createExecutor()
        }
        cancelIdleTask()
        executor!!.submit(Runnable {
            runnable.run()
            handler.sendEmptyMessage(MSG_TASK_COMPLETE)
        })
    }

    /**
     * 当有任务执行完毕时，开启空闲计时器
     */
    private fun scheduleIdleTimeout() {
        if (idleTask != null) {
            idleTask!!.cancel()
            idleTask = null
        }
        idleTask = object : TimerTask() {
            override fun run() {
                shutdownExecutor()
                cancel()
            }
        }
        if (timer == null) {
            timer = Timer(true)
        }
        timer!!.schedule(idleTask, 1000L * 90)
    }

    private fun cancelIdleTask() {
        if (idleTask != null) {
            idleTask!!.cancel()
            idleTask = null
        }
    }

    private fun shutdownExecutor() {
        if (executor != null && !executor!!.isShutdown) {
            executor!!.shutdownNow()
        }
    }
}
