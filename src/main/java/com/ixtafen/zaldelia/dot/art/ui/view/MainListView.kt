/*
 * Draws a vertically scrolling level map: items built from the numbers one to count sit on a
 * serpentine path of 45°-rotated squares rising from the bottom of the view. Unlocked items get
 * glowing solid links and white frames, locked ones get dark squares with a number, box or lock,
 * and a hexagonal tip banner marks an item further along. Callers fill the list with setCountItem,
 * move the unlocked boundary with setCurPosition (optionally fading new items in), set the bottom
 * margin with setOffsetBottom and scroll with scrollToPosition; onDraw recomputes every item's
 * position from scrollOffset on each frame. dispatchTouchEvent drags scrollOffset directly,
 * resists overscroll and springs back, then passes other events to a GestureDetector whose flings
 * and taps reach FlingRunnable and ItemListener. The settled flag is shared by touch, scroll
 * animators and fling steps: it is false while a finger is down, and animated scroll steps only
 * move the content while it is true.
 */
package com.ixtafen.zaldelia.dot.art.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import com.dot.to.dot.connect.puzzle.game.R
import com.zaldelia.svg.factory.measure.PaintMeasure
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.animation.SimpleAnimatorListener
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Item centers hang off startY = height - offsetBottom + scrollOffset: the first three items sit
 * on that row at centerX - itemSpacing, centerX and centerX + itemSpacing, later ones lie above
 * it, so a larger scrollOffset shifts everything down and reveals items further along the path.
 */
class MainListView(context: Context, attr: AttributeSet): View(context, attr) {

    companion object {
        /**
         * Side length of each item square before its 45° rotation, proportional to screen width.
         */
        private val squareSize = ScreenUtils.getScreenWidth() * 42.426f / 360f
        /**
         * Diagonal of that square, side × √2; after rotation half of it is the distance from a
         * center to a corner.
         */
        private val diagonalLength = sqrt(squareSize.toDouble().pow(2) + squareSize.toDouble().pow(2))

        /**
         * Distance between neighbouring item centers, used for both horizontal and vertical steps
         * along the path.
         */
        private val itemSpacing = ScreenUtils.getScreenWidth() * 95f / 360f
        /**
         * Stroke widths, text sizes and insets take the larger dp value when ScreenUtils reports a
         * large screen.
         */
        private val lineWidth = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(3f) else ScreenUtils.dpToPx(2f)
        private val glowStrokeWidth = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(6f) else ScreenUtils.dpToPx(4f)
        private val outlineWidth = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(1.5f) else ScreenUtils.dpToPx(1f)
        private val numberTextSize = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(22f) else ScreenUtils.dpToPx(16f)
        private val tipTextSize = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(20f) else ScreenUtils.dpToPx(14f)
        /**
         * darkColor and shadowColor fill locked squares and the tip banner; accentColor colors the
         * glow and solid links of unlocked items.
         */
        private val darkColor = Color.parseColor("#45377C")
        private val shadowColor = Color.parseColor("#32265F")
        private val accentColor = Color.parseColor("#8044CD")
        private val borderStrokeWidth = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(1.5f) else ScreenUtils.dpToPx(1f)
        private val squareInset = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(4f) else ScreenUtils.dpToPx(2f)
        private val squareBorder = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(5f) else ScreenUtils.dpToPx(3f)
        /**
         * Size of the hexagonal banner built by buildTipPath; its text wraps at four fifths of
         * tipWidth.
         */
        private val tipWidth = ScreenUtils.getScreenWidth() * (if (ScreenUtils.isLargeScreen()) 280f else 300f) / 360f
        private val tipHeight = ScreenUtils.getScreenWidth() * 60f / 360f
    }

