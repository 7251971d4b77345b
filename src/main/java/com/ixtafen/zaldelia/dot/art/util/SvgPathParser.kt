/*
 * Builds an SvgPathData from a saved SVG JSON file. Shapes decoded by SvgJsonCodec become
 * SvgPlayItem entries for the play list or plain Paths for filling. These come with a rotated
 * linear gradient, per-shape mask limits and a total segment count. parseTwoPointPath adds a
 * closing segment for some shape tags, and PointMath.toSegments supplies each item's segment
 * array. NextLevelCheck is a separate background task that reports whether SvgInfoDao has a level
 * after the stored current one.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import com.ixtafen.zaldelia.dot.art.svg.SvgPathData
import com.ixtafen.zaldelia.dot.art.svg.SvgPlayItem
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.db.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.config.ResourceConfig
import com.zaldelia.svg.factory.shape.Shape
import com.zaldelia.svg.factory.shape.SvgPath
import com.zaldelia.svg.factory.measure.SvgJsonCodec
import com.zaldelia.utils.rx.BaseRxTask
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Random

/**
 * svg点解析
 * */
object SvgPathParser {
  /**
   * Shapes whose base colour exactly equals one of these two values become type 2, and all others
   * become type 1.
   */
  private val RED_COLOR: Int = Color.parseColor("#E60012")
  private val BLACK_COLOR: Int = Color.parseColor("#000000")

  /**
   * 解析svg文件
   * @param maskAlphas 接收每组点的偏移量
   * */
  @Throws(JSONException::class)
  fun parseSvg(filePath: String, selectedIndex: Int, maskAlphas: IntArray?, strokeWidth: Float): SvgPathData {
    val svgMap = SvgJsonCodec.decodeJson(filePath)
    val obj = JSONObject(com.zaldelia.utils.FileUtils.readFileAsString(filePath))
    // The file is read a second time as raw JSON only to get boxSize, which defaults to 2048 by
    // 2048.
    val boxSize = SvgJsonCodec.parseFloatPair(obj.getString("boxSize"), 2048f, 2048f)

    //创建新的数据集
    val svgPathData = SvgPathData(filePath)
    svgPathData.boxSize = boxSize
    svgPathData.selectedIndex = selectedIndex
    // A value of -1 requests a random value in [0, 1); the value then chooses the gradient colours
    // and its rotation.
    if (strokeWidth == -1f) {
      svgPathData.strokeWidth = Random().nextFloat()
    } else {
      svgPathData.strokeWidth = strokeWidth
    }
    val colors = ResourceConfig.getColorsForProgress(svgPathData.strokeWidth)
    var MaskAlphaSize = 0
    var lineCount = 0
    val playList: MutableList<SvgPlayItem> = ArrayList()
    val renderList: MutableList<Path> = ArrayList()

    val matrix = Matrix()
    // The value is a share of a full turn: 0.25 rotates the top-to-bottom centre line by -90
    // degrees about the box centre, so the gradient runs horizontally across the box.
    matrix.postRotate(-svgPathData.strokeWidth * 360, boxSize[0] / 2, boxSize[1] / 2)
    val values = floatArrayOf(boxSize[0] / 2, 0f, boxSize[0] / 2, boxSize[1])
    matrix.mapPoints(values)
    svgPathData.linearGradient = LinearGradient(values[0], values[1], values[2], values[3], colors, null, Shader.TileMode.CLAMP)

    for (path in svgMap.values) {
      // Fewer than three floats means at most one point, which cannot form a segment.
      if (path.svgParserPoints!!.size < 3) continue
      var type = 1
      if (path.baseGradient!!.color == RED_COLOR) {
        type = 2
      }
      if (path.baseGradient!!.color == BLACK_COLOR) {
        type = 2
      }
      val item = SvgPlayItem(type)

      item.pointArr= path.svgParserPoints!!
      item.bounds = PointMath.toSegments(item.pointArr)
      item.pointFs = ArrayList()
      var i = 0
      val dataArr = item.pointArr
      while (i < dataArr.size) {
        item.pointFs.add(PointF(dataArr[i], dataArr[i + 1]))
        i += 2
      }

      if (type == 1) {
        // maskAlphas is indexed by the order of type-1 shapes, and each stored value is capped at
        // that shape's segment count. Five points give a cap of 4, so a saved 7 becomes 4. The
        // array is updated in place and needs an entry for every type-1 shape.
        if (maskAlphas != null && maskAlphas[MaskAlphaSize] > item.pointFs.size - 1) {
          maskAlphas[MaskAlphaSize] = item.pointFs.size - 1
        }
        MaskAlphaSize++
        lineCount += item.pointFs.size - 1
      }

      if (type == 2) {
        // Type-2 shapes with these tags are only filled and not played; other type-2 shapes are
        // played.
        if (path.tag != "xc" && path.tag != "xp" && path.tag != "xe" && path.tag != "xr" && path.tag != "xpg") {
          playList.add(item)
        } else {
          val newPath = path.path
          renderList.add(newPath)
        }
      } else {
        playList.add(item)

        // xpg and xr shapes get an extra straight segment from their first point to their last; xp
        // shapes get one only when the last command matches Z ignoring case.
        when(path.tag){
          "xpg", "xr" -> playList.add(parseTwoPointPath(path))
          "xp" -> {
            val svgPath = path as SvgPath
            val pathList = svgPath.pathList
            if (pathList.isNotEmpty() && "Z".endsWith(pathList[pathList.size - 1].command, true)) {
              playList.add(parseTwoPointPath(path))
            }
          }
        }
      }
    }
    // Without a caller array, a zeroed one sized to the number of type-1 shapes is created.
    if (maskAlphas == null) {
      svgPathData.maskAlphas = IntArray(MaskAlphaSize)
    } else {
      svgPathData.maskAlphas = maskAlphas
    }
    svgPathData.lineCount = lineCount
    svgPathData.svgPlayList = playList
    svgPathData.fillingPath = renderList

    return svgPathData
  }

