/*
 * Shows a modal dialog that counts down from three, tells a listener that loading is done, shows a
 * loading indicator, and dismisses itself after another three seconds. show() plays an enter
 * animation. When it ends, an RxJava interval writes the countdown into a text view. Its
 * completion calls the listener, starts the dismiss timer and sets loadComplete. Both
 * subscriptions go into a shared list that dismiss() disposes once the exit animation ends. The
 * back key and content taps have no effect until loadComplete is set.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.rx.ObserverAdapter
import com.ixtafen.zaldelia.dot.art.util.isAnimating
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.animation.AnimationCallbacks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AdLoadingDialog(context: Context, private val mListener: LoadingListener) :
    BaseDialog(context, R.layout.dialog_ad_loading) {

    interface LoadingListener {
        fun onLoaded()
    }

    companion object {
        fun show(context: Context, listener: LoadingListener) {
            val dialog = AdLoadingDialog(context, listener)
            dialog.show()
        }
    }

    /**
     * Set only when the countdown completes; until then the back key is consumed and content taps
     * are ignored.
     */
    private var loadComplete = false
    private val timeoutSeconds: Long = 3
    /**
     * Holds the countdown subscription and the dismiss timer so that dismiss() can stop whichever
     * is still running.
     */
    private val disposables = ArrayList<Disposable>()

    override fun initExtra() {
        super.initExtra()
        setOnKeyListener{dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent? ->
            handleKey(dialogInterface, i, keyEvent) }
    }

    /**
     * @return 完成时继续执行父类的 onBackPressed()方法
     */
    private fun handleKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // Returning true consumes the back key so the dialog stays open; returning false lets the
        // dialog's default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && !loadComplete) {
            return true
        }
        return false
    }

    private fun onContentClick(view: View) {
        if (loadComplete) dismiss()
    }

    private fun playEnterAnimation(rootView: View, enterAnimEnd: (() -> Unit)?) {
        rootView.visibility = View.VISIBLE

        // The background fades while the content scales, but only the content animation's end runs
        // the callback.
        var alphaAnim: Animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        alphaAnim.duration = 300
        findViewById<View>(R.id.bg_view).startAnimation(alphaAnim)

        alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
        alphaAnim.duration = 300
        alphaAnim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                enterAnimEnd?.invoke()
            }
        })

        val contentView = findViewById<View>(R.id.rl_content)
        contentView.setOnClickListener{view: View -> onContentClick(view)}
        contentView.startAnimation(alphaAnim)
    }

    private fun startCountdown() {
        // Emits once after timeoutSeconds, on the main thread, and that emission dismisses the
        // dialog.
        var disposable = Observable.timer(timeoutSeconds, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{tick: Long -> dismissOnTick(tick) }
        disposables.add(disposable)
    }

    private fun playAnimation(isEnter: Boolean, actionEnd:(() -> Unit)?) {
        if (isEnter) {
            val rootView = findViewById<View>(R.id.rl_root)
            // Kept invisible until the posted enter animation makes it visible, so the content
            // does not show before its animation starts.
            rootView.visibility = View.INVISIBLE
            rootView.post{ playEnterAnimation(rootView, actionEnd) }
        } else {
            //退出动画
            val bgView = findViewById<View>(R.id.bg_view)
            // While the background is still animating, the exit is skipped entirely, so actionEnd
            // never runs and the dialog stays open for that call.
            if (bgView.isAnimating) return

            var alphaAnim: Animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            alphaAnim.duration = 300
            bgView.startAnimation(alphaAnim)

            alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_exit_anim)
            alphaAnim.duration = 300
            alphaAnim.setAnimationListener(object : AnimationCallbacks {override fun onAnimationEnd(
                animation: Animation?
            ) {
                super.onAnimationEnd(animation)
                actionEnd?.invoke()
            }
            })

            findViewById<View>(R.id.rl_content).startAnimation(alphaAnim)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun dismissOnTick(tick: Long) { dismiss() }

    override fun show() {
        super.show()
        playAnimation(true) {
            val tvNumber = findViewById<AppCompatTextView>(R.id.tv_number)
            // With timeoutSeconds = 3, ticks 0, 1, 2, 3 map to 3, 2, 1, 0, and take(4) completes
            // right after 0 is shown.
            Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{t: Long -> timeoutSeconds - t }
                .take(timeoutSeconds + 1L)
                .subscribe(object : ObserverAdapter<Long>() {
                    override fun onComplete() {
                        super.onComplete()
                        tvNumber.visibility = View.GONE
                        findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
                        mListener.onLoaded()
                        startCountdown()
                        // The flag is set only after the listener call and the timer start, so the
                        // content cannot be dismissed by a tap before those run.
                        loadComplete = true
                    }

                    override fun onNext(i: Long) {
                        super.onNext(i)
                        tvNumber.text = i.toString()
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registering the subscription lets dismiss() stop the countdown if the
                        // dialog closes early.
                        disposables.add(d)
                    }
                })
        }
    }

    override fun dismiss() {
        playAnimation(false) {
            // Runs only after the exit animation ends, and the list is not cleared after disposal.
            for (disposable in disposables) {
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
            super.dismiss()
        }
    }
}
