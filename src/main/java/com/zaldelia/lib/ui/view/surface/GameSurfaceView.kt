/*
 * A transparent TextureView that redraws continuously on its own thread, with no frame pacing,
 * while it is attached and its window has focus. Attaching or gaining focus sets running and
 * starts a thread if none is mid-frame. Detaching or losing focus clears running, and the loop
 * thread then posts a message so that onTick runs on the main thread, but only when the view is
 * detached.
 */
package com.zaldelia.lib.ui.view.surface

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicInteger

/**
 * 游戏场景View，提供持续刷新
 */
abstract class GameSurfaceView constructor(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs, 0), TextureView.SurfaceTextureListener, Runnable {

    private var paused = true
    private var running = false
    /**
     * Counts loop threads currently inside drawFrame. A loop continues only while this reads 0 at
     * its check, so a second thread that finds another thread mid-frame exits.
     */
    private val activeLoops = AtomicInteger()

    /**
     * 重绘回调方法
     *
     * @param canvas canvas
     */
    abstract fun drawContent(canvas: Canvas)

    /**
     * 绘制循环停止且View已分离后在主线程执行
     */
    open fun onTick() {}

    private val handler = FrameHandler()

    private fun sendMessage(what: Int) {
        handler.sendEmptyMessage(what)
    }

    private fun startLoop() {
        if (!running) {
            running = true
            // A thread is started only if no loop is inside a frame right now. If one is, that
            // thread sees running set again and keeps looping.
            if (activeLoops.get() == 0) {
                Thread(this).start()
            }
        }
    }

    private fun stopLoop() {
        running = false
    }

    override fun run() {
        while (running && activeLoops.get() == 0) {
            activeLoops.incrementAndGet()
            drawFrame()
            activeLoops.decrementAndGet()
        }
        // The loop also ends when another thread was mid-frame, but only a stop posts MSG_ON_TICK.
        if (!running) {
            sendMessage(MSG_ON_TICK)
        }
    }

    init {
        initView()
    }

    private fun initView() {
        isOpaque = false // canvas背景透明
        surfaceTextureListener = this
    }

    private fun drawFrame() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            // lockCanvas yields null until the surface is available, so early frames are skipped
            // rather than drawn.
            if (canvas != null) {
                // 清屏
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(canvas)
            }
        } catch (ignore: Exception) {
        } finally {
            if (canvas != null)
                unlockCanvasAndPost(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        paused = false
        startLoop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        paused = true
        stopLoop()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Matches the buffer to the view size; no draw request is needed because the loop redraws
        // anyway.
        surface.setDefaultBufferSize(width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // ignore
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startLoop()
        } else {
            stopLoop()
        }
    }

    /**
     * 仅在<24版本下设置背景
     */
    override fun setBackgroundDrawable(drawable: Drawable?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (drawable != null) {
                super.setBackgroundDrawable(drawable)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class FrameHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_ON_TICK -> {
                    // Losing focus also stops the loop but leaves paused false, so onTick fires
                    // only after detach.
                    if (paused) {
                        onTick()
                    }
                }
            }
        }
    }

    companion object {

        private const val MSG_ON_TICK = 10001
    }
}
