/*
 * Renders the frames of a dot-connecting drawing animation for VideoExporter to encode. Each frame
 * stacks a vertical gradient, random particles, a background image, the title between two icons, a
 * blurred glow drawn on an offscreen bitmap, and the strokes revealed so far. setTitle and
 * setGameData must run before onStart, and onStart before any draw hook, because together they
 * fill the lateinit fields, the drawing matrix and the offscreen canvas. Progress is counted in
 * points: a point index walks the type 1 play items in order, where consecutive segments share an
 * endpoint, and drawFrame reveals one more point per frame up to gameData.selectedIndex.
 */
package com.ixtafen.zaldelia.dot.art.callback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Shader
import android.media.MediaCodecList
import android.os.Build
import androidx.core.content.ContextCompat
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.svg.SvgPathData
import com.ixtafen.zaldelia.dot.art.dotgame.ParticleGenerator
import com.ixtafen.zaldelia.dot.art.dotgame.RandomPoint
import com.zaldelia.svg.factory.measure.PaintMeasure
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.bitmap.BitmapLoader
import com.zaldelia.utils.rx.BaseRxTask
import io.reactivex.h
import kotlin.math.min
import kotlin.math.pow

/**
 * On old API levels, or within the caching window of the codec check, mListener.onFinish is called
 * synchronously from inside this constructor.
 */
