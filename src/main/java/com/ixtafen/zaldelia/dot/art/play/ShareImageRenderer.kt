/*
 * Renders an ArtPage's strokes into PNG images and drives its video export. exportImage draws only
 * the strokes on a square bitmap. renderAsync first clears the share image folder, then builds a
 * share card with a gradient, random particles, a background picture, the title and the art.
 * exportAsync clears the share video folder and then asks a BoardRenderer to export. This renderer
 * is BoardRenderer's ExportCallback and relays progress, loading, saved and error reports to the
 * listener given to exportAsync or setListener; setTitle must run first.
 */
package com.ixtafen.zaldelia.dot.art.play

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

import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.callback2.BoardRenderer
import com.ixtafen.zaldelia.dot.art.callback2.ExportCallback
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.util.FilePaths
import com.zaldelia.svg.factory.convert.ColorUtils
import com.zaldelia.utils.FileUtils2
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.image.BitmapLoader
import com.zaldelia.utils.AsyncExportTask

import io.reactivex.ObservableEmitter

import kotlin.math.min
import kotlin.math.pow

class ShareImageRenderer(private val mContext: Context) : ExportCallback {
    /**
     * Target of every relayed callback; it must be set before any report arrives, or the lateinit
     * access throws.
     */
    private lateinit var mOnCreateVideoListener: ExportCallback
    /**
     * Created once, on first need, and reused for later exports.
     */
    private var drawer: BoardRenderer? = null
    private lateinit var mOutPath: String
    private lateinit var mTitle: String

    companion object

