/*
 * Hosts a connect view and two animation views inflated from one layout, and passes most calls
 * straight to the connect view. At construction the connect view is linked to the animation views
 * and to this view as its fake-event listener. startGame waits 600 ms and then loads the page's
 * SVG path data on a background task. It attaches per-point text positions and hands the page to
 * the connect view, reporting success or failure through onResult. Fake down and move events
 * update a MatrixGestureHandler, whose scale callbacks feed back into the connect view. The hint
 * and animation methods pick the next point from the current page's count.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.gesture.MatrixGestureHandler
import com.ixtafen.zaldelia.dot.art.util.SvgPathLoader
import com.zaldelia.svg.factory.convert.SvgConverter
import com.zaldelia.utils.DebugLog
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.callback.DefaultScaleListener
import com.zaldelia.utils.AsyncExportTask
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class DotControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), FakeEventListener {

    /**
     * Resolved on first access, which comes after inflate in init has added the children.
     */
    private val mConnectDatView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ConnectDotView>(R.id.connect_view)
    }

    private val mAnimationDotView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<AnimationDotView>(R.id.animation_view)
    }

    private val mAnimationShadowDotView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<AnimationShadowDotView>(R.id.animation_shadow_view)
    }

    /**
     * Scale callbacks are forwarded to the connect view before the default handling runs.
     */
    private val mFakeEvent by lazy {
        MatrixGestureHandler(object : DefaultScaleListener() {
            override fun onScale(x: Float, y: Float, z: Float): Boolean {
                mConnectDatView.setFakeEvent(x, y, z)
                return super.onScale(x, y, z)
            }
        })
    }

    /**
     * inflate must come first, because the next lines touch the lazy child views.
     */
    init {
        inflate(context, R.layout.layout_game_dot, this)
        mConnectDatView.setAnimationViews(mAnimationDotView, mAnimationShadowDotView)
        mConnectDatView.setOnEventInFoChangeListener(this)
    }

    val dotData
        get() = mConnectDatView.dotData

    val fakeEvent: MatrixGestureHandler
        get() = mFakeEvent

    // 开始绘制连图
    fun startGame(data: ArtPage, listener: DotGameListener, onResult: (Boolean) -> Unit) {
        mConnectDatView.setOnDotGameListener(listener)
        // After the delay, a view that still has zero size reports failure instead of loading.
        postDelayed({
            if (width == 0 || height == 0) {
                onResult(false)
                return@postDelayed
            }
            val resPath = data.resPath
            object : AsyncExportTask<ArtPage>() {
                override fun subscribe(emitter: ObservableEmitter<ArtPage>) {
                    super.subscribe(emitter)
                    val pageData = SvgPathLoader.loadSvgPath(
                        resPath,
                        data.currentPage,
                        data.pointCounts,
                        data.progress
                    )
                    // Flattens the points of every type-1 play list, in order, into one list.
                    val floatList = mutableListOf<Float>()
                    for (playList in pageData.svgPlayList!!) {
                        if (playList.type == 1) {
                            for (point in playList.pointArr) {
                                floatList.add(point)
                            }
                        }
                    }
                    val fileJson = FileUtils.readFileAsString(resPath)
                    val jsonObject = JSONObject(fileJson)
                    // Uses text positions stored under "dot_text" in the resource file when
                    // present. Otherwise it computes them from the total count and the flattened
                    // points.
                    val linePoints = if (jsonObject.has("dot_text")) {
                        SvgConverter.parseFloatArray(jsonObject.getString("dot_text"))!!
                    } else {
                        mConnectDatView.calculateTextPositions(
                            pageData.totalCount, floatList.toFloatArray()
                        )
                    }
                    // Slices linePoints in the same order, one slice per type-1 list, each the
                    // length of that list's point array. For example, lists of 4 and 6 points get
                    // ranges 0..4 and 4..10. If linePoints is shorter than the flattened points,
                    // copyOfRange throws and onError reports failure.
                    var count = 0
                    for (playList in pageData.svgPlayList!!) {
                        if (playList.type == 1) {
                            val endIndex = count + playList.pointArr.size
                            playList.textPointArr = linePoints.copyOfRange(count, endIndex)
                            count = endIndex
                        }
                    }
                    emitter.onNext(pageData)
                    emitter.onComplete()
                }

                /**
                 * onResult(true) fires only after the connect view has finished setData.
                 */
                override fun onNext(result: ArtPage) {
                    super.onNext(result)
                    mConnectDatView.setData(result) {
                        onResult(true)
                    }
                }

                /**
                 * Any exception from loading, reading, parsing or slicing ends here and reports
                 * false.
                 */
                override fun onError(e: Throwable) {
                    super.onError(e)
                    DebugLog.log("onError", e?.message)
                    onResult(false)
                }
            }
        }, 600)
    }

    fun resetAnimation() {
        mConnectDatView.stopPendingAnimation()
        mAnimationDotView.stopAnimations()
    }

    fun isPointInConnect(pointF: PointF, x: Float, y: Float): Boolean {
        return mConnectDatView.isPointNear(pointF, x, y)
    }

    /**
     * The pressed segment's end points become the gesture handler's bounds.
     */
    override fun onFakeEventDown(x1: Float, y1: Float, x2: Float, y2: Float) {
        mFakeEvent.setBounds(x1, y1, x2, y2)
    }

    fun clearConnectState() {
        mConnectDatView.showCompleted()
    }

    fun destroyView() {
        mConnectDatView.cancelCallbacks()
    }

    fun getDotCenter(x: Int, y: Int): PointF {
        return mConnectDatView.mapPoint(x, y)
    }

    /**
     * The third argument is passed first, followed by the two pivot coordinates.
     */
    override fun onFakeEventMove(x: Float, y: Float, z: Float) {
        mFakeEvent.resetMatrix(z, x, y)
    }

    fun refreshView() {
        mConnectDatView.scheduleHint()
    }

    /**
     * 播放下一个点的动画
     */
    fun playNextDotAnimation(endAnimation: () -> Unit) {
        // If the current page's count is zero, animates within that page from 0 to 1 over 300 ms.
        // Otherwise it takes the next index pair and, if its second value exceeds 1, animates to
        // the point before it and sets the tip there. endAnimation runs only on these animated
        // paths.
        val dotData = dotData!!
        if (dotData.pointCounts!![dotData.currentPage] == 0) {
            mConnectDatView.tryAnimateTo(dotData.currentPage, 0, 1, 300, endAnimation)
        } else {
            val nextIndex = mConnectDatView.findNextIndex(
                dotData.currentPage,
                dotData.pointCounts!![dotData.currentPage]
            )
            if (nextIndex != null && nextIndex[1] > 1) {
                mConnectDatView.animateToPoint(nextIndex[0], nextIndex[1] - 1, 300) {
                    mConnectDatView.setTipPointF(nextIndex[0], nextIndex[1] - 1)
                    endAnimation()
                }
            }
        }
    }

    fun restartGame() {
        mConnectDatView.reset()
    }

    /**
     * 播放下个点动画
     */
    fun tryPlayNextAnimation(duration: Long, animationEnd: () -> Unit): Boolean {
        // Returns false without animating while the connect view is busy or no page is loaded.
        if (mConnectDatView.isBusy() || dotData == null) {
            return false
        }
        val dotData = dotData!!
        val currentPage = dotData.currentPage
        // Animates from position nextIndex[1] - 1 to nextIndex[1] within page nextIndex[0]. The
        // result is whatever tryAnimateTo returns.
        val nextIndex = mConnectDatView.findNextIndex(currentPage, dotData.pointCounts!![currentPage])
        if (nextIndex != null) {
            return mConnectDatView.tryAnimateTo(
                nextIndex[0], nextIndex[1] - 1, nextIndex[1], duration, animationEnd
            )
        }
        return false
    }

    /**
     * 关闭提示
     */
    fun stopGame() {
        mConnectDatView.disableHint()
    }

    fun endGame() {
        mConnectDatView.stopAnimation()
        mConnectDatView.cancelCallbacks()
    }

    /**
     * 获取点的坐标
     */
    fun getDotPoint(row: Int, column: Int): PointF {
        return mConnectDatView.pointAt(row, column)
    }

    /**
     * 开始空闲动画
     */
    fun startIdleAnimation(delay: Long) {
        mConnectDatView.startAnimation(delay)
    }

    /**
     * When the connect view is busy, calls endAnimation at once and returns false, so the caller's
     * completion step still runs.
     */
    fun playDotAnimation(mode: Int, delay: Long, endAnimation: () -> Unit): Boolean {
        if (!mConnectDatView.isBusy()) {
            return mConnectDatView.animateRemaining(mode, delay, endAnimation)
        }
        endAnimation()
        return false
    }

    /**
     * Zooms to the given scale around the pivot after the delay, then runs animationEnd.
     */
    fun playShadowAnimation(pivotX: Float, pivotY: Float, scale: Float, dur: Long, delay: Long, animationEnd: () -> Unit) {
        mConnectDatView.zoomTo(scale, pivotX, pivotY, dur, delay, animationEnd)
    }
}
