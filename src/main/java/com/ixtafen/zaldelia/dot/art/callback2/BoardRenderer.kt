/*
 * Draws the frames of a connect-the-dots video export by overriding VideoExporter's hooks for
 * frame size, frame counts and drawing. Each frame stacks a gradient background, particle dots, a
 * background image and a title, then the art's strokes drawn up to the current point through
 * transformMatrix. setGameData and setTitle must run before onStart, which builds the particles,
 * the art-to-frame matrix and an offscreen bitmap that the draw hooks reuse. Blurred glow strokes
 * are drawn to that offscreen canvas, which is cleared and redrawn each frame before it is copied
 * onto the frame. Progress, completion and errors go to the ExportCallback, and the codec probe
 * result sits in companion state shared by all instances.
 */
package com.ixtafen.zaldelia.dot.art.callback2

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
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.play.Particle
import com.ixtafen.zaldelia.dot.art.play.ParticleGenerator
import com.zaldelia.svg.factory.convert.ColorUtils
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.DebugLog
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.image.BitmapLoader
import com.zaldelia.utils.AsyncExportTask
import io.reactivex.ObservableEmitter
import kotlin.math.min
import kotlin.math.pow

/**
 * The codec probe runs in init, so listener.setLoading can fire from the constructor, before
 * setGameData has been called.
 */
class BoardRenderer(context: Context, private val listener: ExportCallback) : VideoExporter() {
    /**
     * Set to true in onStart and back to false when encoding finishes or fails.
     */
    private var rendering = false

    /**
     * Output frame size in pixels as {width, height}, both even; set by setGameData and read by
     * onStart and every draw hook.
     */
    private lateinit var boxSize: IntArray
    private lateinit var cacheCanvas: Canvas
    /**
     * Full-frame ARGB_8888 offscreen bitmap that holds only the blurred glow; created in onStart
     * and recycled on finish or error.
     */
    private var cacheBitmap: Bitmap? = null
    /**
     * Particle dots made once per export in onStart, so every frame shows them in the same places.
     */
    private lateinit var randomPoints: List<Particle>

    private lateinit var title: String

    private lateinit var gameData: ArtPage

    private var linearGradient: LinearGradient? = null

