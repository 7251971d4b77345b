/*
 * Process-wide registry that maps view keys to BaseSurfaceView instances and runs their redraws on
 * one shared background executor limited to two threads. Redraws are queued only for registered
 * keys.
 */
package com.zaldelia.lib.ui.view.surface

import java.util.concurrent.ConcurrentHashMap

/**
 * 管理Surface重新绘制
 */
class SurfaceViewManager {

    private val views = ConcurrentHashMap<String, BaseSurfaceView>()

    /**
     * Created on the first redraw; the thread limit is set before construction because the
     * executor reads it when it builds its pool.
     */
    private val backgroundExecutor by lazy {
        BackgroundExecutor.setMaxThreads(2)
        BackgroundExecutor()
    }

    fun removeView(key: String) {
        views.remove(key)
    }

    /**
     * 触发重新绘制
     *
     * @param baseSurfaceViewKey surfaceView key
     */
    fun redrawView(baseSurfaceViewKey: String) {
        if (views.containsKey(baseSurfaceViewKey)) {
            // The view is looked up again inside the task because it may be removed before the
            // task runs, in which case nothing is drawn.
            backgroundExecutor.execute(Runnable { views[baseSurfaceViewKey]?.drawFrame() })
        }
    }

    /**
     * 触发重新绘制
     *
     * @param runnable runnable
     */
    fun runAndRedraw(baseSurfaceViewKey: String, runnable: Runnable) {
        if (views.containsKey(baseSurfaceViewKey)) {
            backgroundExecutor.execute(Runnable {
                runnable.run()
                views[baseSurfaceViewKey]?.drawFrame()
            })
        }
    }

    /**
     * 注册一个view，在onAttachToWindow调用
     *
     * @param baseSurfaceView surfaceView实例
     * @return 是否成功，key已存在时返回false
     */
    fun registerView(key: String, baseSurfaceView: BaseSurfaceView): Boolean {
        if (!views.containsKey(key)) {
            views[key] = baseSurfaceView
            return true
        }
        return false
    }

    companion object {

        val instance: SurfaceViewManager by lazy { SurfaceViewManager() }
    }
}
