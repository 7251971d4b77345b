/*
 * Renders a stroke artwork described by SvgPathData into PNG files, and starts a video export
 * through ImageRenderer while relaying that renderer's callbacks to a caller-supplied
 * ExportListener. setListener creates the renderer with this exporter as its listener, and
 * setTitle stores the text that both exports use, so both must run before exportVideo or
 * exportImageAsync. drawStrokes is the shared drawing core. saveImage uses it alone on a
 * transparent square, while drawArtwork first paints a gradient, particles, a background image and
 * the title. Both export paths empty their output directory inside a BaseRxTask before rendering
 * or exporting.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import androidx.core.content.ContextCompat
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.svg.SvgPathData
import com.ixtafen.zaldelia.dot.art.callback.ExportListener
import com.ixtafen.zaldelia.dot.art.callback.ImageRenderer
import com.ixtafen.zaldelia.dot.art.util.ArtStorage
import com.zaldelia.svg.factory.measure.PaintMeasure
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.FileUtils2
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.bitmap.BitmapLoader
import com.zaldelia.utils.rx.BaseRxTask
import io.reactivex.h
import kotlin.math.min
import kotlin.math.pow

class ArtExporter(private val mContext: Context) : ExportListener {

    /**
     * Set by exportVideo and returned by getOutputPath; because it is lateinit, reading it before
     * exportVideo throws.
     */
    private lateinit var mOutPath: String
    /**
     * Created once by setListener with this exporter as its listener; exportVideo dereferences it
     * with !!, so setListener must be called first.
     */
    private var videoEncoder: ImageRenderer? = null
    /**
     * Receives the forwarded callbacks; exportVideo replaces whatever setListener stored here.
     */
    private lateinit var mOnCreateVideoListener: ExportListener
    private lateinit var mTitle: String

    override fun onStart2() {
        super.onStart2()
    }

    override fun getOutputPath(): String {
        return mOutPath
    }

    /**
     * This callback and the ones below each run the interface default first, then forward to
     * mOnCreateVideoListener.
     */
    override fun onProgress(progress: Float) {
        super.onProgress(progress)
        mOnCreateVideoListener.onProgress(progress)
    }

    override fun onSuccess(outPath: String) {
        super.onSuccess(outPath)
        mOnCreateVideoListener.onSuccess(outPath)
    }

    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        mOnCreateVideoListener.onError(throwable)
    }

    override fun onFinish(isFinished: Boolean) {
        super.onFinish(isFinished)
        mOnCreateVideoListener.onFinish(isFinished)
    }

    fun setListener(listener: ExportListener) {
        this.mOnCreateVideoListener = listener
        if (videoEncoder == null) {
            videoEncoder = ImageRenderer(mContext, this)
        }
    }

    fun setTitle(title: String) {
        this.mTitle = title
    }

    /**
     * The title is read through the lateinit mTitle, so setTitle must already have been called.
     */
    fun exportVideo(gameData: SvgPathData, outPath: String, listener: ExportListener) {
        videoEncoder!!.setTitle(mTitle)
        this.mOnCreateVideoListener = listener
        this.videoEncoder!!.setGameData(gameData)
        this.mOutPath = outPath
        if (videoEncoder == null) {
            videoEncoder = ImageRenderer(mContext, this)
        }

        // The task empties ArtStorage.videoDir, then calls export on both completion and error, so
        // a failed cleanup still exports; export is skipped once ActivityUtils reports the context
        // destroyed.
        object : BaseRxTask<Boolean>() {

            override fun emit(emitter: h<Boolean>?) {
                super.emit(emitter)
                FileUtils.deleteFiles(ArtStorage.videoDir, VideoFileCleaner)
                emitter!!.onComplete()
            }

            override fun onError2(e: Throwable?) {
                super.onError2(e)
                if (!ActivityUtils.isDestroyed(mContext)) {
                    videoEncoder!!.export()
                }
            }

            override fun onComplete2() {
                super.onComplete2()
                if (!ActivityUtils.isDestroyed(mContext)) {
                    videoEncoder!!.export()
                }
            }
        }
    }

    /**
     * Renders only the strokes onto a transparent size×size bitmap, using a matrix built by
     * MatrixUtils.centerFit from gameData.boxSize and the bitmap size.
     */
    fun saveImage(gameData: SvgPathData, size: Int, outPath: String) {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val matrix = Matrix()
        MatrixUtils.centerFit(matrix, gameData.boxSize, size.toFloat(), size.toFloat())
        drawStrokes(gameData, canvas, matrix)
        // PNG is lossless, so the quality value 100 has no effect on the output.
        FileUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, outPath)
        // The bitmap is recycled once saved, so nothing may use it after this call.
        BitmapUtils.recycleAll(bitmap)
    }

    /**
     * Draws every play-list path and filling path in two passes: a wide gradient glow first, then
     * a white core on top, since later draws cover earlier ones.
     */
    private fun drawStrokes(gameData: SvgPathData, canvas: Canvas, matrix: Matrix) {
        val paintStroke1 = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            // 1.0 raised to any power is 1, so this width is always 16 whatever scaleFor returns.
            strokeWidth = (16f * 1.0.pow(SvgPathData.scaleFor(gameData.selectedIndex))).toFloat()
        }

        // The glow paint copies the core paint but is twice as wide (32 against 16), so the glow
        // shows on both sides of the core.
        Paint(paintStroke1).apply {
            strokeWidth = 32f
            strokeJoin = Paint.Join.ROUND
        }.let {
            // The matrix applies only between save and the restore at the end, which leaves the
            // canvas untransformed for any later drawing.
            canvas.save()
            canvas.concat(matrix)

            it.style = Paint.Style.STROKE
            it.setShader(gameData.linearGradient)
            val path = Path()

            // The shared Path is rebuilt from each entry's points, then drawn once per mask
            // filter. With three filters, each path is drawn three times, each time with its own
            // alpha.
            gameData.svgPlayList.forEach { fuck ->
                SvgPathData.buildPath(path, fuck.pointFs, fuck.pointFs.size)
                // alphaArray must have an entry for every maskFilters index.
                gameData.maskFilters.forEachIndexed { index, maskFilter ->
                    it.alpha = gameData.alphaArray[index]
                    it.maskFilter = maskFilter
                    canvas.drawPath(path, it)
                }
            }

            gameData.fillingPath.forEach { filling ->
                gameData.maskFilters.forEachIndexed { index, maskFilter ->
                    it.alpha = gameData.alphaArray[index]
                    it.maskFilter = maskFilter
                    canvas.drawPath(filling, it)
                }
            }

            // The shader is cleared once the glow pass is done.
            it.setShader(null)

            // Second pass: plain white at width 16, no mask filter, drawn over the glow.
            paintStroke1.color = Color.WHITE
            paintStroke1.style = Paint.Style.STROKE
            gameData.svgPlayList.forEach { fuck ->
                SvgPathData.buildPath(path, fuck.pointFs, fuck.pointFs.size)
                canvas.drawPath(path, paintStroke1)
            }

            gameData.fillingPath.forEach { filling ->
                canvas.drawPath(filling, paintStroke1)
            }

            canvas.restore()
        }
    }

    /**
     * Layers, bottom to top: a vertical gradient, 30 particles, the background image, the title,
     * and the strokes. Because the particles are drawn before the background image, any opaque
     * part of that image covers them.
     */
    private fun drawArtwork(gameData: SvgPathData, size: Int, filePath: String) {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val startColor = ContextCompat.getColor(mContext, R.color.color_0f082b)
        val endColor = ContextCompat.getColor(mContext, R.color.color_1f1549)

        val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient runs straight down the centre column, from the first color at the top
            // to the second at the bottom; CLAMP keeps the end colors beyond the ends.
            shader = LinearGradient(
                    bitmap.width / 2f, 0f,
                    bitmap.width / 2f, bitmap.height.toFloat(),
                    intArrayOf(startColor, endColor),
                    null,
                    Shader.TileMode.CLAMP
            )
        }
        canvas.drawPaint(gradientPaint)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        val particleGenerator = ParticleGenerator()
        // The alpha fraction comes from the range 20 to 50 out of 255, so the paint alpha after
        // truncation falls between 20 and 49.
        val particles = particleGenerator.generateParticles(30, size, size, 4f, 6f, 20, 50)
        for (p in particles) {
            paint.alpha = (p.alpha * 255).toInt()
            paint.strokeWidth = p.size
            canvas.drawPoint(p.x, p.y, paint)
        }

        drawBackground(canvas, size)

        drawTitle(canvas, size, mTitle)

        // 计算缩放比例
        val dawSize = 275 / 524f * size

        // For size 1048, the strokes fit into 550×550, and shifting by px = (1048 − 550) / 2 = 249
        // centres that box on the canvas.
        val matrix = Matrix()
        MatrixUtils.centerFit(matrix, gameData.boxSize, dawSize, dawSize)
        val px = (size - dawSize) / 2
        matrix.postTranslate(px, px)
        drawStrokes(gameData, canvas, matrix)
        FileUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, filePath)
        BitmapUtils.recycleAll(bitmap)
    }

    /**
     * Draws the title centred horizontally, with the ic_text image on each side 30px beyond the
     * text bounds, both vertically centred on the same y.
     */
    private fun drawTitle(canvas: Canvas, size: Int, title: String) {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = ScreenUtils.dpToPx(18f)
        }
        val rect = Rect()
        textPaint.getTextBounds(title, 0, title.length, rect)
        // The vertical offset scales with size, so for size 1048 it is 144. rect.height() / 2 is
        // integer division.
        val v = (size * 72) / 524f
        val baseline = PaintMeasure.getCenteredBaseline(textPaint, rect.height() / 2 + v)
        canvas.drawText(title, size / 2f, baseline, textPaint)

        // The !! throws if the loader returns null; the same bitmap is drawn on both sides.
        val bitLeft = BitmapLoader.with(mContext).setSource(R.drawable.ic_text).load()!!
        canvas.drawBitmap(bitLeft, size / 2f - rect.width() / 2 - 30f - bitLeft.width / 2, rect.height() / 2 + v - bitLeft.height / 2, null)
        canvas.drawBitmap(bitLeft, size / 2f + rect.width() / 2 + 30f - bitLeft.width / 2, v + rect.height() / 2 - bitLeft.height / 2, null)
    }

    private fun drawBackground(canvas: Canvas, size: Int) {
        val bgBitmap = BitmapLoader.with(mContext).setSource(R.drawable.bg_daoc).load()!!
        val bgMatrix = Matrix()
        val dy = 30f
        // The image is fitted into a box 30px shorter than the canvas, then moved down by 15px.
        MatrixUtils.centerFit(bgMatrix, floatArrayOf(bgBitmap.width.toFloat(), bgBitmap.height.toFloat()), size.toFloat(), size - dy)
        bgMatrix.postTranslate(0f, dy / 2)

        canvas.drawBitmap(bgBitmap, bgMatrix, null)
    }

    /**
     * Clears ArtStorage.imageDir, then renders the framed artwork to outPath on a square whose
     * side is the smaller screen dimension.
     */
    fun exportImageAsync(gameData: SvgPathData, outPath: String, onCreateEnd: () -> Unit) {
        object : BaseRxTask<String>() {
            override fun emit(emitter: h<String>) {
                super.emit(emitter)

                FileUtils.deleteFiles(ArtStorage.imageDir, ImageFileCleaner)

                // For example, a 1080×2340 screen gives a 1080×1080 image.
                val minSize = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                drawArtwork(gameData, minSize, outPath)

                emitter.onComplete()
            }

            override fun onComplete2() {
                super.onComplete2()
                // onCreateEnd is called only from completion; this task does not override
                // onError2.
                onCreateEnd()
            }
        }
    }

    companion object
}