class ImageRenderer(
    context: Context,
    private val mListener: VideoExporter.ExportListener,
) : VideoExporter() {
    /**
     * Shared by every instance: the gradient colors, the output size caps, and the cached codec
     * check. The caps are the screen dimensions, each limited to 1080 px and read once when the
     * class loads.
     */
    companion object {
        private val startColor = ContextCompat.getColor(MainApplication.getAppContext(), R.color.color_0f082b)
        private val endColor = ContextCompat.getColor(MainApplication.getAppContext(), R.color.color_1f1549)
        private val maxWidth: Int =
            if (ScreenUtils.getScreenWidth() > 1080) 1080 else ScreenUtils.getScreenWidth()
        private val maxHeight: Int =
            if (ScreenUtils.getScreenHeight() > 1080) 1080 else ScreenUtils.getScreenHeight()

        /**
         * Start time of the last codec check; with codecChecked it lets instances created within
         * the hour reuse that result.
         */
        private var lastCodecCheckTime = 0L
        private var codecChecked = false
    }

    private lateinit var title: String
    /**
     * Maps game coordinates into the centered square built in onStart; the background gradient,
     * glow and strokes are all drawn through it.
     */
    private val matrix = Matrix()
    private val bgPaint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private var rendering = false
    private val randomPointPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val pointPaint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val linePaint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val textPaint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Copies linePaint on first access, which happens in initPaints after linePaint is configured,
     * so it starts with the same round caps and joins; only the glow layers use it.
     */
    private val shadowPaint by lazy(LazyThreadSafetyMode.NONE) { Paint(linePaint) }
    private lateinit var gameData: SvgPathData
    private lateinit var boxSize: IntArray
    private lateinit var gradient: LinearGradient

    private lateinit var canvas: Canvas
    private var overlayBitmap: Bitmap? = null
    private lateinit var randomPoints: List<RandomPoint>

    init {
        checkHardwareSupport()
        initPaints()
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Must run before onStart: it fixes the output size, stroke widths and background gradient
     * from the game data.
     */
    fun setGameData(gameData: SvgPathData) {
        this.gameData = gameData

        applyStrokeScale(SvgPathData.getBlurLevelForSize(gameData.selectedIndex))

        boxSize = computeBoxSize(gameData.boxSize)

        // Runs down the horizontal center of the output box, from startColor at the top to
        // endColor at the bottom; CLAMP repeats the end colors past either end.
        gradient = LinearGradient(
            boxSize[0] / 2.0f, 0f,
            boxSize[0] / 2.0f, boxSize[1].toFloat(),
            intArrayOf(startColor, endColor),
            null, Shader.TileMode.CLAMP
        )
        bgPaint.shader = gradient
    }

    private fun initPaints() {
        pointPaint.style = Paint.Style.FILL
        pointPaint.color = Color.WHITE
        pointPaint.strokeCap = Paint.Cap.ROUND

        randomPointPaint.style = Paint.Style.FILL
        randomPointPaint.color = Color.WHITE
        randomPointPaint.strokeCap = Paint.Cap.ROUND

        linePaint.style = Paint.Style.FILL
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.color = Color.WHITE
        linePaint.strokeJoin = Paint.Join.ROUND

        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.WHITE
        textPaint.style = Paint.Style.FILL
        // Whatever ScreenUtils.dpToPx returns is capped at 48.5 px.
        val textSize = ScreenUtils.dpToPx(16f)
        textPaint.textSize = if (textSize > 48.5f) 48.5f else textSize

        shadowPaint.style = Paint.Style.FILL
        shadowPaint.strokeCap = Paint.Cap.ROUND
        shadowPaint.color = Color.WHITE
        shadowPaint.strokeJoin = Paint.Join.ROUND
        // The glow stroke is twice the 16 px line width, so the blurred layer is wider than the
        // crisp line drawn over it.
        shadowPaint.strokeWidth = 32f
    }

    /**
     * Dot size shrinks by a quarter per blur level: level 0 gives 24, level 2 gives 24 × 0.5625 =
     * 13.5. The line factor has base 1.0, so line width stays 16 at every level.
     */
    private fun applyStrokeScale(blurLevel: Int) {
        pointPaint.strokeWidth = (24f * 0.75.pow(blurLevel.toDouble())).toFloat()
        linePaint.strokeWidth = (16f * 1.0.pow(blurLevel.toDouble())).toFloat()
    }

    /**
     * Because the matrix is concatenated first, the gradient's endpoints are mapped through it
     * rather than sitting on the output box edges. drawPaint still covers the whole clip, and
     * CLAMP fills the area outside the endpoints with the end colors.
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        canvas.drawPaint(bgPaint)
        canvas.restore()
    }

    /**
     * Counts the type 1 segments a point index has fully passed; other item types consume no
     * points. Each passed segment subtracts its size minus one, because its last point is shared
     * with the next segment. Example: segments of 5 and 4 points, pointIndex 6. 5 is not above 6,
     * so remaining becomes 2 and count 1. Then 4 is above 2, so the loop stops and returns 1.
     */
    private fun countCompletedSegments(pointIndex: Int): Int {
        var remaining = pointIndex
        var count = 0
        for (item in gameData.svgPlayList) {
            if (item.type != 1) continue
            if (item.pointFs.size > remaining) break
            remaining -= item.pointFs.size - 1
            count++
        }
        return count
    }

    /**
     * Repeats the walk in countCompletedSegments and returns the leftover, the position inside the
     * current segment; the example there (5 and 4 points, index 6) gives 2. Both loops must stay
     * identical or segment and offset disagree.
     */
    private fun segmentOffset(pointIndex: Int): Int {
        var remaining = pointIndex
        for (item in gameData.svgPlayList) {
            if (item.type != 1) continue
            if (item.pointFs.size > remaining) break
            remaining -= item.pointFs.size - 1
        }
        return remaining
    }

    /**
     * Draws the dots not yet reached: the current segment from offset onward, and every later
     * segment, up to maskAlphas' size, in full. pointArr holds x,y pairs, hence the doubled
     * offsets and counts.
     */
    private fun drawPoints(canvas: Canvas, pointIndex: Int, paint: Paint) {
        val completedSegments = countCompletedSegments(pointIndex)
        for (segmentIndex in completedSegments until gameData.maskAlphas!!.size) {
            val item = gameData.getPlayItem(segmentIndex)
            val offset = if (segmentIndex == completedSegments) segmentOffset(pointIndex) else 0
            // Skips a segment when at most one point would remain. For example, 4 points (8
            // floats) with offset 3 gives 6 <= 6 and is skipped, while offset 2 draws the last 2
            // points.
            if (item.pointArr.size - 2 <= offset * 2) continue
            canvas.drawPoints(item.pointArr, offset * 2, (item.pointFs.size - offset) * 2, paint)
        }
    }

    /**
     * Strokes each finished segment in full (size - 1 + 1 points) and the current one through
     * offset + 1 points, so the line stops at the point the index reaches. The paint is left in
     * STROKE style.
     */
    private fun drawPaths(canvas: Canvas, paint: Paint, pointIndex: Int) {
        paint.style = Paint.Style.STROKE
        val completedSegments = countCompletedSegments(pointIndex)
        val path = Path()
        for (segmentIndex in 0..completedSegments) {
            val item = gameData.getPlayItem(segmentIndex)
            val offset = if (segmentIndex == completedSegments) segmentOffset(pointIndex)
            else item.pointFs.size - 1
            SvgPathData.buildPath(path, item.pointFs, offset + 1)
            canvas.drawPath(path, paint)
        }
        paint.alpha = 255
    }

    /**
     * Strokes the type 2 items whole, whatever the progress, then each filling path at full
     * opacity; the hooks call it only for the complete drawing.
     */
    private fun drawFixedPaths(canvas: Canvas, paint: Paint) {
        paint.style = Paint.Style.STROKE
        val path = Path()
        for (item in gameData.svgPlayList) {
            if (item.type != 2) continue
            SvgPathData.buildPath(path, item.pointFs, item.pointFs.size)
            canvas.drawPath(path, paint)
        }
        paint.alpha = 255
        for (filling in gameData.fillingPath) {
            canvas.drawPath(filling, paint)
        }
    }

    /**
     * Draws the glow on the offscreen canvas. Clearing first makes each call start from an empty
     * layer. Each revealed path is stroked once per mask filter, using the alpha at the same
     * index, so alphaArray needs at least as many entries as maskFilters. Fillings and type 2
     * items glow only when pointIndex equals selectedIndex. Alpha and shader are reset at the end,
     * but the last mask filter stays on the paint.
     */
    private fun drawGlowLayers(canvas: Canvas, paint: Paint, pointIndex: Int) {
        paint.style = Paint.Style.STROKE //描边
        paint.setShader(gameData.linearGradient)

        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        val completedSegments = countCompletedSegments(pointIndex)
        val path = Path()
        for (segmentIndex in 0..completedSegments) {
            val item = gameData.getPlayItem(segmentIndex)
            val offset = if (segmentIndex == completedSegments) segmentOffset(pointIndex)
            else item.pointFs.size - 1
            SvgPathData.buildPath(path, item.pointFs, offset + 1)
            gameData.maskFilters.forEachIndexed { index, filter ->
                paint.alpha = gameData.alphaArray[index]
                paint.setMaskFilter(filter) //设置模糊效果
                canvas.drawPath(path, paint)
            }
        }
        if (pointIndex == gameData.selectedIndex) {

            for (filling in gameData.fillingPath) {
                gameData.maskFilters.forEachIndexed { index, filter ->
                    paint.alpha = gameData.alphaArray[index]
                    paint.setMaskFilter(filter) //设置模糊效果
                    canvas.drawPath(filling, paint)
                }
            }
            for (item in gameData.svgPlayList) {
                if (item.type != 2) continue
                SvgPathData.buildPath(path, item.pointFs, item.pointFs.size)
                gameData.maskFilters.forEachIndexed { index, filter ->
                    paint.alpha = gameData.alphaArray[index]
                    paint.setMaskFilter(filter) //设置模糊效果
                    canvas.drawPath(path, paint)
                }
            }
        }
        paint.alpha = 255
        paint.setShader(null)
    }

    /**
     * Sets the title line at maxSize × 72 / 524, e.g. 148.4 px for a 1080 px box, and the CENTER
     * alignment centers the text at maxSize / 2. The icon, loaded through BitmapLoader on every
     * call, is drawn twice. Each copy is centered 30 px beyond one side of the text bounds, on the
     * height y + half the text height that is also given to getCenteredBaseline.
     */
    private fun drawTitle(canvas: Canvas, maxSize: Int, text: String, paint: Paint) {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        val y = maxSize * 72 / 524f
        val bottom = PaintMeasure.getCenteredBaseline(paint, rect.height() / 2 + y)
        canvas.drawText(text, maxSize / 2f, bottom, paint)
        //画左右两个points
        val context = MainApplication.getAppContext()
        val pointBitmap = BitmapLoader.createLoader(context).setSource(R.drawable.ic_text).load()!!
        canvas.drawBitmap(
            pointBitmap,
            maxSize / 2f - rect.width() / 2 - 30f - pointBitmap.width / 2,
            y + rect.height() / 2 - pointBitmap.height / 2,
            null
        )
        canvas.drawBitmap(
            pointBitmap,
            maxSize / 2f + rect.width() / 2 + 30f - pointBitmap.width / 2,
            y + rect.height() / 2 - pointBitmap.height / 2,
            null
        )
    }

    //绘制背景图
    private fun drawBackgroundImage(canvas: Canvas, maxSize: Int) {
        // The image goes to MatrixUtils.centerFit with a maxSize by maxSize - 30 target and is
        // then moved down 15 px, half of the 30 held back, leaving room above and below it.
        val context = MainApplication.getAppContext()
        val bitmap = BitmapLoader.createLoader(context)
            .setSource(R.drawable.bg_daoc).load()
        val matrix = Matrix()
        MatrixUtils.centerFit(
            matrix,
            floatArrayOf(bitmap!!.width.toFloat(), bitmap.height.toFloat()),
            maxSize.toFloat(),
            maxSize - 30f
        )
        matrix.postTranslate(0f, 30f / 2)
        canvas.drawBitmap(bitmap, matrix, null)
    }

    /**
     * Each particle sets its own alpha (0 to 1 scaled to 255) and dot size on the shared paint
     * before drawing, so the paint keeps the last particle's values.
     */
    private fun drawRandomPoints(canvas: Canvas, paint: Paint) {
        for (item in randomPoints) {
            paint.alpha = (item.alpha * 255).toInt()
            paint.strokeWidth = item.strokeWidth
            canvas.drawPoint(item.x, item.y, paint)
        }
    }

    /**
     * Draws the finished picture in the same layer order as drawFrame, but with every point
     * revealed, fixed paths always drawn and no dots. drawTransition repeats it exactly.
     */
    override fun drawOverlay(canvas: Canvas) {
        super.drawOverlay(canvas)
        drawBackground(canvas)
        drawRandomPoints(canvas, randomPointPaint)
        drawBackgroundImage(canvas, boxSize[0])
        drawTitle(canvas, boxSize[0], title, textPaint)
        // Draw glow into the offscreen bitmap
        this@ImageRenderer.canvas.save()
        // The glow uses the same matrix as the strokes. The offscreen bitmap has the output's
        // size, so it is composited at 0,0.
        this@ImageRenderer.canvas.concat(matrix)
        drawGlowLayers(this@ImageRenderer.canvas, shadowPaint, gameData.selectedIndex)
        this@ImageRenderer.canvas.restore()
        if (!BitmapUtils.isRecycled(overlayBitmap)) {
            canvas.drawBitmap(overlayBitmap!!, 0f, 0f, null)
        }
        canvas.save()
        canvas.concat(matrix)
        drawPaths(canvas, linePaint, gameData.selectedIndex)
        drawFixedPaths(canvas, linePaint)
        canvas.restore()
    }

    /**
     * Frame number frame shows point index frame + 1, so frame 0 already shows the first point.
     * Unreached dots are drawn as well, and fixed paths appear only on the frame where frame + 1
     * equals selectedIndex.
     */
    override fun drawFrame(canvas: Canvas, frame: Int) {
        super.drawFrame(canvas, frame)
        drawBackground(canvas)
        drawRandomPoints(canvas, randomPointPaint)
        drawBackgroundImage(canvas, boxSize[0])
        drawTitle(canvas, boxSize[0], title, textPaint)
        // Draw glow into the offscreen bitmap
        this@ImageRenderer.canvas.save()
        this@ImageRenderer.canvas.concat(matrix)
        drawGlowLayers(this@ImageRenderer.canvas, shadowPaint, frame + 1)
        this@ImageRenderer.canvas.restore()
        if (!BitmapUtils.isRecycled(overlayBitmap)) {
            canvas.drawBitmap(overlayBitmap!!, 0f, 0f, null)
        }
        canvas.save()
        canvas.concat(matrix)
        drawPoints(canvas, frame + 1, pointPaint)
        drawPaths(canvas, linePaint, frame + 1)
        if (frame == gameData.selectedIndex - 1) {
            drawFixedPaths(canvas, linePaint)
        }
        canvas.restore()
    }

    override fun drawTransition(canvas: Canvas, frame: Int) {
        super.drawTransition(canvas, frame)
        drawBackground(canvas)
        drawRandomPoints(canvas, randomPointPaint)
        drawBackgroundImage(canvas, boxSize[0])
        drawTitle(canvas, boxSize[0], title, textPaint)
        // Draw glow into the offscreen bitmap
        this@ImageRenderer.canvas.save()
        this@ImageRenderer.canvas.concat(matrix)
        drawGlowLayers(this@ImageRenderer.canvas, shadowPaint, gameData.selectedIndex)
        this@ImageRenderer.canvas.restore()
        if (!BitmapUtils.isRecycled(overlayBitmap)) {
            canvas.drawBitmap(overlayBitmap!!, 0f, 0f, null)
        }
        canvas.save()
        canvas.concat(matrix)
        drawPaths(canvas, linePaint, gameData.selectedIndex)
        drawFixedPaths(canvas, linePaint)
        canvas.restore()
    }

    /**
     * Builds the particles, matrix and offscreen canvas that the draw hooks need, then notifies
     * the listener. The game box is fitted into a centered square 0.5248092 of the output width
     * wide. For 1080 px that is about 566.8 px, shifted by (1080 - 566.8) / 2 ≈ 256.6 px, and the
     * same width-based shift is applied to y.
     */
    override fun onStart() {
        super.onStart()
        rendering = true
        val particleGenerator = ParticleGenerator()
        randomPoints =
            particleGenerator.generateParticles(30, boxSize[0], boxSize[1], 4f, 6f, 20, 50)

        val maxSize = boxSize[0] * 0.5248092f
        MatrixUtils.centerFit(matrix, gameData.boxSize, maxSize, maxSize)
        val translateXY = (boxSize[0] - maxSize) / 2
        matrix.postTranslate(translateXY, translateXY)

        // Offscreen layer for the blurred glow
        overlayBitmap = Bitmap.createBitmap(boxSize[0], boxSize[1], Bitmap.Config.ARGB_8888)
        canvas = Canvas(overlayBitmap!!)

        mListener.onStart()
    }

    /**
     * Releases the offscreen glow bitmap; both onSuccess and onError call it.
     */
    private fun recycleOverlay() {
        BitmapUtils.recycleAll(overlayBitmap)
    }

    /**
     * Success and error both free the offscreen bitmap and clear rendering before forwarding to
     * the listener.
     */
    override fun onSuccess(outPath: String) {
        super.onSuccess(outPath)
        recycleOverlay()
        rendering = false
        mListener.onSuccess(outPath)
    }

    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        LogUtils.log("onEncodeError", throwable.message)
        recycleOverlay()
        rendering = false
        mListener.onError(throwable)
    }

    /**
     * Step grows by one for every 200 points: selectedIndex 150 gives 1, and 450 gives 3.
     */
    override fun getFrameStep(): Int = gameData.selectedIndex / 200 + 1
    override fun getDimensions(): IntArray = boxSize
    override fun getOutputPath(): String = mListener.getOutputPath()
    /**
     * One frame per point, which matches the frame + 1 index used in drawFrame.
     */
    override fun getFrameCount(): Int = gameData.selectedIndex
    override fun onProgress(percent: Float) {
        super.onProgress(percent)
        mListener.onProgress(percent)
    }

    override fun hasOverlay(): Boolean = true

    override fun hasTailFrames(): Boolean = true

    override fun hasTransition(): Boolean = true

    override fun getTransitionFrames(): Int = 1

    /**
     * Below API 18 it reports false at once. Otherwise, within the hour it repeats the cached
     * codecChecked, which is still false if the earlier task has not reached onNext. A new check
     * records its start time before the task reports. The task's emit queries
     * MediaCodecList.getCodecCount and emits true, and onNext stores and forwards that result.
     */
    private fun checkHardwareSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            codecChecked = false
            mListener.onFinish(false)
            return
        }
        // Reuse the last result for up to one hour
        if (System.currentTimeMillis() - lastCodecCheckTime < 3600000L) {
            mListener.onFinish(codecChecked)
            return
        }
        lastCodecCheckTime = System.currentTimeMillis()
        object : BaseRxTask<Boolean>() {
            override fun emit(emitter: h<Boolean>) {
                super.emit(emitter)
                MediaCodecList.getCodecCount()
                emitter.onNext(true)
            }

            override fun onNext(result: Boolean) {
                super.onNext(result)
                codecChecked = true
                mListener.onFinish(result)
            }
        }
    }

    /**
     * Scales the game box to the output while keeping its aspect ratio. The longer side takes its
     * cap and the shorter one is scaled to match; if that passes its own cap, both are recomputed
     * from it. A square box uses the smaller cap for both sides. Example with both caps at 1080
     * and a 700 × 600 box: width 1080, height 1080 × 600 / 700 = 925.7, truncated to 925, then
     * rounded up to 926.
     */
    private fun computeBoxSize(boxSize: FloatArray): IntArray {
        val result = IntArray(boxSize.size)
        var width: Int
        var height: Int
        val opinionaryW = boxSize[0]
        val opinionaryH = boxSize[1]
        if (opinionaryW > opinionaryH) {
            width = maxWidth
            height = (width * opinionaryH / opinionaryW).toInt()
            if (height > maxHeight) {
                height = maxHeight
                width = (height * opinionaryW / opinionaryH).toInt()
            }
        } else if (opinionaryW < opinionaryH) {
            height = maxHeight
            width = (height * opinionaryW / opinionaryH).toInt()
            if (width > maxWidth) {
                width = maxWidth
                height = (width * opinionaryH / opinionaryW).toInt()
            }
        } else {
            width = min(maxWidth, maxHeight)
            height = min(maxWidth, maxHeight)
        }
        // Odd sizes are rounded up to even, so a side can end one pixel above its cap. Only the
        // first two entries of the result are set.
        result[0] = if (width % 2 == 1) width + 1 else width
        result[1] = if (height % 2 == 1) height + 1 else height
        return result
    }
}
