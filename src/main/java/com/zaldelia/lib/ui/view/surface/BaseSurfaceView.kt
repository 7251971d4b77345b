/*
 * A transparent TextureView whose frames are drawn off the main thread. requestDraw throttles
 * requests to roughly one per 16 ms through a main-looper handler, and that handler asks the
 * shared SurfaceViewManager to run drawFrame on its background pool. The view registers itself
 * under a random per-instance key when it is attached or its window gains focus, and it
 * unregisters on detach or focus loss. The manager draws only registered keys, so detached or
 * unfocused views are skipped. Subclasses supply only drawContent, which receives a cleared
 * canvas.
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
import java.util.UUID

/**
 * 基于TextureView实现的SurfaceView，绘制任务在后台线程中执行
 */
abstract class BaseSurfaceView constructor(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs, 0), TextureView.SurfaceTextureListener {

    /**
     * Unique per instance, so several views never share a manager entry.
     */
    private val viewKey = UUID.randomUUID().toString()

    private var drawingEnabled = true
    private var lastDrawTime: Long = 0

    private val handler = RedrawHandler()
    private var postRunnable: Runnable? = null

    /**
     * 重绘回调方法
     * @param canvas canvas
     */
    abstract fun drawContent(canvas: Canvas)

    private fun sendDelayedMessage(what: Int, delay: Long) {
        if (!handler.hasMessages(what)) {
            handler.removeMessages(what)
        }
        if (delay == 0L) {
            handler.sendEmptyMessage(what)
        } else {
            handler.sendEmptyMessageDelayed(what, delay)
        }
    }

    init {
        setupView()
    }

    private fun setupView() {
        isOpaque = false // canvas背景透明
        surfaceTextureListener = this
    }

    /**
     * Synchronized because the pool has two threads, and two queued redraws of the same view could
     * otherwise lock the canvas at once. Exceptions are swallowed, and the canvas is posted only
     * if it was locked.
     */
    @Synchronized
    fun drawFrame() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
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
        // Requests a draw only when this call added the key; if focus already registered it, no
        // second draw is queued.
        if (SurfaceViewManager.instance.registerView(viewKey, this)) {
            requestDraw()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SurfaceViewManager.instance.removeView(viewKey)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
        requestDraw()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        requestDraw()
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // ignore
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            if (SurfaceViewManager.instance.registerView(viewKey, this)) {
                requestDraw()
            }
        } else {
            SurfaceViewManager.instance.removeView(viewKey)
        }
    }

    /**
     * 仅在<24版本下设置背景
     */
    override fun setBackgroundDrawable(drawable: Drawable?) {
        // From API 24, TextureView throws on a non-null background drawable, so one is applied
        // only below that version; null is ignored on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (drawable != null) {
                super.setBackgroundDrawable(drawable)
            }
        }
    }

    /**
     * 触发重新绘制
     */
    fun requestDraw() {
        if (!drawingEnabled) {
            return
        }

        // Time since the last handled redraw: for example, 10 ms gives a 6 ms delay, and 20 ms
        // sends the message immediately.
        val delay = System.currentTimeMillis() - lastDrawTime

        if (delay > 16) {
            sendDelayedMessage(MSG_REDRAW, 0)
        } else {
            sendDelayedMessage(MSG_REDRAW, 16 - delay)
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class RedrawHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REDRAW -> {
                    lastDrawTime = System.currentTimeMillis()
                    SurfaceViewManager.instance.redrawView(viewKey)
                }
                MSG_POST_REDRAW -> {
                    lastDrawTime = System.currentTimeMillis()
                    SurfaceViewManager.instance.runAndRedraw(viewKey, postRunnable!!)
                }
            }
        }
    }

    companion object {

        private const val MSG_REDRAW = 10001

        private const val MSG_POST_REDRAW = 10002
    }
}
