/*
 * Small stateless geometry helpers: one expands a flat point list into line segments, one does
 * linear interpolation, and one fits a shape into a view.
 */
package com.ixtafen.zaldelia.dot.art.util

/**
 * 坐标与图形计算的辅助工具,例如将坐标点转为四点(起点和终点)坐标,或者将坐标(如100)线性插值到另个坐标(如200),和计算缩放比例.
 */
object PointMath {
  /**
   * 将每两点坐标,偏移到另个下一对坐标(实现每四个坐标为单位,定义两个坐标起点和终点),结果参数为最终生成的坐标数组:
   * svgPoints坐标数据= floatArrayOf(100,5,20,150,...)
   * 将每两值之间的索引坐标一对一对偏移,并形成新的一串坐标(起点+终点的形式)
   * ~~~
   * return = floatArrayOf(100,5,20,150,20,150,....)
   * ~~~
   */
  fun toSegments(svgPoints: FloatArray): FloatArray {
    // k points (2k floats) form k-1 segments of four floats each, hence 4k-4 = 2*size-4 entries;
    // [x0,y0,x1,y1,x2,y2] becomes [x0,y0,x1,y1,x1,y1,x2,y2].
    val boundsPoints = FloatArray((svgPoints.size shl 1) - 4)
    var i = 0
    var j = 0
    while (j < svgPoints.size) {
      // Stops at the last pair, which has no following point to join.
      if (j == svgPoints.size - 2) break
      boundsPoints[i * 4] = svgPoints[j]
      boundsPoints[i * 4 + 1] = svgPoints[j + 1]
      boundsPoints[i * 4 + 2] = svgPoints[j + 2]
      boundsPoints[i * 4 + 3] = svgPoints[j + 2 + 1]
      i++
      j += 2
    }
    return boundsPoints
  }


  /**
   * 在a与b之间按比例t线性插值
   * */
  fun lerp(a: Float, b: Float, t: Float): Float {
    // A t of 0 gives a and a t of 1 gives b; values outside 0..1 extrapolate.
    return a + t * (b - a)
  }

  /**
   * 计算 [viewW]x[viewH] 的 View 适配 [targetW]x[targetH] 图形宽高的缩放比例，取能完整容纳图形的比例。
   */
  fun computeFitScale(viewW: Int, viewH: Int, targetW: Int, targetH: Int): Float {
    val viewRatio = viewW.toFloat() / viewH
    val viewSize = targetW.toFloat() / targetH
    // The side that is tighter relative to the target's aspect wins. A 1000x2000 view and a
    // 2048x2048 target compare 0.5 to 1.0, so width decides and the scale is 1000/2048, about
    // 0.49.
    return if (viewRatio <= viewSize) {
      viewW.toFloat() / targetW
    } else {
      viewH.toFloat() / targetH
    }
  }
}