    /**
     * Draws in two passes, with the matrix applied between save and restore so the caller's canvas
     * is left as it was. First a glow pass strokes every polyline and filling path once per blur
     * filter using the page's gradient. Then plain white strokes are drawn on top.
     */
    private fun drawStrokes(gameData: ArtPage, canvas: Canvas, matrix: Matrix) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
        }

        // 计算笔触大小
        val strokeLevel = ArtPage.getBlurIndex(gameData.totalCount)
        // 1.0 raised to any power is 1, so the width always comes out as 16.
        val strokeW = 16f * 1 * 1.0.pow(strokeLevel.toDouble())
        paint.strokeWidth = strokeW.toFloat()

        // 创建“磨砂”构造的画笔
        val paintBlur = Paint(paint).apply {
            strokeWidth = 32f
            strokeJoin = Paint.Join.ROUND
        }

        canvas.save()
        canvas.concat(matrix)

        paintBlur.style = Paint.Style.STROKE
        paintBlur.shader = gameData.mLinearGradient
        val path = Path()
        // 绘制“磨砂”
        gameData.svgPlayList.forEach {
            ArtPage.drawPolyline(path, it.pointFs, it.pointFs.size)
            // alphaLevels is read at the same index as blurFilters, so it needs at least as many
            // entries.
            gameData.blurFilters.forEachIndexed { index, blurMaskFilter ->
                paintBlur.alpha = gameData.alphaLevels[index]
                paintBlur.maskFilter = blurMaskFilter
                canvas.drawPath(path, paintBlur)
            }
        }
        // 绘制“磨砂”
        gameData.fillingPath.forEach {
            gameData.blurFilters.forEachIndexed { index, blurMaskFilter ->
                paintBlur.alpha = gameData.alphaLevels[index]
                paintBlur.maskFilter = blurMaskFilter
                canvas.drawPath(it, paintBlur)
            }
        }

        // 绘制线条
        paintBlur.shader = null
        paint.setColor(Color.WHITE)
        // Switches from fill to stroke, so the white pass outlines paths at width 16 in page
        // units, scaled by the concatenated matrix.
        paint.style = Paint.Style.STROKE
        gameData.svgPlayList.forEach {
            ArtPage.drawPolyline(path, it.pointFs, it.pointFs.size)
            canvas.drawPath(path, paint)
        }
        gameData.fillingPath.forEach {
            canvas.drawPath(it, paint)
        }

        canvas.restore()
    }

    /**
     * Builds the card back to front so each layer covers the one before: gradient, particles,
     * background picture, title, then the art. The bitmap is saved as a PNG and recycled.
     */
    private fun renderTitledBitmap(gameData: ArtPage, size: Int, path: String) {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val topColor = ContextCompat.getColor(mContext, R.color.color_0f082b)
        val bottomColor = ContextCompat.getColor(mContext, R.color.color_1f1549)
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                bitmap.width / 2f,
                0f,
                bitmap.width / 2f,
                bitmap.height.toFloat(),
                intArrayOf(topColor, bottomColor),
                null,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawPaint(backgroundPaint)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        // Draws 30 dots with stroke widths of 4 to 6 px and alpha of 20 to 50 out of 255, spread
        // over the whole card.
        ParticleGenerator().generate(30, size, size, 4f, 6f, 20, 50)
            .forEach {
                // Converts the 0–1 fraction back to 0–255; 0.1 gives 25.
                paint.alpha = (it.alpha * 255).toInt()
                paint.strokeWidth = it.size
                canvas.drawPoint(it.x, it.y, paint)
            }

        drawBackground(canvas, size)

        drawTitle(canvas, size, mTitle)

        // The art takes 275/524 of the card's side and is centred on both axes; for size 1080 it
        // is about 566.8 px wide and shifted by about 256.6 px.
        val artSize = 275f / 524f * size
        val matrix = Matrix()
        MatrixUtils.fitMatrixToView(matrix, gameData.boxSize, artSize, artSize)
        val tx = (size - artSize) / 2f
        matrix.postTranslate(tx, tx)
        drawStrokes(gameData, canvas, matrix)

        // 保存 Bitmap
        FileUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, path)
        BitmapUtils.recycleBitmaps(bitmap)
    }

    /**
     * Centres the title horizontally at 72/524 of the side (about 148.4 px at 1080). It then draws
     * the ic_text picture on each side, with its centre 30 px beyond the text bounds.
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
        val offsetY = size * 72 / 524f
        // getTextBounds measured the title at this paint's size, so centerY lies half the text
        // height below offsetY.
        val centerY = offsetY + rect.height() / 2
        val y = ColorUtils.getTextCenterY(textPaint, centerY)
        canvas.drawText(title, size / 2f, y, textPaint)

        val bitmap = BitmapLoader.create(mContext).withPath(R.drawable.ic_text).load()!!
        canvas.drawBitmap(
            bitmap,
            size / 2f - rect.width() / 2 - 30 - bitmap.width / 2,
            offsetY + rect.height() / 2 - bitmap.height / 2,
            null
        )

        canvas.drawBitmap(
            bitmap,
            size / 2f + rect.width() / 2 + 30 - bitmap.width / 2,
            offsetY + rect.height() / 2 - bitmap.height / 2,
            null
        )
    }

    /**
     * Fits the background picture into a box as wide as the card and 30 px shorter, then moves it
     * down 15 px, half of that gap.
     */
    private fun drawBackground(canvas: Canvas, size: Int) {
        val bgBitmap = BitmapLoader.create(mContext).withPath(R.drawable.bg_daoc).load()
        val bgMatrix = Matrix()
        MatrixUtils.fitMatrixToView(
            bgMatrix,
            floatArrayOf(bgBitmap!!.width.toFloat(), bgBitmap.height.toFloat()),
            size.toFloat(),
            size - 30f
        )
        bgMatrix.postTranslate(0f, 30f / 2f)
        canvas.drawBitmap(bgBitmap, bgMatrix, null)
    }

    /**
     * Set by exportAsync; reading it before that throws.
     */
    override val path: String
        get() = mOutPath

    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        mOnCreateVideoListener.onError(throwable)
    }

    fun setTitle(title: String) {
        this.mTitle = title
    }

    /**
     * Runs on the caller's thread. It writes a PNG of only the strokes on a transparent square,
     * with the page's box fitted to size by size.
     */
    fun exportImage(gameData: ArtPage, size: Int, outPath: String) {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 计算坐标矩阵
        val matrix = Matrix()
        MatrixUtils.fitMatrixToView(matrix, gameData.boxSize, size.toFloat(), size.toFloat())
        drawStrokes(gameData, canvas, matrix)

        // 保存 Bitmap
        FileUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, outPath)
        BitmapUtils.recycleBitmaps(bitmap)
    }

    /**
     * Hands the listener, title and page to the shared BoardRenderer, then runs a task that
     * deletes every file in the share video folder. The export starts whether that task completes
     * or fails, but not when NetworkUtils.isContextInvalid reports the context.
     */
    fun exportAsync(gameData: ArtPage, outPath: String, listener: ExportCallback) {
        mOnCreateVideoListener = listener
        if (drawer == null) {
            drawer = BoardRenderer(mContext, this)
        }
        drawer!!.setTitle(mTitle)

        drawer!!.setGameData(gameData)
        mOutPath = outPath
        object : AsyncExportTask<Boolean>() {

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                FileUtils.forEachFile(
                    FilePaths.getShareVideoPath()
                ) { file -> file.delete() }
                emitter!!.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                if (NetworkUtils.isContextInvalid(mContext)) {
                    return
                }
                drawer!!.export()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (NetworkUtils.isContextInvalid(mContext)) {
                    return
                }
                drawer!!.export()
            }

        }
    }

    override fun onSaved(outPath: String) {
        super.onSaved(outPath)
        mOnCreateVideoListener.onSaved(outPath)
    }

    /**
     * Attaches a listener and creates the BoardRenderer without starting an export.
     */
    fun setListener(listener: ExportCallback) {
        this.mOnCreateVideoListener = listener
        if (drawer == null) {
            drawer = BoardRenderer(mContext, this)
        }
    }

    override fun setLoading(loading: Boolean) {
        super.setLoading(loading)
        mOnCreateVideoListener.setLoading(loading)
    }

    fun renderAsync(gameData: ArtPage, outPath: String, onCreateEnd: () -> Unit) {
        object : AsyncExportTask<String>() {

            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                FileUtils.forEachFile(
                    FilePaths.getShareImagePath()
                ) { file ->
                    file.delete()
                }
                // The square's side is the smaller screen dimension; on a 1080 by 2340 screen it
                // is 1080.
                val size = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                renderTitledBitmap(gameData, size, outPath)
                emitter.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                // Only onComplete calls onCreateEnd; this task overrides no error handler.
                onCreateEnd.invoke()
            }

        }


    }

    override fun onProgress(progress: Float) {
        super.onProgress(progress)
        mOnCreateVideoListener.onProgress(progress)
    }

}
