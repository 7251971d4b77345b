/*
 * Builds an ArtPage from an SVG JSON file. It parses the shapes, reads boxSize, picks a progress
 * value that drives the gradient colors and angle, and sorts each shape into either a list of
 * animated play items or a list of closed fill Paths. Colored shapes also feed per-shape point
 * counts and a total segment count stored on the page. checkLevelAvailable separately runs a
 * database lookup for the next level on an AsyncExportTask and reports the result through a
 * callback.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.canvas.SvgPlayItem
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.resource.ArtResourceProvider
import com.zaldelia.svg.factory.convert.SvgConverter
import com.zaldelia.svg.factory.shape.PathSegment
import com.zaldelia.svg.factory.shape.Shape
import com.zaldelia.svg.factory.shape.SvgPath
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.AsyncExportTask
import io.reactivex.ObservableEmitter
import org.json.JSONObject
import java.util.Random

object SvgPathLoader  {
    private val COLOR_RED = Color.parseColor("#E60012")
    private val COLOR_BLACK = Color.parseColor("#000000")

    /**
     * Builds a type-2 item from only the first and last points of a shape, so it draws the single
     * segment that closes the outline. toBezierPoints on these four floats yields one four-float
     * segment, since 4*2-4=4.
     */
    private fun createPlayItem(shape: Shape): SvgPlayItem {
        val playItem = SvgPlayItem(2)
        playItem.pointArr = floatArrayOf(
            shape.points[0],
            shape.points[1],
            shape.points[shape.points.size - 2],
            shape.points[shape.points.size - 1]
        )
        playItem.secondaryPoints = CurveUtils.toBezierPoints(playItem.pointArr)
        playItem.pointFs = ArrayList()
        var i = 0
        while (i < playItem.pointArr.size) {
            playItem.pointFs.add(PointF(playItem.pointArr[i], playItem.pointArr[i + 1]))
            i += 2
        }
        return playItem
    }

    fun checkLevelAvailable(result: (Boolean) -> Unit) {
        object : AsyncExportTask<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // The lookup targets the level after the stored one: current level 5 queries level
                // 6 and emits true only when a record exists.
                emitter.onNext(SvgInfoDao.getInstance().findByGameLevel(SPConfig.GET_DOT_CURRENT_LEVEL.getValue<Int>() + 1) != null)
                emitter.onComplete()
            }

            override fun onNext(t: Boolean) {
                super.onNext(t)
                result(t)
            }
        }
    }


    fun loadSvgPath(
        svgPath: String,
        currentPage: Int,
        counts: IntArray?,
        progress: Float
    ): ArtPage {
        // 解析 svg
        val shapes = SvgConverter.parseSvgJson(svgPath)

        val jsonString = FileUtils.readFileAsString(svgPath)
        // The file is read a second time just for boxSize. JSONObject.getString throws when the
        // key is absent, and 2048 by 2048 is handed to the parser as its default.
        val boxSize = SvgConverter.parsePointOrDefault(JSONObject(jsonString).getString("boxSize"), 2048f, 2048f)

        // 尺寸、页码和进度
        val page = ArtPage(svgPath).apply {
            this.boxSize = boxSize
            this.currentPage = currentPage
            // A progress of -1 means none is given, so a random value in [0,1) is used. That value
            // picks the gradient colors and the rotation below.
            if (progress != -1f) {
                this.progress = progress
            } else {
                this.progress = Random().nextFloat()
            }
        }
        val colorArr = ArtResourceProvider.getGradientColors(page.progress)


        // 解析路径
        val svgPlayList = ArrayList<SvgPlayItem>()
        val fillingPaths = ArrayList<Path>()

        val matrix = Matrix()
        // Rotates by -360*progress degrees about the box center. For example, progress 0.25 turns
        // the vertical center line by -90 degrees into a horizontal line, so the gradient axis
        // turns with progress.
        matrix.postRotate(360 * -page.progress, boxSize[0] / 2f, boxSize[1] / 2f)

        val arr = floatArrayOf(boxSize[0]/2f, 0f, boxSize[0]/2f, boxSize[1])
        matrix.mapPoints(arr)

        page.mLinearGradient = LinearGradient(
            arr[0], arr[1], arr[2], arr[3], colorArr, null, Shader.TileMode.CLAMP
        )

        var pointsTotalCount = 0
        var fillingCount = 0
        for (shape in shapes.values) {
            // Shapes with fewer than 3 floats hold at most one point. Skipping them keeps
            // toBezierPoints from allocating a negative size of 2n-4 for a single float.
            if (shape.points.size < 3) {
                continue
            }

            // A red or black fill, or the xc, xe or xr tag, makes a type-2 item. Every other shape
            // is colored type 1.
            val type = if (shape.fill.color == COLOR_RED || shape.fill.color == COLOR_BLACK || shape.tag == "xc" || shape.tag == "xe" || shape.tag == "xr") {
                2   // 红、黑
            } else {
                1   // 彩色
            }

            val playItem = SvgPlayItem(type)
            playItem.pointArr = shape.points
            playItem.secondaryPoints = CurveUtils.toBezierPoints(playItem.pointArr)
            playItem.pointFs = ArrayList()

            var i = 0
            // The i+1 bound drops a trailing odd float, so pointFs holds size/2 points.
            while (i + 1 < playItem.pointArr.size) {
                playItem.pointFs.add(PointF(playItem.pointArr[i], playItem.pointArr[i + 1]))
                i += 2
            }

            // counts is indexed in colored-shape order, so it needs one slot per type-1 shape. A
            // stored value above the shape's segment count is clamped: 5 stored for a 3-point
            // shape becomes 2. Each colored shape then adds points minus one to the total.
            if (type == 1) {
                // 统计彩色
                if (counts != null && counts[fillingCount] > playItem.pointFs.size - 1) {
                    // 该条路径的s退化成一个点的情况
                    counts[fillingCount] = playItem.pointFs.size - 1
                }
                fillingCount++
                pointsTotalCount += playItem.pointFs.size - 1
            }

            // Type-2 shapes tagged xc, xp, xe, xr or xpg contribute only their Path to
            // fillingPaths and get no play item. Other type-2 shapes animate like colored ones.
            if (type == 2) {
                // 红 黑
                if (shape.tag == ("xc") || shape.tag == ("xp") || shape.tag == "xe" || shape.tag == "xr" || shape.tag == "xpg") {
                    // 封闭类型单独保存 Path
                    val path = shape.path
                    fillingPaths.add(path)
                } else {
                    svgPlayList.add(playItem)
                }
            } else {
                svgPlayList.add(playItem)

                // xpg、xr 以及最后一段命令为 Z 的 xp，额外添加首尾两点的连线
                if (shape.tag == "xpg" || shape.tag == "xr") {
                    svgPlayList.add(createPlayItem(shape))

                } else if (shape.tag == "xp") {
                    val path = shape as SvgPath
                    // The check accepts a last command of Z or z, ignoring case, and an empty
                    // command string also matches. The cast assumes every xp shape is an SvgPath.
                    if (path.segments.isNotEmpty() && "Z".endsWith((path.segments[path.segments.size - 1] as PathSegment).command, true)) {
                        svgPlayList.add(createPlayItem(shape))
                    }
                }
            }
        }
        // Without stored counts, a zero-filled array with one slot per colored shape is used, in
        // parse order.
        page.pointCounts = counts ?: IntArray(fillingCount)
        page.totalCount = pointsTotalCount
        page.svgPlayList = svgPlayList
        page.fillingPath = fillingPaths
        return page
    }
}