    private val backgroundPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val linePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val dotPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val pathPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val titlePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Made by copying pathPaint when first accessed; initPaints touches it only after pathPaint is
     * set up, so it copies those settings and then takes its own 32 px width.
     */
    private val strokePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(pathPaint)
    }

    /**
     * Maps art coordinates into the centred square built in onStart; shared by the background, the
     * glow layer and the stroke drawing.
     */
    private val transformMatrix: Matrix = Matrix()

    init {
        // Must run before initPaints only because it does not touch the paints; the order of these
        // two calls has no other effect.
        checkHardwareSupport()
        initPaints()
    }

    private fun initPaints() {
        linePaint.apply {
            setStyle(Paint.Style.FILL)
            setColor(Color.WHITE)
            setStrokeCap(Paint.Cap.ROUND)
        }
        dotPaint.apply {
            setStyle(Paint.Style.FILL)
            setColor(Color.WHITE)
            setStrokeCap(Paint.Cap.ROUND)
        }

        pathPaint.apply {
            setStyle(Paint.Style.FILL)
            setStrokeCap(Paint.Cap.ROUND)
            setColor(Color.WHITE)
            setStrokeJoin(Paint.Join.ROUND)
        }
        titlePaint.apply {
            setStyle(Paint.Style.FILL)
            setTextAlign(Paint.Align.CENTER)
            setColor(Color.WHITE)
            setStyle(Paint.Style.FILL)
            val pixelMax = ScreenUtils.dpToPx(16f)
            // Caps the title at 48.5 px: 16 dp is 48 px at density 3 and is kept, but 56 px at
            // density 3.5 and is cut to 48.5.
            textSize = if (pixelMax > 48.5f) 48.5f else pixelMax
        }
        strokePaint.apply {
            setStyle(Paint.Style.FILL)
            setStrokeCap(Paint.Cap.ROUND)
            setColor(Color.WHITE)
            setStrokeJoin(Paint.Join.ROUND)
            strokeWidth = 32f
        }
    }

    /**
     * Must be called before onStart, since onStart reads boxSize and gameData. The gradient runs
     * top to bottom down the frame's centre line.
     */
    fun setGameData(gameData: ArtPage) {
        this.gameData = gameData
        val blurIndex = ArtPage.getBlurIndex(gameData.totalCount)
        updateStrokeWidths(blurIndex)
        boxSize = computeCanvasSize(gameData.boxSize)
        linearGradient = LinearGradient(
            (boxSize[0] / 2).toFloat(), 0f,
            (boxSize[0] / 2).toFloat(), boxSize[1].toFloat(),
            intArrayOf(gradientStartColor, gradientEndColor),
            null, Shader.TileMode.CLAMP
        )
        // drawBackground paints this shader under transformMatrix, so the gradient's frame-pixel
        // end points are mapped by that matrix too.
        backgroundPaint.shader = linearGradient
    }

    fun setTitle(title: String) {
        this.title = title
    }

    // Probes the media codecs at most once an hour and reports the result to the listener
    private fun checkHardwareSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            codecSupported = false
            listener.setLoading(false)
            return
        }
        // Within an hour of the last probe, the cached companion value is reported instead; it
        // stays false until some probe's onNext has run.
        if (System.currentTimeMillis() - lastCheckTime < 3600000L) {
            listener.setLoading(codecSupported)
            return
        }
        // The timestamp is updated before the async probe finishes, so another instance created in
        // the meantime skips probing.
        lastCheckTime = System.currentTimeMillis()
        object : AsyncExportTask<Boolean>() {
            override fun onNext(success: Boolean) {
                super.onNext(success)
                codecSupported = success
                listener.setLoading(success)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                MediaCodecList.getCodecCount()
                // Reaching this line after getCodecCount returns emits true, which onNext stores
                // in the shared codecSupported.
                emitter.onNext(true)
            }
        }
    }

    private fun updateStrokeWidths(blurIndex: Int) {
        // Line width shrinks by a quarter per blur step, for example blurIndex 2 gives 24 × 0.5625
        // = 13.5 px; pathPaint's formula gives 16 px for any blurIndex.
        linePaint.strokeWidth = (24.0 * 0.75.pow(blurIndex.toDouble())).toFloat()
        pathPaint.strokeWidth = (16.0 * 1.0.pow(blurIndex.toDouble())).toFloat()
    }

    override fun getTotalFrames(): Int = gameData.totalCount

    override fun getPageCount(): Int = 1

    /**
     * Walks the type-1 groups and counts each one as size − 1 points. With group sizes 5 and 4,
     * index 6 fails the first group (5 > 6 is false), drops to 6 − 4 = 2, and returns 2 inside the
     * second group.
     */
    private fun toGroupOffset(pointIndex: Int): Int {
        var index = pointIndex
        for (waypoint in gameData.svgPlayList) {
            if (waypoint.type != 1) continue
            val pointFs = waypoint.pointFs
            if (pointFs.size > index) return index
            index -= pointFs.size - 1
        }
        return index
    }

    /**
     * Uses the same walk as toGroupOffset but returns how many groups were passed; for sizes 5 and
     * 4 and index 6 it returns 1. An index past every group returns the count of all type-1
     * groups.
     */
    private fun countCompletedGroups(pointIndex: Int): Int {
        var index = pointIndex
        var count = 0
        for (waypoint in gameData.svgPlayList) {
            if (waypoint.type != 1) continue
            val pointFs = waypoint.pointFs
            if (pointFs.size > index) return count
            index -= pointFs.size - 1
            count++
        }
        return count
    }

    /**
     * Draws the points not yet reached: the current group from its offset onward, and every later
     * group from its start.
     */
    private fun drawLineSegments(canvas: Canvas, pointIndex: Int, paint: Paint) {
        val completedGroups = countCompletedGroups(pointIndex)
        val groups = gameData.pointCounts!!
        if (completedGroups < groups.size) {
            for (step in completedGroups until groups.size) {
                val group = gameData.findSelectableItem(step)
                val startIndex = if (step == completedGroups) toGroupOffset(pointIndex) else 0
                // drawPoints counts floats, so point indices are doubled. A group is drawn only
                // when pointArr holds at least one x,y pair after the pair at startIndex.
                if (group.pointArr.size - 2 > startIndex * 2) {
                    canvas.drawPoints(group.pointArr, startIndex * 2, (group.pointFs.size - startIndex) * 2, paint)
                }
            }
        }
    }

    /**
     * Strokes every finished group in full (size points) and the current group up to and including
     * its offset point. This leaves pathPaint in STROKE style.
     */
    private fun drawPathSegments(canvas: Canvas, paint: Paint, pointIndex: Int) {
        paint.style = Paint.Style.STROKE
        val completedGroups = countCompletedGroups(pointIndex)
        val path = Path()
        if (completedGroups + 1 > 0) {
            for (step in 0..completedGroups) {
                val group = gameData.findSelectableItem(step)
                val startIndex = if (step == completedGroups) toGroupOffset(pointIndex) else group.pointFs.size - 1
                ArtPage.drawPolyline(path, group.pointFs, startIndex + 1)
                canvas.drawPath(path, paint)
            }
        }
        paint.alpha = 255
    }

    /**
     * Redraws the whole glow layer from scratch each call. Every path is stroked once per blur
     * filter with the matching alpha, so alphaLevels needs at least as many entries as
     * blurFilters.
     */
    private fun drawShadedPath(canvas: Canvas, paint: Paint, pointIndex: Int) {
        paint.style = Paint.Style.STROKE
        paint.shader = gameData.mLinearGradient
        // Clears the reused cache bitmap so the glow from earlier frames does not build up.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val completedGroups = countCompletedGroups(pointIndex)
        val path = Path()
        if (completedGroups + 1 > 0) {
            for (step in 0..completedGroups) {
                val group = gameData.findSelectableItem(step)
                val startIndex = if (step == completedGroups) toGroupOffset(pointIndex) else group.pointFs.size - 1
                ArtPage.drawPolyline(path, group.pointFs, startIndex + 1)
                var filterIndex = 0
                for (filter in gameData.blurFilters) {
                    paint.alpha = gameData.alphaLevels[filterIndex++]
                    paint.setMaskFilter(filter)
                    canvas.drawPath(path, paint)
                }
            }
        }
        // The fills and type-2 outlines glow only on the final picture. drawBackground passes
        // pointIndex + 1, so this matches its last frame, totalCount − 1.
        if (pointIndex == gameData.totalCount) {
            for (filledPath in gameData.fillingPath) {
                var filterIndex = 0
                for (filter in gameData.blurFilters) {
                    paint.alpha = gameData.alphaLevels[filterIndex++]
                    paint.setMaskFilter(filter)
                    canvas.drawPath(filledPath, paint)
                }
            }
            for (group in gameData.svgPlayList) {
                if (group.type == 2) {
                    ArtPage.drawPolyline(path, group.pointFs, group.pointFs.size)
                    var filterIndex = 0
                    for (filter in gameData.blurFilters) {
                        paint.alpha = gameData.alphaLevels[filterIndex++]
                        paint.setMaskFilter(filter)
                        canvas.drawPath(path, paint)
                    }
                }
            }
        }
        // strokePaint is shared by every frame, so alpha and shader are reset here; the caller
        // leaves the last mask filter in place.
        paint.alpha = 255
        paint.shader = null
    }

    /**
     * Strokes every type-2 group and every filling path without blur, on top of the glow.
     */
    private fun drawBorderPaths(canvas: Canvas, paint: Paint) {
        paint.style = Paint.Style.STROKE
        val path = Path()
        for (group in gameData.svgPlayList) {
            if (group.type == 2) {
                ArtPage.drawPolyline(path, group.pointFs, group.pointFs.size)
                canvas.drawPath(path, paint)
            }
        }
        paint.alpha = 255
        for (filledPath in gameData.fillingPath) {
            canvas.drawPath(filledPath, paint)
        }
    }

    /**
     * Adds one frame of interval for each whole 200 points and is never below 1. For example, 150
     * points gives 1 and 450 gives 3.
     */
    override fun getFrameInterval(): Int = gameData.totalCount / 200 + 1

    override fun onProgress(progress: Float) {
        super.onProgress(progress)
        listener.onProgress(progress)
    }

    override fun onFinished(outPath: String) {
        super.onFinished(outPath)
        // The offscreen bitmap is freed before the listener is told, both on success and in
        // onError.
        recycleBitmap()
        rendering = false
        listener.onSaved(outPath)
    }

    override fun getOutputPath(): String = listener.path

    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        DebugLog.log("onEncodeError", throwable.message)
        recycleBitmap()
        rendering = false
        listener.onError(throwable)
    }

    override fun getFrameSize(): IntArray = boxSize

    private fun recycleBitmap() {
        BitmapUtils.recycleBitmaps(cacheBitmap)
    }

    override fun onStart() {
        super.onStart()
        rendering = true
        val generator = ParticleGenerator()
        // Stores the particles for drawRandomDots, sized to the full frame.
        randomPoints = generator.generate(30, boxSize[0], boxSize[1], 4f, 6f, 20, 50)
        // The art is fitted into a square this fraction of the frame width. At 1080 px that is
        // about 566.8 px, offset by about 256.6 px on both axes, because the vertical offset also
        // uses the width.
        val canvasSize: Float = boxSize[0] * 0.5248092f
        MatrixUtils.fitMatrixToView(transformMatrix, gameData.boxSize, canvasSize, canvasSize)
        transformMatrix.postTranslate((boxSize[0] - canvasSize) / 2.0f, (boxSize[0] - canvasSize) / 2.0f)
        // A new offscreen bitmap is made for every export, to match the current boxSize.
        cacheBitmap = Bitmap.createBitmap(boxSize[0], boxSize[1], Bitmap.Config.ARGB_8888)
        cacheCanvas = Canvas(cacheBitmap!!)
        listener.onStart()
    }

    // Fits the art's aspect ratio into the maximum export size, rounding both sides up to even numbers
    private fun computeCanvasSize(fs: FloatArray): IntArray {
        val canvasSize = IntArray(fs.size)
        var w: Int
        var h: Int
        val width = fs[0]
        val height = fs[1]
        if (width > height) {
            w = maxWidth
            // Landscape art fills the width first, then fits the height if needed. With both
            // limits at 1080, 800×600 art gives 1080×810.
            h = (w * height / width).toInt()
            if (h > maxHeight) {
                w = (maxHeight * width / height).toInt()
                h = maxHeight
            }
        } else if (width < height) {
            h = maxHeight
            w = (h * width / height).toInt()
            if (w > maxWidth) {
                w = maxWidth
                h = (w * height / width).toInt()
            }
        } else {
            w = min(maxWidth, maxHeight)
            h = w
        }
        canvasSize[0] = if (w % 2 == 1) w + 1 else w
        canvasSize[1] = if (h % 2 == 1) h + 1 else h
        return canvasSize
    }

    override fun isOverlayPending(): Boolean = true

    override fun hasPendingLayer(): Boolean = true

    override fun needsExtraPhase(): Boolean = true

    /**
     * Draws frame pointIndex with pointIndex + 1 points joined. The layer order matters: the
     * background and title first, then the glow bitmap, then the unjoined points and the sharp
     * strokes on top.
     */
    override fun drawBackground(canvas: Canvas, pointIndex: Int) {
        super.drawBackground(canvas, pointIndex)
        drawBackground(canvas)
        drawRandomDots(canvas, dotPaint)
        drawBackgroundImage(canvas, boxSize[0])
        drawTitleWithIcons(canvas, boxSize[0], title, titlePaint)
        cacheCanvas.save()
        cacheCanvas.concat(transformMatrix)
        drawShadedPath(cacheCanvas, strokePaint, pointIndex + 1)
        cacheCanvas.restore()
        if (BitmapUtils.checkBitmap(cacheBitmap)) {
            canvas.drawBitmap(cacheBitmap!!, 0f, 0f, null)
        }
        canvas.save()
        canvas.concat(transformMatrix)
        drawLineSegments(canvas, pointIndex + 1, linePaint)
        drawPathSegments(canvas, pathPaint, pointIndex + 1)
        // On the last frame, the borders and fills are added so the art looks finished.
        if (pointIndex == gameData.totalCount - 1) {
            drawBorderPaths(canvas, pathPaint)
        }
        canvas.restore()
    }

    /**
     * Draws the finished picture with every point joined. drawLineSegments is left out because no
     * points remain unjoined.
     */
    override fun drawOverlay(canvas: Canvas, pointIndex: Int) {
        super.drawOverlay(canvas, pointIndex)
        drawBackground(canvas)
        drawRandomDots(canvas, dotPaint)
        drawBackgroundImage(canvas, boxSize[0])
        drawTitleWithIcons(canvas, boxSize[0], title, titlePaint)
        cacheCanvas.save()
        cacheCanvas.concat(transformMatrix)
        drawShadedPath(cacheCanvas, strokePaint, gameData.totalCount)
        cacheCanvas.restore()
        if (BitmapUtils.checkBitmap(cacheBitmap)) {
            canvas.drawBitmap(cacheBitmap!!, 0f, 0f, null)
        }
        canvas.save()
        canvas.concat(transformMatrix)
        drawPathSegments(canvas, pathPaint, gameData.totalCount)
        drawBorderPaths(canvas, pathPaint)
        canvas.restore()
    }

    /**
     * Draws the same finished picture as drawOverlay.
     */
    override fun drawForeground(canvas: Canvas) {
        super.drawForeground(canvas)
        drawBackground(canvas)
        drawRandomDots(canvas, dotPaint)
        drawBackgroundImage(canvas, boxSize[0])
        drawTitleWithIcons(canvas, boxSize[0], title, titlePaint)
        cacheCanvas.save()
        cacheCanvas.concat(transformMatrix)
        drawShadedPath(cacheCanvas, strokePaint, gameData.totalCount)
        cacheCanvas.restore()
        if (BitmapUtils.checkBitmap(cacheBitmap)) {
            canvas.drawBitmap(cacheBitmap!!, 0f, 0f, null)
        }
        canvas.save()
        canvas.concat(transformMatrix)
        drawPathSegments(canvas, pathPaint, gameData.totalCount)
        drawBorderPaths(canvas, pathPaint)
        canvas.restore()
    }

    private fun drawRandomDots(canvas: Canvas, paint: Paint) {
        for (particle in randomPoints) {
            // Particle alpha is scaled from a 0–1 fraction to 0–255. dotPaint's round cap turns
            // each drawPoint into a round dot whose diameter is the particle size.
            paint.alpha = (particle.alpha * 255).toInt()
            paint.strokeWidth = particle.size
            canvas.drawPoint(particle.x, particle.y, paint)
        }
    }

    private fun drawBackgroundImage(canvas: Canvas, targetWidth: Int) {
        // Loads the image again on every frame. The !! throws if the loader returns null.
        val bitmap = BitmapLoader.create(MainApplication.getAppContext()).withPath(R.drawable.bg_daoc).load()!!
        val matrix = Matrix()
        // Fits the image into a box as wide as the frame and 30 px shorter, then shifts it down by
        // 15 px.
        MatrixUtils.fitMatrixToView(matrix, floatArrayOf(bitmap.width.toFloat(), bitmap.height.toFloat()), (targetWidth).toFloat(), targetWidth - 30f)
        matrix.postTranslate(0f, 30f / 2)
        canvas.drawBitmap(bitmap, matrix, null)
    }

    private fun drawTitleWithIcons(canvas: Canvas, canvasWidth: Int, text: String, paint: Paint) {
        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)
        // The title sits at width × 72 / 524 plus half the text height; for example, about 148.4
        // px plus that half at a width of 1080.
        val centerY: Float = ColorUtils.getTextCenterY(paint, (canvasWidth * 72 / 524.0f + textBounds.height() / 2))
        val centerX: Float = canvasWidth / 2.0f
        canvas.drawText(text, centerX, centerY, paint)
        val icon = BitmapLoader.create(MainApplication.getAppContext()).withPath(R.drawable.ic_text).load()!!
        val iconHalfHeight = icon.height / 2
        val iconHalfWidth = icon.width / 2
        // An icon is centred 30 px beyond each side of the text, level with the title's vertical
        // centre.
        canvas.drawBitmap(icon, centerX - textBounds.width() / 2 - 30f - iconHalfWidth, textBounds.height() / 2 + canvasWidth * 72 / 524.0f - iconHalfHeight, null)
        canvas.drawBitmap(icon, centerX + textBounds.width() / 2 + 30f - iconHalfWidth, canvasWidth * 72 / 524.0f + textBounds.height() / 2 - iconHalfHeight, null)
    }

    /**
     * Overloads the drawBackground hook; it only fills the canvas with the gradient paint under
     * transformMatrix.
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.save()
        canvas.concat(transformMatrix)
        canvas.drawPaint(backgroundPaint)
        canvas.restore()
    }

    companion object {
        /**
         * The colours are read once from the application context when the class loads, and all
         * instances share them.
         */
        private val gradientStartColor = ContextCompat.getColor(MainApplication.getAppContext(), R.color.color_0f082b)
        private val gradientEndColor = ContextCompat.getColor(MainApplication.getAppContext(), R.color.color_1f1549)
        /**
         * Export limits are the screen size, capped at 1080 in each dimension and read once at
         * class load.
         */
        private val maxWidth = if (ScreenUtils.getScreenWidth() > 1080) 1080 else ScreenUtils.getScreenWidth()
        private val maxHeight = if (ScreenUtils.getScreenHeight() > 1080) 1080 else ScreenUtils.getScreenHeight()
        private var lastCheckTime: Long = 0L
        private var codecSupported = false
    }
}
