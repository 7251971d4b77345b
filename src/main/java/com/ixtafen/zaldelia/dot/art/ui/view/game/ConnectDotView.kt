/*
 * Runs a connect-the-dots board: an ArtPage supplies strokes of dots in its own box coordinates,
 * and DotAnimator pan/zoom writes transformMatrix, which maps that box onto the view. onDraw
 * paints a cached glow bitmap, then the remaining dots, the drawn lines, the numbers and the
 * completed art. The glow bitmap is rebuilt by refreshCanvas only when progress changes. Taps near
 * a stroke's next dot animate the marker in AnimationDotView and then advance the ArtPage's
 * pointCounts and currentPage. A separate playback mode (animating) replays segments through
 * Handler messages and restarts every few seconds. setAnimationViews and
 * setOnEventInFoChangeListener must run before setData, and onLayout must have sized the cache
 * before any glow is drawn.
 */
package com.ixtafen.zaldelia.dot.art.ui.view.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.gesture.DotAnimator
import com.ixtafen.zaldelia.dot.art.gesture.DotAnimatorListener
import com.ixtafen.zaldelia.dot.art.util.TextPositionCalculator
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.ScreenUtils
import kotlin.math.min
import kotlin.math.pow

class ConnectDotView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    /**
     * Set only by setAnimationViews; setData, reset, stopAnimation and the tap handler all touch
     * it, so it must be assigned first.
     */
    private lateinit var mAnimationDotView: AnimationDotView
    private var gameListener: DotGameListener? = null

    /**
     * Canvas over cacheBitmap; both stay null until onLayout sees a non-zero size, and
     * refreshCanvas draws nothing while they are null.
     */
    private var bitmapCanvas: Canvas? = null
    private var cacheBitmap: Bitmap? = null

    /**
     * Playback cursor: startIndex is the stroke and animIndex the point within it.
     * getRawIndex/getIndex return these instead of the ArtPage progress while animating.
     */
    private var startIndex: Int = 0
    private var animIndex: Int = 0

    /**
     * Current zoom from DotAnimator; isPointNear widens the tap radius with it and animateToPoint
     * never zooms below it.
     */
    private var scale: Float = 1f
    /**
     * Playback mode: drawing follows the cursor fields and numbers are hidden.
     */
    private var animating = false
    /**
     * When set, fills and type-2 strokes are drawn, both in onDraw and in the glow cache when
     * refreshCanvas passes drawLine.
     */
    private var completed = false
    /**
     * True while a camera or marker animation started here is running; onTouchEvent ignores input
     * meanwhile.
     */
    private var busy = false
    /**
     * setData calls this unconditionally, so it must be assigned before the first setData.
     */
    private lateinit var mOnEventInfoChangeListener: FakeEventListener


    /**
     * The paints use unsynchronized lazy init, so they are only touched from the UI thread; their
     * sizes come from setPaintSize.
     */
    private val mPointPaint: Paint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val mLinePaint: Paint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val mTextPaint: TextPaint by lazy(LazyThreadSafetyMode.NONE) { TextPaint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Copies mLinePaint as it is at first access; in init that happens after mLinePaint is
     * configured, and the stroke width is then overridden.
     */
    private val mShadowPaint: Paint by lazy(LazyThreadSafetyMode.NONE) { Paint(mLinePaint) }


    //将点数据按骨架坐标转换到当前屏幕
    private val transformMatrix = Matrix()//骨架-画布
    /**
     * Maps cache-bitmap pixels back to box units and then through transformMatrix onto the view;
     * rebuilt on every drawBitmap.
     */
    private val bitmapMatrix = Matrix()
    /**
     * Maps box units into cache-bitmap pixels while refreshCanvas draws the glow.
     */
    private val shadowMatrix = Matrix()

    /**是否允许响应触摸事件*/
    private var touchEnabled = true

    /**
     * Lets animateRemaining keep stepping; disableHint clears it, and setData or the end of
     * animateRemaining sets it again.
     */
    private var hintEnabled = true


    /**
     * The view's own rectangle in local coordinates, set in onLayout; used as the visible-area
     * test and as the centre target for camera moves.
     */
    private val bounds = RectF()
    /**
     * Owns the pan/zoom state; applyTo copies it into transformMatrix, and its callbacks come back
     * through applyScale.
     */
    private val pathAnimator: DotAnimator

    private val gestureDetector: GestureDetector

    /**
     * Main-looper handler; only what == 1 is handled, with arg1 carrying how many segments to
     * play.
     */
    private val handler: MessageHandler = MessageHandler()

    /**
     * Public read-only; replaced by setData and cleared by reset. Most methods use !!, so they
     * throw if called before setData or after reset.
     */
    var dotData: ArtPage? = null
        private set


    inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages that arrive after stopAnimation or reset find animating false and do
            // nothing.
            if (msg.what == 1 && animating) {
                completed = false
                animIndex = 0
                startIndex = 0
                // Restarts playback from the first segment: the cursor returns to 0,0 and the
                // cached glow is wiped (clear flag only).
                refreshCanvas(true, false, false, false)
                playNextSegment(msg.arg1)
            }
        }
    }

    /**
     * Draws the glow version of the route into the cache. Each path is stroked once per
     * blurFilters entry with the alpha at the same index of alphaLevels, so the two lists must
     * line up. In playback it covers strokes 0..startIndex, the last one up to animIndex.
     * Otherwise it covers every type-1 stroke up to its stored progress. withCompleted adds fills
     * and type-2 strokes when completed is set.
     */
    private fun drawRoute(canvas: Canvas, paint: Paint, withCompleted: Boolean) {
        paint.style = Paint.Style.STROKE
        val path = Path()
        val dotData = dotData!!
        if (animating) {
            val rawIndex = getRawIndex()
            for (i in 0..rawIndex) {
                val svgItemData = dotData.findSelectableItem(i)
                // Earlier strokes use their stored pointCounts; only the stroke under the cursor
                // uses animIndex.
                val index = if (i == rawIndex) getIndex() else dotData.pointCounts!![i]
                // pointCounts holds the index of the last reached point, so count + 1 points are
                // drawn; e.g. 3 gives points 0..3, three segments.
                ArtPage.drawPolyline(path, svgItemData.pointFs, index + 1)
                dotData.blurFilters.forEachIndexed { ii, filter ->
                    paint.alpha = dotData.alphaLevels[ii]
                    paint.maskFilter = filter
                    canvas.drawPath(path, paint)
                }
            }
        } else {
            // svgPlayList is filtered to type 1 so that forEachIndexed indices line up with
            // pointCounts.
            dotData.svgPlayList.filter { it.type == 1 }.forEachIndexed { index, item ->
                if (dotData.pointCounts!![index] > 0) {
                    ArtPage.drawPolyline(path, item.pointFs, dotData.pointCounts!![index] + 1)
                    dotData.blurFilters.forEachIndexed { ii, filter ->
                        paint.alpha = dotData.alphaLevels[ii]
                        paint.maskFilter = filter
                        canvas.drawPath(path, paint)
                    }
                }
            }
        }
        if (completed && withCompleted) {
            for (fillingPath in dotData.fillingPath) {
                dotData.blurFilters.forEachIndexed { ii, filter ->
                    paint.alpha = dotData.alphaLevels[ii]
                    paint.maskFilter = filter
                    canvas.drawPath(fillingPath, paint)
                }
            }
            dotData.svgPlayList.filter { it.type == 2 }.forEach { item ->
                ArtPage.drawPolyline(path, item.pointFs, item.pointFs.size)
                dotData.blurFilters.forEachIndexed { ii, filter ->
                    paint.alpha = dotData.alphaLevels[ii]
                    paint.maskFilter = filter
                    canvas.drawPath(path, paint)
                }
            }
        }
    }

    /**
     * Labels the not-yet-passed dots of each type-1 stroke with a number that runs across strokes.
     * count accumulates earlier stroke sizes, so point k gets count + k + 1; e.g. with a 10-point
     * first stroke, the second stroke's point 0 is 11. textPointArr holds x,y pairs, so point k
     * sits at 2k and 2k+1.
     */
    private fun drawNumbers(canvas: Canvas, matrix: Matrix, paint: TextPaint) {
        val dotData = dotData!!
        var count = 0
        dotData.svgPlayList
                .filter { it.type == 1 }
                .forEachIndexed { index, svgItemData ->
                    if (svgItemData.textPointArr.size - 2 > dotData.pointCounts!![index] * 2) {
                        for (ii in dotData.pointCounts!![index] * 2 until svgItemData.textPointArr.size step 2) {
                            val text = (count + ii / 2 + 1).toString()
                            // Drawn twice with the FILL_AND_STROKE paint: a dark 1px outline
                            // first, then white on top with zero stroke width.
                            paint.color = textStrokeColor
                            paint.strokeWidth = 1f
                            canvas.drawText(text, svgItemData.textPointArr[ii], svgItemData.textPointArr[ii + 1], paint)
                            paint.strokeWidth = 0f
                            paint.color = Color.WHITE
                            canvas.drawText(text, svgItemData.textPointArr[ii], svgItemData.textPointArr[ii + 1], paint)
                        }
                    }
                    count += svgItemData.pointFs.size
                }
    }

    /**
     * Draws the finished art (type-2 strokes in full, then fill paths) in plain line paint; it is
     * called inside onDraw's transformed canvas.
     */
    private fun drawCompletedLines(canvas: Canvas, paint: Paint, matrix: Matrix) {
        paint.style = Paint.Style.STROKE
        val path = Path()
        val dotData = dotData!!
        dotData.svgPlayList.filter { it.type == 2 }.forEach {
            ArtPage.drawPolyline(path, it.pointFs, it.pointFs.size)
            canvas.drawPath(path, paint)
        }
        for (fillingPath in dotData.fillingPath) {
            canvas.drawPath(fillingPath, paint)
        }
    }

    /**
     * Rebuilds the glow cache. clearCanvas alone only wipes it. Any of the other three flags
     * causes a wipe and a full redraw, and only drawLine also affects what is drawn, as
     * drawRoute's withCompleted. It invalidates in every case, even with no cache or no data.
     */
    private fun refreshCanvas(clearCanvas: Boolean, drawPoints: Boolean, drawCompleted: Boolean, drawLine: Boolean) {
        val bitmapCanvas = bitmapCanvas
        val dotData = dotData
        if (bitmapCanvas != null && dotData != null) {
            if (clearCanvas) {
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }
            if (drawPoints || drawCompleted || drawLine) {
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                val widthScale = cacheBitmap!!.width.toFloat() / dotData.boxSize[0]
                val heightScale = cacheBitmap!!.height.toFloat() / dotData.boxSize[1]
                // The box is fit into the square cache by the smaller ratio; e.g. a 1000x800 box
                // in a 600px bitmap gives 0.6 and 0.75, so 0.6.
                val canvasScale = min(widthScale, heightScale)
                this.shadowMatrix.setScale(canvasScale, canvasScale)
                bitmapCanvas.save()
                bitmapCanvas.concat(shadowMatrix)

                // The ArtPage gradient is set only for this draw and removed afterwards, so other
                // users of mShadowPaint draw without it.
                mShadowPaint.shader = dotData.mLinearGradient
                drawRoute(bitmapCanvas, mShadowPaint, drawLine)
                bitmapCanvas.restore()
                mShadowPaint.shader = null

            }
        }

        invalidate()

    }

    /**
     * Plain counterpart of drawRoute for the view canvas, with the same stroke and point selection
     * but no blur layers, and it does not skip strokes at progress 0.
     */
    private fun drawLines(canvas: Canvas, paint: Paint, matrix: Matrix) {
        val path = Path()
        paint.style = Paint.Style.STROKE
        val dotData = dotData!!
        if (animating) {
            val rawIndex = getRawIndex()
            for (i in 0..rawIndex) {
                val svgItemData = dotData.findSelectableItem(i)
                val index = if (i == rawIndex) {
                    getIndex()
                } else {
                    dotData.pointCounts!![i]
                }
                ArtPage.drawPolyline(path, svgItemData.pointFs, index + 1)
                canvas.drawPath(path, paint)
            }
        } else {
            dotData.svgPlayList.filter { it.type == 1 }.forEachIndexed { index, it ->
                ArtPage.drawPolyline(path, it.pointFs, dotData.pointCounts!![index] + 1)
                canvas.drawPath(path, paint)
            }
        }
    }

    /**
     * Outside playback it returns the current stroke's progress; the draw helpers call it only
     * while animating, where it returns animIndex.
     */
    private fun getIndex(): Int {
        return if (!animating) {
            val dotData = dotData!!
            dotData.pointCounts!![dotData.currentPage]
        } else {
            animIndex
        }
    }

    private fun getRawIndex(): Int {
        return if (!animating) {
            val dotData = dotData!!
            dotData.currentPage
        } else {
            startIndex
        }
    }

    /**
     * Draws the dots not yet passed, from the last reached point to the stroke's end.
     * Canvas.drawPoints takes float offsets and counts, so both are doubled; e.g. 5 points with
     * index 2 gives offset 4 and count 6, which are points 2 to 4. A stroke whose last point is
     * reached shows no dots.
     */
    private fun drawPoints(canvas: Canvas, matrix: Matrix) {
        val dotData = dotData!!
        if (animating) {
            val rawIndex = getRawIndex()
            // The cursor can point past the last stroke; nothing is drawn then.
            if (rawIndex >= dotData.pointCounts!!.size) {
                return
            }
            val startIndex = rawIndex
            for (i in startIndex until dotData.pointCounts!!.size) {
                val svgItemData = dotData.findSelectableItem(i)
                // In playback, strokes after the cursor show all their dots from point 0, and
                // strokes before it show none.
                val index = if (i == rawIndex) getIndex() else 0
                if (svgItemData.pointArr.size - 2 > index * 2) {
                    canvas.drawPoints(svgItemData.pointArr, index * 2, (svgItemData.pointFs.size - index) * 2, mPointPaint)
                }
            }
        } else {
            dotData.svgPlayList.filter { it.type == 1 }.forEachIndexed { index, svgItemData ->
                if (svgItemData.pointArr.size - 2 > dotData.pointCounts!![index] * 2) {
                    canvas.drawPoints(svgItemData.pointArr, dotData.pointCounts!![index] * 2, (svgItemData.pointFs.size - dotData.pointCounts!![index]) * 2, mPointPaint)
                }
            }
        }
    }


    /**
     * Undoes refreshCanvas's fit: box/bitmap ratios with max are the inverse of the min used
     * there, e.g. 1000/600 and 800/600 give 1.667 = 1/0.6. It is then post-multiplied by
     * transformMatrix, so it is drawn before onDraw concatenates that matrix.
     */
    private fun drawBitmap(canvas: Canvas) {
        if (cacheBitmap != null) {
            val dotData = dotData!!
            val scaleX = dotData.boxSize[0] / cacheBitmap!!.width.toFloat()
            val scaleY = dotData.boxSize[1] / cacheBitmap!!.height.toFloat()
            bitmapMatrix.setScale(maxOf(scaleX, scaleY), maxOf(scaleX, scaleY))
            bitmapMatrix.postConcat(transformMatrix)
            canvas.drawBitmap(cacheBitmap!!, bitmapMatrix, null)
        }
    }

    /**
     * Reports total and connected counts. On completion it hides the marker, locks touch and
     * notifies the listener; otherwise it moves the marker to the ArtPage's current point.
     */
    private fun updateAnimationPoint() {
        val dotData = dotData!!
        val sumPointCounts = dotData.sumPointCounts()
        gameListener?.onDotSelected(dotData.totalCount, sumPointCounts)
        if (dotData.isComplete()) {
            mAnimationDotView.setCurrentPoint(null)
            touchEnabled = false
            gameListener?.onGameComplete()
        } else {
            mAnimationDotView.setCurrentPoint(dotData.getCurrentPoint())
        }
    }

    private fun setPaintSize(blurLevel: Int) {
        // Dot size and text shrink by 0.75 per blur level and line width stays 16; e.g. level 2
        // gives 13.5 for dots and 22.5 for text.
        mPointPaint.strokeWidth = (24.0 * 0.75.pow(blurLevel.toDouble())).toFloat()
        mLinePaint.strokeWidth = (16.0 * 1.0.pow(blurLevel.toDouble())).toFloat()
        mTextPaint.textSize = (40.0 * 0.75.pow(blurLevel.toDouble())).toFloat()
    }


    /**
     * Animates the marker along one segment, from fromIndex to fromIndex + 1 of stroke rowIndex.
     * The caller's step runs first. With checkDone, progress is then reported, but only if reset
     * has not cleared the data in the meantime.
     */
    private fun animateSegment(rowIndex: Int, fromIndex: Int, checkDone: Boolean, fixedDuration: Long, animationEnd: () -> Unit) {
        val dotData = dotData!!
        val pointF = dotData.getPoint(rowIndex, fromIndex)
        val toPointF = dotData.getPoint(rowIndex, fromIndex + 1)
        mAnimationDotView.startPointAnimation(pointF.x, pointF.y, toPointF.x, toPointF.y, fixedDuration) {
            animationEnd()
            if (checkDone && this@ConnectDotView.dotData != null) {
                updateAnimationPoint()
            }
        }
    }

    /**
     * After a user step, it looks up the next target from the real progress. If that target is
     * point 1 of a stroke (a fresh stroke starts), it pans there and shows a tip from point 0 to
     * point 1. A null lookup does nothing.
     */
    private fun syncAnimation() {
        val dotData = dotData!!
        val currentPage = dotData.currentPage
        val index = dotData.pointCounts!![currentPage]
        val nextIndex = findNextIndex(currentPage, index)
        val tempIndex = nextIndex?.get(1)
        if (tempIndex == 1) {
            tryAnimateTo(nextIndex!![0], 0, 1, 300) {}
        }
    }

    /**
     * All transform changes pass through here: store the zoom, let the marker view follow, notify
     * the listener and rebuild transformMatrix. The cache is only invalidated, not redrawn,
     * because it is in box space and drawBitmap maps it.
     */
    private fun applyScale(scale: Float, focusX: Float, focusY: Float) {
        this.scale = scale
        mAnimationDotView.applyTransform(scale, pathAnimator)
        gameListener?.onDotMove(scale, focusX, focusY)
        applyTransform()
        refreshCanvas(false, false, false, false)
    }

    private fun applyTransform() {
        pathAnimator.applyTo(transformMatrix)
    }

    private fun sendDelayedMessage(fromIndex: Int, delay: Long) {
        val message = Message.obtain(this.handler)
        message.what = 1
        message.arg1 = fromIndex
        this.handler.sendMessageDelayed(message, delay)
    }

    /**
     * Plays up to count segments of playback, recursing from each segment's end callback. Each
     * step moves the cursor onto the new point, reports how many have played, refreshes the glow
     * and asks for the next step. When no segment remains or the budget runs out, it schedules a
     * restart with the full totalCount budget after 5 s.
     */
    private fun playNextSegment(count: Int) {
        if (!animating || dotData == null) {
            return
        }

        val nextIndex = findNextIndex(startIndex, animIndex)
        if (nextIndex == null) {
            sendDelayedMessage(dotData!!.totalCount, 5000L)
            return
        }
        val rawIndex = nextIndex[0]
        // findNextIndex returns the target point, so the segment starts one before it; e.g. cursor
        // (0,0) gives [0,1], which animates 0 to 1.
        val start = nextIndex[1] - 1
        val fixedDuration = getPlayOncePointTime()
        if (count > 0) {
            // checkDone is false, so playback never changes game progress or reports completion.
            animateSegment(rawIndex, start, false, fixedDuration) {
                if (dotData == null) return@animateSegment
                startIndex = rawIndex
                animIndex = start + 1
                val nextIndexArr = findNextIndex(startIndex, animIndex)
                // completed is set for the final segment so that refreshCanvas includes the
                // finished art through its drawLine flag.
                if (nextIndexArr == null || (count - 1) == 0) {
                    completed = true
                }
                val dotData = this.dotData!!
                // Second argument is the number of segments played so far; e.g. total 20 with
                // count 20 reports 1.
                gameListener?.onDotReleased(dotData.totalCount, dotData.totalCount - count + 1)
                refreshCanvas(false, false, true, this.completed)
                playNextSegment(count - 1)
            }
        } else {
            sendDelayedMessage(dotData!!.totalCount, 5000L)
        }
    }

    /**
     * Returns [stroke, point] for the next point after pointIndex in stroke rowIndex, or null. It
     * first tries the same stroke. Otherwise it scans later strokes and then wraps to earlier
     * ones, taking base + 1, where the base is 0 in playback or the stored progress otherwise.
     * Stroke rowIndex itself is not checked again. Example: (0,2) on a 3-point stroke 0, with
     * stroke 1 at progress 4 of 6, gives [1,5].
     */
    fun findNextIndex(rowIndex: Int, pointIndex: Int): IntArray? {
        var curRawIndex = rowIndex
        var curPointIndex = pointIndex + 1
        val dotData = dotData!!
        if (curPointIndex >= dotData.findPointList(curRawIndex).size) {
            curRawIndex++
            var found = false
            val pointCounts = dotData.pointCounts
            for (i in curRawIndex until pointCounts!!.size) {
                val startIndex = if (animating) {
                    0
                } else {
                    pointCounts!![i]
                }
                curPointIndex = startIndex + 1
                if (curPointIndex < dotData.findPointList(i).size) {
                    curRawIndex = i
                    found = true
                    break
                }
            }
            if (!found && rowIndex > 0) {
                for (i in 0 until rowIndex) {
                    val index = if (animating) {
                        0
                    } else {
                        pointCounts!![i]
                    }
                    curPointIndex = index + 1
                    if (curPointIndex < dotData.findPointList(i).size) {
                        // A match among the earlier strokes returns directly, so the found flag
                        // below covers only the later strokes.
                        return intArrayOf(i, curPointIndex)
                    }
                }
            }

            if (!found) {
                curRawIndex = rowIndex
            }

            return if (found) intArrayOf(curRawIndex, curPointIndex) else null
        }
        return intArrayOf(curRawIndex, curPointIndex)
    }

    /**
     * Fixed time per playback segment in milliseconds.
     */
    private fun getPlayOncePointTime(): Long {
        return 62L
    }


    /**
     * Pans the point to the view centre at half of maxScale, but never below the current zoom, so
     * it can only zoom in; e.g. maxScale 4 at zoom 1.5 gives 2, and at zoom 3 it stays 3. busy
     * blocks touch until the end callback. An out-of-range pointIndex does nothing and never calls
     * animationEnd.
     */
    fun animateToPoint(rawIndex: Int, pointIndex: Int, duration: Long, animationEnd: () -> Unit) {
        val dotData = dotData!!
        if (pointIndex < dotData.findSelectableItem(rawIndex).pointFs.size) {
            var animScale = pathAnimator.maxScale / 2f
            if (animScale <= scale) {
                animScale = scale
            }
            busy = true
            val pointF = dotData.getPoint(rawIndex, pointIndex)
            pathAnimator.animateTo(animScale, pointF.x, pointF.y, this.bounds.centerX(), bounds.centerY(), duration, 0L) {
                this@ConnectDotView.busy = false
                animationEnd()
            }
        }

    }

    /**
     * Drops every pending message, including a scheduled playback restart.
     */
    fun cancelCallbacks() {
        handler.removeCallbacksAndMessages(null)
    }

    fun stopAnimation() {
        // Only clears the flag; queued messages stay but find it false and do nothing.
        animating = false
        mAnimationDotView.resetPoint()
    }

    /**
     * 静态显示完成效果
     */
    fun showCompleted() {
        completed = true
        // drawLine is the flag that becomes drawRoute's withCompleted, so the fills and type-2
        // strokes also go into the glow.
        refreshCanvas(false, false, false, true)
    }

    fun startAnimation(delay: Long) {
        animating = true
        animIndex = 0
        startIndex = 0
        // Earlier restart messages are removed so only this one is pending.
        handler.removeMessages(1)
        sendDelayedMessage(dotData!!.totalCount, delay)
    }

    /**
     * Animates the view from the box centre to the given offsets; durationOrSpeed is passed to
     * DotAnimator unchanged, and busy blocks touch until it ends.
     */
    fun zoomTo(
        scale: Float,
        offsetX: Float,
        offsetY: Float,
        duration: Long,
        durationOrSpeed: Long,
        animationEnd: () -> Unit
    ) {
        busy = true
        val drawPath = dotData!!
        pathAnimator.animateTo(
            scale,
            drawPath.boxSize[0] / 2f,
            drawPath.boxSize[1] / 2f,
            offsetX,
            offsetY,
            duration,
            durationOrSpeed
        ) {
            busy = false
            animationEnd()
        }
    }

    fun setAnimationViews(animationDotView: AnimationDotView, animationShadowDotView: AnimationShadowDotView) {
        this.mAnimationDotView = animationDotView
        animationDotView.setShadowDot(animationShadowDotView)
        mAnimationDotView.setPaints(mLinePaint, mShadowPaint)
    }

    /**
     * Box coordinates to view coordinates under the current pan/zoom.
     */
    fun mapPoint(rawIndex: Int, pointIndex: Int): PointF {
        val pointF = dotData!!.getPoint(rawIndex, pointIndex)
        val floats = floatArrayOf(pointF.x, pointF.y)
        transformMatrix.mapPoints(floats)
        return PointF(floats[0], floats[1])
    }

    /**
     * Only in playback mode: restarts it from the beginning after 1.5 s with the full budget.
     */
    fun scheduleHint() {
        if (animating) {
            sendDelayedMessage(dotData!!.totalCount, 1500)
        }
    }

    /**
     * Only when no tip is showing: pans to endIndex, then shows a tip from startIndex to endIndex
     * and parks the marker on the end. Returns whether it started.
     */
    fun tryAnimateTo(rawIndex: Int, startIndex: Int, endIndex: Int, duration: Long, animationEnd: () -> Unit): Boolean {
        if (!mAnimationDotView.isTipActive()) {
            animateToPoint(rawIndex, endIndex, duration) {
                val dotData = dotData!!
                val pointF = dotData.getPoint(rawIndex, startIndex)
                val toPointF = dotData.getPoint(rawIndex, endIndex)
                mAnimationDotView.setTipPoint(pointF, toPointF)
                mAnimationDotView.setCurrentPoint(toPointF)
                animationEnd()
            }
            return true
        }
        return false
    }

    /**
     * Sets the paints for this blur level first, so the layout measures with the same text size
     * and uses half the dot width (the dot radius) as spacing. This also changes the paints used
     * for drawing.
     */
    fun calculateTextPositions(blurLevel: Int, points: FloatArray): FloatArray {
        setPaintSize(ArtPage.getBlurIndex(blurLevel))
        return TextPositionCalculator().layout(points, mTextPaint, mPointPaint.strokeWidth / 2.0f)
    }

    /**
     * Makes animateRemaining stop after its current segment; the flag is restored when it
     * finishes.
     */
    fun disableHint() {
        if (hintEnabled) {
            hintEnabled = false
        }
    }

    /**
     * Order matters: the glow bitmap first (its matrix already includes the transform), then in
     * box space the dots, the lines over them, the numbers except in playback, and the completed
     * art.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dotData != null) {
            drawBitmap(canvas)
            canvas.save()
            canvas.concat(this.transformMatrix)
            drawPoints(canvas, transformMatrix)
            drawLines(canvas, mLinePaint, transformMatrix)
            if (!animating) {
                drawNumbers(canvas, transformMatrix, mTextPaint)
            }
            if (completed) {
                drawCompletedLines(canvas, mLinePaint, transformMatrix)
            }
            canvas.restore()
        }
    }

    /**
     * The cache is a square of the shorter side and is rebuilt only when that size changes; the
     * old bitmap is recycled first.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        this.bounds.set(0f, 0f, (right - left).toFloat(), (bottom - top).toFloat())
        val targetSize = min(width, height)
        if (this.width > 0 && this.height > 0) {
            if (cacheBitmap == null || cacheBitmap!!.width != targetSize) {
                BitmapUtils.recycleBitmaps(cacheBitmap)
                cacheBitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
                bitmapCanvas = Canvas(cacheBitmap!!)
            }
        }
    }

    /**
     * Ignores input while busy or after completion. Events the tap detector does not consume go to
     * pathAnimator for pan and zoom; returning true keeps receiving the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (busy || !touchEnabled) {
            return false
        }
        if (!this.gestureDetector.onTouchEvent(event)) {
            this.pathAnimator.onTouchEvent(event)
        }
        return true
    }

    /**
     * Compares squared distances in view pixels; multiplying by scale makes the radius grow with
     * its square root, e.g. scale 4 turns 30dp into 60dp.
     */
    fun isPointNear(pointF: PointF, eventX: Float, eventY: Float): Boolean {
        val floats = floatArrayOf(pointF.x, pointF.y)
        transformMatrix.mapPoints(floats)
        val distance = (floats[0] - eventX).toDouble().pow(2.0) + (floats[1] - eventY).toDouble().pow(2.0)
        return distance < touchRadiusSquared * scale.toDouble()
    }

    /**
     * Returns to an empty board: data cleared, pending messages dropped, marker reset and cache
     * wiped. mAnimationDotView must already be set.
     */
    fun reset() {
        animating = false
        dotData = null
        animIndex = 0
        startIndex = 0
        handler.removeCallbacksAndMessages(null)
        mAnimationDotView.resetPoint()
        refreshCanvas(true, false, false, false)
    }

    /**
     * Loads a page: resets the flags, sizes the paints by point count and configures the camera
     * (zoom from minScale up to minScale times the page's factor, and half-view edge slack). It
     * then reports size, range and state to the FakeEventListener and rebuilds the glow only if
     * some progress exists. It uses width and height, so it needs a laid-out view.
     */
    fun setData(data: ArtPage, onResult: () -> Unit) {
        hintEnabled = true
        animating = false
        completed = false
        busy = false
        touchEnabled = true
        this.dotData = data
        mAnimationDotView.setData(data)
        val blurLevel = ArtPage.getBlurIndex(data.totalCount)
        setPaintSize(blurLevel)
        pathAnimator.setSizes(width, height, data.boxSize[0].toInt(), data.boxSize[1].toInt())
        pathAnimator.setScaleRange(pathAnimator.minScale, pathAnimator.minScale * ArtPage.getStrokeWidth(data.totalCount))
        pathAnimator.setEdgeSlack(width.toFloat() / 2, height.toFloat() / 2)
        pathAnimator.setBounded(true)
        pathAnimator.setFreeScale(true)

        this.mOnEventInfoChangeListener.onFakeEventDown(width.toFloat(), height.toFloat(), pathAnimator.minScale, pathAnimator.maxScale)
        val state = pathAnimator.state
        this.mOnEventInfoChangeListener.onFakeEventMove(state[1], state[2], state[0])
        refreshCanvas(true, data.sumPointCounts() > 0, false, false)
        onResult()
    }

    /**
     * Applies a transform from outside, for example one mirrored through FakeEventListener, to
     * both the animator and this view.
     */
    fun setFakeEvent(scale: Float, focusX: Float, focusY: Float) {
        this.scale = scale
        this.pathAnimator.setTransform(scale, focusX, focusY)
        applyScale(this.scale, focusX, focusY)
    }

    fun setOnDotGameListener(listener: DotGameListener) {
        gameListener = listener
    }

    fun setOnEventInFoChangeListener(onEventInfoChangeListener: FakeEventListener) {
        mOnEventInfoChangeListener = onEventInfoChangeListener
    }

    /**
     * Moves the marker straight to a point, without animation.
     */
    fun setTipPointF(rawIndex: Int, pointIndex: Int) {
        val data = dotData!!
        val pointF = data.getPoint(rawIndex, pointIndex)
        mAnimationDotView.setCurrentPoint(pointF)
    }

    /**
     * Unlike stopAnimation, it also drops pending messages but leaves the marker as is.
     */
    fun stopPendingAnimation() {
        animating = false
        handler.removeCallbacksAndMessages(null)
    }

    fun isBusy(): Boolean = busy

    /**
     * Box coordinates, not mapped to the view.
     */
    fun pointAt(rawIndex: Int, pointIndex: Int): PointF {
        return dotData!!.getPoint(rawIndex, pointIndex)
    }

    /**
     * Auto-plays up to count of the player's next steps, recursing from each segment's end. Each
     * step writes currentPage and pointCounts so the next lookup advances, and checkDone reports
     * progress and completion. busy stays true throughout. It stops when count reaches 0 or
     * hintEnabled is cleared, then calls syncAnimation. Returns false only when nothing is left to
     * connect.
     */
    fun animateRemaining(count: Int, duration: Long, endAnimation: () -> Unit): Boolean {
        busy = true
        val dotData = dotData!!
        val currentPage = dotData.currentPage
        val index = dotData.pointCounts!![currentPage]
        val nextIndex = findNextIndex(currentPage, index)
        if (nextIndex == null) {
            busy = false
            hintEnabled = true
            endAnimation()
            return false
        }
        val rawIndex = nextIndex[0]
        val pointIndex = nextIndex[1]
        val start = pointIndex - 1
        val pointF = dotData.getPoint(rawIndex, pointIndex)
        if (count > 0 && hintEnabled) {
            val floats = floatArrayOf(pointF.x, pointF.y)
            transformMatrix.mapPoints(floats)
            // Point already visible: animate the segment in place.
            if (bounds.contains(floats[0], floats[1])) {
                //可见范围内
                animateSegment(rawIndex, start, true, duration) {
                    val dotData2 = this@ConnectDotView.dotData ?: return@animateSegment
                    dotData2.currentPage = rawIndex
                    dotData2.pointCounts!![rawIndex] = start + 1
                    refreshCanvas(false, false, true, false)
                    animateRemaining(count - 1, duration, endAnimation)
                }
            } else {
                //屏幕范围外
                animateToPoint(rawIndex, start, duration - 10) {}
                animateSegment(rawIndex, start, true, duration) {
                    val dotData2 = this@ConnectDotView.dotData ?: return@animateSegment
                    dotData2.currentPage = rawIndex
                    dotData2.pointCounts!![rawIndex] = start + 1
                    refreshCanvas(false, false, true, false)
                    animateRemaining(count - 1, duration, endAnimation)
                }
            }
        } else {
            endAnimation()
            hintEnabled = true
            busy = false
            syncAnimation()
        }
        return true
    }

    companion object {

        /**
         * 30dp tap radius, squared once so isPointNear avoids a square root.
         */
        private val touchRadiusSquared: Double = ScreenUtils.dpToPx(30f).toDouble().pow(2.0)
        /**
         * Dark outline colour for the dot numbers.
         */
        private val textStrokeColor = Color.parseColor("#160E37")
    }

    /**
     * The paints are configured before mShadowPaint is first touched, so its copy inherits the
     * line settings. Base sizes come from setPaintSize(0). The layer type is software below KitKat
     * and hardware otherwise.
     */
    init {
        this.mPointPaint.style = Paint.Style.FILL
        this.mPointPaint.color = Color.WHITE
        this.mPointPaint.strokeCap = Paint.Cap.ROUND
        this.mPointPaint.isDither = true

        this.mLinePaint.style = Paint.Style.FILL
        this.mLinePaint.strokeCap = Paint.Cap.ROUND
        this.mLinePaint.color = Color.WHITE
        this.mLinePaint.strokeJoin = Paint.Join.ROUND
        this.mLinePaint.isDither = true

        this.mTextPaint.style = Paint.Style.FILL_AND_STROKE
        this.mTextPaint.textAlign = Paint.Align.CENTER
        this.mTextPaint.color = Color.WHITE
        this.mTextPaint.isDither = true

        this.mShadowPaint.style = Paint.Style.STROKE
        this.mShadowPaint.strokeCap = Paint.Cap.ROUND
        this.mShadowPaint.strokeJoin = Paint.Join.ROUND
        this.mShadowPaint.strokeWidth = 32.0f
        this.mShadowPaint.isDither = true


        setPaintSize(0)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, mPointPaint)
        } else {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        // Both transform callbacks route through applyScale, so live gestures and the ends of
        // animations update the view the same way.
        this.pathAnimator = DotAnimator(object : DotAnimatorListener() {
            override fun onTransformed(scale: Float, translateX: Float, translateY: Float): Boolean {
                this@ConnectDotView.applyScale(scale, translateX, translateY)
                return super.onTransformed(scale, translateX, translateY)
            }

            override fun onTransformEnd(scale: Float, translateX: Float, translateY: Float): Boolean {
                this@ConnectDotView.applyScale(scale, translateX, translateY)
                return super.onTransformEnd(scale, translateX, translateY)
            }
        })
        this.gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Finds the first stroke whose next unconnected point (progress + 1) is within the tap
            // radius. The marker animates from the last reached point to it, and only then are
            // progress committed, touch unlocked, progress reported and the next stroke hinted. A
            // finished board or no data returns false, so the tap passes on to pathAnimator.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val data = dotData ?: return false
                val sumPointCounts = data.sumPointCounts()
                if (sumPointCounts == data.totalCount) {
                    return false
                }
                var ruleRawIndex = -1
                var rawCurrentIndex = -1
                for (i in data.pointCounts!!.indices) {
                    // After the break this still holds the matched stroke's progress, which the
                    // animation below relies on.
                    rawCurrentIndex = data.pointCounts!![i]
                    if (data.findPointList(i).size > rawCurrentIndex + 1) {
                        val pointF = data.getPoint(i, rawCurrentIndex + 1)
                        if (this@ConnectDotView.isPointNear(pointF, e.x, e.y)) {
                            ruleRawIndex = i
                            break
                        }
                    }
                }
                if (ruleRawIndex != -1) {
                    val pointF = data.getPoint(ruleRawIndex, rawCurrentIndex)
                    val toPointF = data.getPoint(ruleRawIndex, rawCurrentIndex + 1)
                    busy = true
                    mAnimationDotView.animatePoints(pointF.x, pointF.y, toPointF.x, toPointF.y) {
                        val current = dotData ?: return@animatePoints
                        current.currentPage = ruleRawIndex
                        current.pointCounts!![ruleRawIndex] = rawCurrentIndex + 1
                        refreshCanvas(false, false, true, false)
                        busy = false
                        updateAnimationPoint()
                        syncAnimation()
                    }
                }
                return true
            }
        })
        // Long press is off so a slow press still ends in onSingleTapUp.
        this.gestureDetector.setIsLongpressEnabled(false)
    }
}