    /**
     * Shared scratch rectangle: makeSquareRect returns it and handleTap fills it, so each result
     * must be used before the next call overwrites it.
     */
    private val hitRect = RectF()
    /**
     * Count of unlocked items; indices below it are drawn unlocked, everything from it on as
     * locked.
     */
    private var firstIndex = 0
    /**
     * End index of the items fading in during setCurPosition's animation, or -1 when no such
     * animation runs.
     */
    private var currentPosition = -1
    /**
     * Fade level of those items, scaled to 0–255 in drawSelectedItem.
     */
    private var currentAlpha = 1f
    private val items = mutableListOf<ItemBean>()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val numberPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.WHITE
    }
    private val boxPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * While -1, maxHeight computes its value on each read instead of returning this one.
     */
    private var cachedMaxHeight = -1f
    /**
     * Scroll distance in pixels; clampScroll keeps it between 0 and maxHeight - offsetBottom,
     * while finger drags may push it past those limits until release.
     */
    private var scrollOffset = 0f
    /**
     * Bottom margin plus one square diagonal, subtracted from height to place the first row.
     */
    private var offsetBottom = 0f
    private var lastTouchY = 0f

    private val lockBitmap =
        BitmapFactory.decodeResource(resources, R.drawable.home_level_lock)
    private val boxBitmap =
        BitmapFactory.decodeResource(resources, R.drawable.home_level_box_1)
    private val boxOpenBitmap =
        BitmapFactory.decodeResource(resources, R.drawable.home_level_box_2)
    /**
     * False while a finger is down; scroll animator updates and FlingRunnable steps only move the
     * content while it is true.
     */
    private var settled = true
    private var itemListener: ItemListener? = null
    /**
     * Receives touch events from dispatchTouchEvent for fling and single-tap detection.
     */
    private val gestureDetector = GestureDetector(context, GestureHandler())
    private var scrollAnimator: ValueAnimator? = null
    private val tipText = context.getString(R.string.dot_unlock_tip)
    private val tipPath = Path()

    init {
        glowPaint.apply {
            maskFilter = BlurMaskFilter(ScreenUtils.dpToPx(9f), BlurMaskFilter.Blur.NORMAL)
            color = accentColor
            strokeWidth = glowStrokeWidth
            style = Paint.Style.FILL_AND_STROKE
        }
        boxPaint.apply {
            style = Paint.Style.STROKE
        }

        // A software layer is used so the BlurMaskFilter on glowPaint is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // An empty click listener makes the view clickable, so View.onTouchEvent consumes
        // ACTION_DOWN and the view keeps receiving the rest of each gesture.
        setOnClickListener { }
    }

    /**
     * Index i holds ItemBean(i + 1); a count below 1 leaves the list empty. No invalidate happens
     * here, so a later call such as setCurPosition or scrollToPosition brings the new list on
     * screen.
     */
    fun setCountItem(count: Int) {
        val countList = (1..count).map {
            ItemBean(it)
        }
        items.clear()
        items.addAll(countList)
    }

    /**
     * Without animation the boundary moves at once; with it, items from firstIndex up to position
     * fade in through drawSelectedItem over their locked look, and only when the animation ends do
     * they become part of firstIndex, with currentPosition back at -1.
     */
    fun setCurPosition(position: Int, withAnim: Boolean = false) {
        if (withAnim) {
            currentPosition = position
            animateWithEnd {
                firstIndex = currentPosition
                currentPosition = -1
                currentAlpha = 1f
                refresh()
            }
        } else {
            firstIndex = position
            refresh()
        }
    }

    /**
     * Runs 1200 ms after a 500 ms delay, writes currentAlpha each frame and calls onEnd when the
     * animation finishes.
     */
    private fun animateWithEnd(onEnd: () -> Unit) {
        ValueAnimator.ofFloat(1f).apply {
            duration = 1200L
            startDelay = 500L
            // Piecewise 8x² curves that meet near 1 at inputs 0.3535, 0.7408 and 0.9644, dipping
            // to 0.7 and 0.9 between them and then toward 0.95, so the fade overshoots and settles
            // in bounces; input 0.3535 gives 8 × 0.125 ≈ 1.0, input 0.54719 gives 0.7 and input 1
            // gives about 0.965.
            interpolator = object: Interpolator {
                override fun getInterpolation(input: Float): Float = when {
                    input < 0.3535 -> easeOffset(input)
                    input < 0.7408 -> easeOffset(input - 0.54719f) + 0.7f
                    input < 0.9644 -> easeOffset(input - 0.8526f) + 0.9f
                    else -> easeOffset(input - 1.0435f) + 0.95f
                }
            }
            addUpdateListener {
                currentAlpha = it.animatedValue as Float
                refresh()
            }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }
            })
            start()
        }
    }

    fun setOnItemListener(listener: ItemListener) {
        itemListener = listener
    }

    private val itemCount: Int get() = items.size

    /**
     * The target puts the item's center at 2/3 of the height minus offsetBottom: with scrollOffset
     * = computeItemOffset(p) - height/3, its y is height - offsetBottom + scrollOffset -
     * computeItemOffset(p). Items 0–2 lie on the first row, so they target 0.
     */
    fun scrollToPosition(position: Int, withAnim: Boolean) {
        val targetOffset = if (position < 3) 0f else {
            val finalY = computeItemOffset(position)
            finalY - height / 3f
        }
        val delta = targetOffset - scrollOffset
        // Jumping or a zero delta skips the animator; the animated path forces settled to true so
        // updates apply and passes check so the scroll stops at a limit.
        if (!withAnim || delta == 0f) {
            scrollOffset = targetOffset
            clampScroll()
            refresh()
        } else {
            settled = true
            startScroll(delta, true, 0)
        }
    }

    /**
     * Adds each frame's change rather than an absolute value, so edits to scrollOffset made
     * elsewhere during the animation are kept.
     */
    private fun startScroll(offset: Float, check: Boolean, animTime: Long) {
        cancelScrollAnimator()
        scrollAnimator = ValueAnimator.ofFloat(0f, offset)
        scrollAnimator!!.apply {
            // 100 ms per 75 px clamped to 800–1800 ms unless animTime is non-zero: 600 px gives
            // 800 ms, 900 px gives 1200 ms, 1500 px gives 2000 and becomes 1800 ms.
            duration = (abs(offset) / 75 * 100).toLong().let {
                if (animTime != 0L) animTime else when {
                    it < 800 -> 800L
                    it > 1800 -> 1800L
                    else -> it
                }
            }
            interpolator = AccelerateDecelerateInterpolator()
            var lastValue = 0f
            addUpdateListener {
                if (settled) {
                    val value = it.animatedValue as Float
                    scrollOffset += value - lastValue
                    lastValue = value
                    // With check the animation is cancelled once clampScroll pins the offset;
                    // without it, as for the spring back, it runs to completion.
                    if (check) {
                        if (clampScroll()) refresh()
                        else cancelScrollAnimator()
                    } else refresh()
                }
            }
            start()
        }
    }

    /**
     * Removing the listeners before cancel keeps the cancelled animator from applying any further
     * offset change.
     */
    private fun cancelScrollAnimator() {
        scrollAnimator?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        scrollAnimator = null
    }

    /**
     * Puts the first row's centers offset plus one square diagonal above the bottom edge.
     */
    fun setOffsetBottom(offset: Float) {
        offsetBottom = (offset + diagonalLength).toFloat()
        refresh()
    }

    /**
     * Scrolling is handled here, before the gesture detector sees the event: down stops any scroll
     * animator and clears settled so pending fling steps stop, moves add the finger's vertical
     * travel, and up or cancel restores settled and springs back over 380 ms when past a limit.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.dispatchTouchEvent(event)
        var isGesture = true
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                cancelScrollAnimator()
                settled = false
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dist = event.y - lastTouchY
                lastTouchY = event.y
                scrollOffset += dist
                // Past a limit only a fifth of the move applies: dist - dist/5 is taken back, so a
                // 50 px drag moves the content 10 px.
                if (isOverScrolling()) {
                    scrollOffset -= dist - dist / 5
                }
                refresh()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                settled = true
                if (isOverScrolling()) {
                    // scrollOffset 表示画布偏移量，这里是承接越界后回弹的情况
                    startScroll(
                        if (scrollOffset < 0) - scrollOffset
                        else maxHeight - scrollOffset - offsetBottom,
                        false,
                        380L
                    )
                    // The rebound target matches clampScroll, 0 below and maxHeight - offsetBottom
                    // above; withholding the event from the gesture detector means such a release
                    // starts no fling and counts as no tap.
                    isGesture = false
                }
            }
        }
        if (isGesture) gestureDetector.onTouchEvent(event)
        // super still runs so View.onTouchEvent and the click listener see the event.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Same limits as clampScroll but leaves scrollOffset unchanged; a maxHeight of -1 means no
     * upper limit.
     */
    private fun isOverScrolling(): Boolean {
        val maxHeight = maxHeight
        return scrollOffset < 0
                || maxHeight != -1f && scrollOffset + offsetBottom > maxHeight
    }

    /**
     * Pins scrollOffset into range and returns true only when no pinning was needed; startScroll
     * and FlingRunnable stop on false.
     */
    private fun clampScroll(): Boolean = when {
        scrollOffset < 0 -> {
            scrollOffset = 0f
            false
        }
        maxHeight != -1f && scrollOffset + offsetBottom > maxHeight -> {
            scrollOffset = maxHeight - offsetBottom
            false
        }
        else -> true
    }

    private fun refresh() {
        invalidate()
    }

    /**
     * Layers go back to front: dashed links, glow and white frames for unlocked items, locked
     * squares, the tip banner, then the fading items on top of their locked look.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        drawPathLines(canvas)
        drawSquares(canvas, 255, 0, firstIndex)
        drawNumbers(canvas, 255, 0, firstIndex)
        drawItems(canvas)
        drawTip(canvas)
        drawSelectedItem(canvas)
    }

    /**
     * 数字
     */
    private fun drawNumbers(canvas: Canvas, alpha: Int, from: Int, countItem: Int) {
        // Solid white links start one item before from so the first drawn item connects back to
        // the last one already unlocked.
        drawConnectingLines(canvas, linePaint, alpha, if (from > 0) from - 1 else 0, countItem, Color.WHITE, lineWidth)

        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset
        for (index in from until countItem) {
            val item = items[index]
            // Indices below 3 form the straight first row; computeItemPosition only covers indices
            // from 3 on.
            val point = if (index < 3) {
                PointF(startX + itemSpacing * index, startY)
            } else {
                computeItemPosition(index, startX, startY)
            }
            if (!isVisibleY(point.y)) continue
            drawUnlockedItem(canvas, linePaint, numberPaint, alpha, item.position, point.x, point.y)
        }
        // drawUnlockedItem leaves linePaint at the item's alpha, so it is reset for later layers.
        linePaint.alpha = 255
    }

    /**
     * 正在动画中的关卡
     */
    private fun drawSelectedItem(canvas: Canvas) {
        // Items from firstIndex up to currentPosition use the animated alpha and are drawn over
        // the locked squares drawItems painted at the same places.
        if (currentPosition == -1) return
        val alpha = (currentAlpha * 255).toInt()
        drawSquares(canvas, alpha, firstIndex, currentPosition)
        drawNumbers(canvas, alpha, firstIndex, currentPosition)
    }

    /**
     * Collects endpoints for links from index from onward and draws them in one drawLines call
     * with the given color, width and alpha, restoring alpha to 255.
     */
    private fun drawConnectingLines(canvas: Canvas, paint: Paint, alpha: Int, from: Int, countItem: Int, color: Int, strokeWidth: Float) {
        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset
        val pointList = mutableListOf<Float>()
        val maxIndex = itemCount - 1
        // Normally the last link ends at countItem - 1; when countItem equals the last index, flag
        // 0 adds one more link to that final item, e.g. with 10 items and countItem 9 the links
        // run up to 8→9.
        val flag = if (countItem == maxIndex) 0 else 1
        for (i in from until countItem - flag) {
            val point1 = if (i < 3) {
                PointF(startX + itemSpacing * i, startY)
            } else {
                computeItemPosition(i, startX, startY)
            }
            val point2 = if (i + 1 < 3) {
                PointF(startX + itemSpacing * (i + 1), startY)
            } else {
                computeItemPosition(i + 1, startX, startY)
            }
            // A link is skipped only when both ends are off screen, so links crossing an edge
            // still draw.
            if (!isVisibleY(point1.y) && !isVisibleY(point2.y)) continue
            addArcSegment(point1.x, point1.y, point2.x, point2.y, pointList)
        }
        if (pointList.isNotEmpty()) {
            paint.color = color
            paint.strokeWidth = strokeWidth
            paint.alpha = alpha
            canvas.drawLines(pointList.toFloatArray(), paint)
            paint.alpha = 255
        }
    }

    /**
     * 最大方块
     */
    private fun drawSquares(canvas: Canvas, alpha: Int, from: Int, countItem: Int) {
        // The blurred pass at twice the glow width lays a halo under the narrower solid accent
        // pass.
        drawConnectingLines(canvas, glowPaint, alpha, if (from > 0) from - 1 else 0, countItem, accentColor, glowStrokeWidth * 2)
        drawConnectingLines(canvas, linePaint, alpha, if (from > 0) from - 1 else 0, countItem, accentColor, glowStrokeWidth * 1.2f)

        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset
        linePaint.color = accentColor
        glowPaint.alpha = alpha
        linePaint.alpha = alpha
        for (i in from until countItem) {
            val point = if (i < 3) {
                PointF(startX + itemSpacing * i, startY)
            } else {
                computeItemPosition(i, startX, startY)
            }
            if (!isVisibleY(point.y)) continue
            // Each item gets a blurred diamond 1.2 times the square plus a solid one of square
            // size, both in the accent color.
            drawGlow(canvas, glowPaint, squareSize * 1.2f, point.x, point.y)
            drawGlow(canvas, linePaint, squareSize, point.x, point.y)
        }
        glowPaint.alpha = 255
        linePaint.alpha = 255
    }

    /**
     * One past the next multiple of 21 above the furthest unlocked or animating index: firstIndex
     * 5 or 20 gives 22, and firstIndex 21 gives 43.
     */
    private val nextTipIndex: Int get() {
        val position = if (currentPosition > firstIndex) currentPosition else firstIndex
        return position / 21  * 21 + 1 + 21
    }

    /**
     * The banner is centered horizontally at the y of item nextTipIndex, which computeItemPosition
     * yields even when that index is past the list end.
     */
    private fun drawTip(canvas: Canvas) {
        val nextTipIndex = nextTipIndex
        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset
        val point = computeItemPosition(nextTipIndex, startX, startY)
        if (!isVisibleY(point.y)) return

        // Three passes of the same hexagon shrinking inward: dark fill, shadow fill inset by 2 dp,
        // then a white outline inset by 6 dp; each path is drawn before the next build reuses
        // tipPath.
        linePaint.style = Paint.Style.FILL
        val darkPath = buildTipPath(point.y, 0f)
        linePaint.color = darkColor
        canvas.drawPath(darkPath, linePaint)
        val shadowPath = buildTipPath(point.y, ScreenUtils.dpToPx(2f))
        linePaint.color = shadowColor
        canvas.drawPath(shadowPath, linePaint)

        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = borderStrokeWidth
        linePaint.color = Color.WHITE
        val borderPath = buildTipPath(point.y, ScreenUtils.dpToPx(6f))
        canvas.drawPath(borderPath, linePaint)

        // numberPaint keeps tipTextSize afterwards; the item-drawing methods set numberTextSize
        // before their own text.
        numberPaint.textSize = tipTextSize
        // StaticLayout.Builder exists only from API 23, so older versions use the constructor with
        // the same width and spacing.
        val staticLayout = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StaticLayout(tipText, numberPaint, (tipWidth * 4 / 5).toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true)
        } else {
            StaticLayout.Builder.obtain(tipText, 0, tipText.length, numberPaint, (tipWidth * 4 / 5).toInt())
                .setIncludePad(true)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, 1f)
                .build()
        }
        // Translating to the view's center x, with numberPaint's CENTER alignment, centers each
        // wrapped line there; the y shift centers the text block on the banner.
        canvas.save()
        canvas.translate(width / 2f, point.y - staticLayout.height / 2f)
        staticLayout.draw(canvas)
        canvas.restore()
    }

    /**
     * Hexagon with pointed left and right ends and flat top and bottom edges, inset by offset: the
     * ends move in by offset, the flat edges by offset vertically and offset/2 horizontally.
     * Returns the shared tipPath.
     */
    private fun buildTipPath(y: Float, offset: Float): Path {
        tipPath.reset()
        val delta = if (ScreenUtils.isLargeScreen()) ScreenUtils.dpToPx(40f) else ScreenUtils.dpToPx(20f)
        tipPath.moveTo(width / 2f - tipWidth / 2f + offset, y)
        tipPath.lineTo(width / 2f - tipWidth / 2f + delta + offset / 2, y - tipHeight / 2f + offset)
        tipPath.lineTo(width / 2f + tipWidth / 2f - delta - offset / 2, y - tipHeight / 2f + offset)
        tipPath.lineTo(width / 2f + tipWidth / 2f - offset, y)
        tipPath.lineTo(width / 2f + tipWidth / 2f - delta - offset / 2, y + tipHeight / 2f - offset)
        tipPath.lineTo(width / 2f - tipWidth / 2f + delta + offset / 2, y + tipHeight / 2f - offset)
        tipPath.close()
        return tipPath
    }

    /**
     * 8x²; at x = ±0.3535 this is about 1, which sizes each piece of the bounce interpolator.
     */
    private fun easeOffset(value: Float): Float = value.pow(2) * 8

    /**
     * Distance above the first row for index 3 and up: each group of seven spans three spacings,
     * with columns 0–1 one spacing up, 2–3 two and 4–6 three. Position 12 gives temp 9, column 2,
     * group offset 3, so 5 × itemSpacing.
     */
    private fun computeItemOffset(position: Int): Float {
        val temp = position - 3
        // 每七个方块为一行
        val colIndex = temp % 7
        val lineNum = (temp / 7 * 3).toFloat()
        val delta = when {
            colIndex >= 2 && colIndex < 4 -> itemSpacing * 2
            colIndex >= 4 -> itemSpacing * 3
            else -> itemSpacing
        }
        return lineNum * itemSpacing + delta
    }

    /**
     * Columns 0–1 sit at x offsets 2 and 1, columns 2–3 at 1 and 0, columns 4–6 at 0, 1 and 2.
     * Index 3 lands directly above index 2 and column 6 directly below the next group's column 0,
     * so every link between neighbours is purely horizontal or vertical.
     */
    private fun computeItemPosition(position: Int, startX: Float, startY: Float): PointF {
        val temp = position - 3
        // 每七个方块为一行
        val colIndex = temp % 7
        val finalY = startY - computeItemOffset(position)
        val finalX = when {
            colIndex < 2 -> startX + itemSpacing * (2 - colIndex)
            colIndex >= 4 -> startX + itemSpacing * (colIndex - 4)
            else -> startX + itemSpacing * (2 - (colIndex - 2) - 1)
        }
        return PointF(finalX, finalY)
    }

    /**
     * Three nested rotated squares: dark fill, shadow fill inset by squareInset, and a white
     * outline further inset by squareBorder.
     */
    private fun drawLockedItem(canvas: Canvas, paint: Paint, textPaint: TextPaint, position: Int, x: Float, y: Float) {
        // 画暗紫的方框
        paint.style = Paint.Style.FILL
        canvas.save()
        canvas.rotate(45f, x, y)
        paint.color = darkColor
        canvas.drawRect(makeSquareRect(squareSize, x, y), paint)
        paint.color = shadowColor
        canvas.drawRect(makeSquareRect(squareSize - squareInset * 2f, x, y), paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderStrokeWidth
        paint.color = Color.WHITE
        canvas.drawRect(makeSquareRect(squareSize - squareInset * 2f - squareBorder * 2f, x, y), paint)
        canvas.restore()

        // The condition means position ≥ nextTipIndex; below that, positions above firstIndex that
        // are multiples of 10 show a closed box, the rest their number.
        if (position - 1 > nextTipIndex - 2)  {
            canvas.drawBitmap(lockBitmap, x - lockBitmap.width / 2f, y - lockBitmap.height / 2f, null)
        } else if (position > firstIndex
            && position % 10 == 0) {
            canvas.drawBitmap(boxBitmap, x - boxBitmap.width / 2f, y - boxBitmap.height / 2f, null)
        } else {
            textPaint.textSize = numberTextSize
            val baseLineY: Float = PaintMeasure.getCenteredBaseline(textPaint, y)
            canvas.drawText(position.toString(), x, baseLineY, textPaint)
        }
    }

    /**
     * Axis-aligned square centered on (x, y); callers rotate the canvas 45° around the same point
     * to get a diamond.
     */
    private fun makeSquareRect(squareSize: Float, x: Float, y: Float): RectF {
        hitRect.set(
            x - squareSize / 2f,
            y - squareSize / 2f,
            x + squareSize / 2f,
            y + squareSize / 2f
        )
        return hitRect
    }

    /**
     * Fills one diamond with the paint as configured; the caller sets color and alpha.
     */
    private fun drawGlow(canvas: Canvas, paint: Paint, squareSize: Float, x: Float, y: Float) {
        paint.style = Paint.Style.FILL
        canvas.save()
        canvas.rotate(45f, x, y)
        canvas.drawRect(makeSquareRect(squareSize, x, y), paint)
        canvas.restore()
    }

    /**
     * 打开一个解锁的item
     */
    private fun drawUnlockedItem(canvas: Canvas, paint: Paint, textPaint: TextPaint, alpha: Int, position: Int, x: Float, y: Float) {
        // 外框
        paint.style = Paint.Style.STROKE
        // Unlocked items show two white outlines at the given alpha, the outer at lineWidth and
        // the inner inset by four squareInset at outlineWidth.
        paint.color = Color.WHITE
        paint.alpha = alpha
        canvas.save()
        canvas.rotate(45f, x, y)
        val outsideRect = makeSquareRect(squareSize, x, y)
        paint.strokeWidth = lineWidth
        canvas.drawRect(outsideRect, paint)
        // 内框
        val bottomInset = squareSize - squareInset * 4
        val bottomRect = makeSquareRect(bottomInset, x, y)
        paint.strokeWidth = outlineWidth
        canvas.drawRect(bottomRect, paint)
        canvas.restore()

        // 画数字
        val newIndex = if (firstIndex < currentPosition) currentPosition else firstIndex
        if (position <= newIndex && position % 10 == 0) {
            boxPaint.alpha = alpha
            canvas.drawBitmap(boxOpenBitmap, x - boxOpenBitmap.width / 2f, y - boxOpenBitmap.height / 2f, boxPaint)
            boxPaint.alpha = 255
        } else {
            textPaint.alpha = alpha
            textPaint.textSize = numberTextSize
            val baseLineY = PaintMeasure.getCenteredBaseline(textPaint, y)
            canvas.drawText(position.toString(), x, baseLineY, textPaint)
            textPaint.alpha = 255
        }
    }

    /**
     * Appends 16 dashes, each itemSpacing/30 long with equal gaps, from the smaller coordinate,
     * covering 31/30 of itemSpacing; with itemSpacing 300 the dashes lie at 0–10, 20–30, … 300–310
     * px.
     */
    private fun addDashedLine(x1: Float, y1: Float, x2: Float, y2: Float, pts: MutableList<Float>) {
        val lineSpacing = itemSpacing / 30
        if (x1 == x2) {
            val startY = min(y1, y2)
            for (i in 0..30 step 2) {
                pts.add(x1)
                pts.add(startY + i * lineSpacing)
                pts.add(x1)
                pts.add(startY + (i + 1) * lineSpacing)
            }
        } else {
            val startX = min(x1, x2)
            for (i in 0..30 step 2) {
                pts.add(startX + i * lineSpacing)
                pts.add(y1)
                pts.add(startX + (i + 1) * lineSpacing)
                pts.add(y2)
            }
        }
    }

    /**
     * One straight segment between neighbouring centers, trimmed by half a diagonal at each end so
     * it runs from one diamond's corner to the next one's corner.
     */
    private fun addArcSegment(x1: Float, y1: Float, x2: Float, y2: Float, pts: MutableList<Float>) {
        val delta = (diagonalLength / 2f).toFloat()
        if (x1 == x2) {
            pts.add(x1)
            pts.add(if (y1 < y2) y1 + delta else y1 - delta)
            pts.add(x1)
            pts.add(if (y2 < y1) y2 + delta else y2 - delta)
        } else {
            pts.add(if (x1 < x2) x1 + delta else x1 - delta)
            pts.add(y1)
            pts.add(if (x2 < x1) x2 + delta else x2 - delta)
            pts.add(y2)
        }
    }

    /**
     * 判断一个item 的y坐标是否在可见范围
     */
    private fun isVisibleY(y: Float) = y > -squareSize / 2f && y < height + squareSize / 2f


    /**path**/
    private fun drawPathLines(canvas: Canvas) {
        // Dashed links run from index firstIndex - 1 to the end; the solid links drawn later stop
        // at the last unlocked item, so the link into the first locked item stays dashed.
        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset
        val countItem = itemCount
        val pointList = mutableListOf<Float>()
        val aniStartIndex = if (firstIndex == 0) 0 else firstIndex - 1
        for (i in aniStartIndex until countItem - 1) {
            val point1 = if (i < 3) {
                PointF(startX + itemSpacing * i, startY)
            } else {
                computeItemPosition(i, startX, startY)
            }
            val point2 = if (i + 1 < 3) {
                PointF(startX + itemSpacing * (i + 1), startY)
            } else {
                computeItemPosition(i + 1, startX, startY)
            }
            if (!isVisibleY(point1.y) && !isVisibleY(point2.y)) continue
            addDashedLine(point1.x, point1.y, point2.x, point2.y, pointList)
        }
        linePaint.color = Color.WHITE
        linePaint.strokeWidth = lineWidth
        canvas.drawLines(pointList.toFloatArray(), linePaint)
    }

    /**
     * Locked squares are drawn from firstIndex on, including items fading in, which
     * drawSelectedItem paints over.
     */
    private fun drawItems(canvas: Canvas) {
        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset
        val countItem = itemCount
        for ((index, item) in items.withIndex()) {
            if (index < firstIndex) continue
            if (index >= countItem) return
            val point = if (index < 3) PointF(startX + itemSpacing * index, startY)
                else computeItemPosition(index, startX, startY)
            if (!isVisibleY(point.y)) continue
            drawLockedItem(canvas, linePaint, numberPaint, item.position, point.x, point.y)
        }
    }

    /**
     * Reports the first item in list order, locked or not, whose center lies within 3/4 squareSize
     * of the touch along both axes; the non-local return ends the scan.
     */
    private fun handleTap(event: MotionEvent?) {
        if (event == null) return

        val startX = width / 2f - itemSpacing
        val startY = height - offsetBottom + scrollOffset

        val size = squareSize * 3 / 4f
        hitRect.set(
            event.x - size,
            event.y - size,
            event.x + size,
            event.y + size
        )
        items.forEachIndexed { i, item ->
            val point = if (i < 3) PointF(startX + itemSpacing * i, startY)
                else computeItemPosition(i, startX, startY)
            if (hitRect.contains(point.x, point.y)) {
                itemListener?.onItemSelected(i, item)
                return
            }
        }
    }

    /**
     * Each run moves scrollOffset by velocity/75, divides velocity by 1.0666 and reposts while the
     * offset stays in range; it ends at |velocity| ≤ 1, at a limit, or once a touch clears
     * settled. A 3000 px/s fling moves 40 px first, about 640 px over roughly 124 runs.
     */
    private inner class FlingRunnable(private var velocity: Float): Runnable {
        override fun run() {
            if (abs(velocity) > 1 && settled) {
                scrollOffset += velocity / 75
                val hasMargin = clampScroll()
                velocity /= 1.0666f
                refresh()
                if (hasMargin) {
                    post(this)
                }
            } else {
                refresh()
            }
        }
    }

    private inner class GestureHandler: GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // velocityY is used as is, so a downward fling raises scrollOffset just as dragging
            // down does.
            post(FlingRunnable(velocityY))
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            // No tap arrives here when dispatchTouchEvent withholds an overscrolled release.
            handleTap(e)
            return super.onSingleTapUp(e)
        }
    }

    /**
     * Upper scroll bound plus offsetBottom in whole groups of three spacings: with the tip past
     * the list it covers (itemCount - 3)/7 groups, otherwise those before the tip plus 1.5
     * spacings (2.5 on large screens). Tip 22 gives (19/7 = 2) × 3 + 1.5 = 7.5 spacings, so the
     * range grows as nextTipIndex advances.
     */
    private val maxHeight: Float get() {
        if (cachedMaxHeight != -1f) return cachedMaxHeight
        val maxPosition = itemCount - 1
        val tipIndex = nextTipIndex
        return if (tipIndex > maxPosition) {
            (itemCount - 3) / 7 * 3 * itemSpacing
        } else {
            (tipIndex - 3) / 7 * 3 * itemSpacing + if (ScreenUtils.isLargeScreen()) itemSpacing * 2.5f else itemSpacing * 1.5f
        }
    }
}
