/*
 * Drives a shared periodic pulse. A Timer thread posts message 1001 to a main-looper Handler every
 * period ms, and each message starts a linear 0-to-1 ValueAnimator. Every frame of that animator
 * goes to each registered ProgressListener on the main thread. All state lives in the companion:
 * one instance, the listener list and the timing values. Adding the first listener starts the
 * timer, and removing the last one cancels it.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.LinearInterpolator
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class FaButtonTicker {

    private var timer: Timer? = null
    private val handler: TickHandler = TickHandler()

    private fun startAnimation() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { onAnimationUpdate(it) }
        animator.start()
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        notifyListeners(progress)
    }

    private fun scheduleTimer() {
        if (timer == null) {
            timer = Timer("fabutton")
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(1001)
                }
            }
            // The first pulse also waits a full period, 8000 ms by default, then repeats at that
            // interval.
            timer!!.schedule(timerTask, period, period)
        }
    }

    private fun notifyListeners(progress: Float) {
        for (listener in listeners) {
            listener.onProgress(progress)
        }
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            // Clearing the field lets scheduleTimer build a new Timer, since a cancelled Timer
            // cannot be scheduled again.
            timer = null
        }
    }

    private fun onTick() {
        startAnimation()
    }

    @SuppressLint("HandlerLeak")
    private inner class TickHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1001) {
                onTick()
            }
        }
    }

    companion object {
        private val instance: FaButtonTicker = FaButtonTicker()
        private val listeners = ArrayList<ProgressListener>()
        private var period = 8000L
        private var duration = 800L

        fun getListeners(): List<ProgressListener> {
            return listeners
        }

        fun addListener(listener: ProgressListener) {
            // Each listener is kept once; adding it again neither duplicates it nor reschedules
            // anything.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                instance.scheduleTimer()
            }
        }

        fun removeListener(listener: ProgressListener) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
                if (listeners.isEmpty()) {
                    instance.cancelTimer()
                }
            }
        }

    }

}
