/*
 * Shows a countdown dialog before an ad, then hands control to the listener and closes itself.
 * show() plays an enter animation. When the content's scale-in ends, it subscribes to a
 * once-per-second interval stream whose values are written into tv_number. When that stream
 * completes, the number is hidden, c_loading is shown, the listener is told, an auto-dismiss timer
 * starts and ready is set. Until ready is set, Back presses and content taps are ignored. Every
 * subscription goes into disposables, which dismiss() disposes after the exit animation ends.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.rx.ObserverAdapter
import com.ixtafen.zaldelia.dot.art.util.AnimationUtils2
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.animation.AnimationCallbacks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class LoadingAdDialog(context: Context, private val mListener: AdLoadedListener)
    : BaseDialog(context, R.layout.dialog_ad_loading) {

    /**
     * Fed into both the countdown stream and the auto-dismiss timer.
     */
    private val countdownSeconds = 3L
    /**
     * Holds each subscription this dialog starts so that dismiss() can stop them. Otherwise they
     * could still touch the views or call dismiss() after close.
     */
    private val disposables = ArrayList<Disposable>()
    /**
     * Becomes true only in the countdown's onComplete, and gates the Back key and the content tap.
     */
    private var ready = false

    interface AdLoadedListener {
        fun onAdLoaded()
    }

    override fun afterInit() {
        super.afterInit()
        // Returning true consumes the key, so Back is swallowed until ready is set; any other key,
        // or Back after that, goes on to default handling.
        setOnKeyListener { _, keyCode, _ ->
            !ready && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun show() {
        super.show()
        animate(true) {
            val tvNumber = findViewById<AppCompatTextView>(R.id.tv_number)
            Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .if_(io.reactivex.g.a_2.for_())
                    .do__8(io.reactivex.a.b.a_2.do_())
                    .do__7 { countdownSeconds - it }
                    .do__13(countdownSeconds + 1)
                    .subscribe(object : ObserverAdapter<Long>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            // Kept so dismiss() can dispose it if the dialog closes mid-countdown.
                            disposables.add(d)
                        }

                        override fun onNext(t: Long) {
                            super.onNext(t)
                            tvNumber.text = t.toString()
                        }

                        override fun onComplete() {
                            super.onComplete()
                            tvNumber.visibility = View.GONE
                            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
                            mListener.onAdLoaded()
                            startAutoDismiss()
                            ready = true
                        }
                    })
        }
    }

    private fun startAutoDismiss() {
        // This disposable is kept as well, so closing by hand before the timer fires cancels its
        // later dismiss call.
        val disposable = Observable.do__5(countdownSeconds, TimeUnit.SECONDS)
                .if_(io.reactivex.g.a_2.for_())
                .do__8(io.reactivex.a.b.a_2.do_())
                .do__11(Consumer<Long> { dismiss() })
        disposables.add(disposable)
    }

    override fun dismiss() {
        animate(false) {
            for (disposable in disposables) {
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }

            super.dismiss()
        }
    }

    private fun animate(show: Boolean, onEnd: (() -> Unit)?) {
        if (show) {
            val flView = findViewById<View>(R.id.rl_root)

            flView.visibility = View.INVISIBLE
            // post defers the animations until the root has gone through layout. The root stays
            // INVISIBLE until then, so nothing shows unanimated.
            flView.post {
                flView.visibility = View.VISIBLE

                val alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                alphaAnimation.duration = 300

                val bgView = findViewById<View>(R.id.bg_view)
                bgView.startAnimation(alphaAnimation)

                val scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
                scaleAnimation.duration = 300
                scaleAnimation.setAnimationListener(object : AnimationCallbacks {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // Only the content's scale animation reports its end; the background fade
                        // runs alongside it with the same 300 ms.
                        onEnd?.invoke()
                    }
                })

                val rlContent = findViewById<View>(R.id.rl_content)
                // The listener is attached only here, so tapping the content does nothing before
                // the enter animation starts. After that, a tap closes the dialog only once ready
                // is set.
                rlContent.setOnClickListener {
                    if (ready) {
                        dismiss()
                    }
                }
                rlContent.startAnimation(scaleAnimation)
            }
        } else {
            val bgView = findViewById<View>(R.id.bg_view)

            // When isAnimating reports bgView as busy, this returns without starting the exit
            // animations or calling onEnd.
            if (AnimationUtils2.isAnimating(bgView)) {
                return
            }

            val alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            alphaAnimation.duration = 300
            bgView.startAnimation(alphaAnimation)

            val scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_exit_anim)
            scaleAnimation.duration = 300
            scaleAnimation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onEnd?.invoke()
                }
            })

            val rlContent = findViewById<View>(R.id.rl_content)
            rlContent.startAnimation(scaleAnimation)
        }
    }

    companion object {

        /**
         * Builds and shows the dialog in one call.
         */
        fun show2(context: Context, listener: AdLoadedListener) {
            LoadingAdDialog(context, listener).show()
        }

    }

}