  private fun parseTwoPointPath(path: Shape): SvgPlayItem {
    //创建首尾坐标
    val item = SvgPlayItem(2)
    // One segment runs from the shape's first point to its last, so bounds ends up equal to
    // pointArr.
    val pointF = floatArrayOf(path.svgParserPoints!![0], path.svgParserPoints!![1], path.svgParserPoints!![path.svgParserPoints!!.size - 2], path.svgParserPoints!![path.svgParserPoints!!.size - 1])
    item.pointArr= pointF
    item.bounds = PointMath.toSegments(item.pointArr)

    item.pointFs = ArrayList()
    var i = 0
    while (i < item.pointArr.size) {
      item.pointFs.add(PointF(item.pointArr[i], item.pointArr[i + 1]))
      i += 2
    }
    return item
  }

  /**
   * emit looks up the level after GET_DOT_CURRENT_LEVEL in SvgInfoDao, emits whether it exists and
   * then completes; onNext2 forwards that Boolean to the callback.
   */
  class NextLevelCheck(private val callback: ((Boolean) -> Unit)): BaseRxTask<Boolean>() {
    override fun onNext2(aBoolean: Boolean) {
      super.onNext2(aBoolean)
      callback.invoke(aBoolean)
    }

    @Throws(IOException::class, JSONException::class)
    override fun emit(emitter: io.reactivex.h<Boolean>) {
      super.emit(emitter)
      val levelIndex = SPConfig.GET_DOT_CURRENT_LEVEL.getValue() as Int
      val info = SvgInfoDao.getInstance().getSvgInfoByGameLevel(levelIndex + 1)
      emitter.onNext(info != null)
      emitter.onComplete()
    }
  }

  /**
   * Only constructs the task with the callback; the lookup and delivery are handled by
   * NextLevelCheck's emit and onNext2.
   */
  fun checkNextLevel(callback: ((Boolean) -> Unit)) {
    //判断是否有下一个关卡
    NextLevelCheck(callback)
  }
}
