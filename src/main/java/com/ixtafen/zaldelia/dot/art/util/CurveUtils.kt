package com.ixtafen.zaldelia.dot.art.util

object CurveUtils {

    /**
     * 将点序列 (x,y,x,y...) 转换为相邻两点组成的线段数组
     */
    fun toBezierPoints(svgPoints: FloatArray): FloatArray {
        // 四项表示（x1,y1,x2,y2）
        val bezierPoints = FloatArray(svgPoints.size * 2 - 4)
        var bi = 0
        var i = 0
        // The loop stops when no whole point follows, since the last point has no successor.
        while (i + 3 < svgPoints.size) {
            bezierPoints[4 * bi] = svgPoints[i]
            bezierPoints[4 * bi + 1] = svgPoints[i + 1]
            bezierPoints[4 * bi + 2] = svgPoints[i + 2]
            bezierPoints[4 * bi + 3] = svgPoints[i + 3]
            bi++
            i += 2
        }
        return bezierPoints
    }

    fun lerp(start: Float ,  stop: Float ,  amount: Float): Float {
        return start + amount * (stop - start)
    }

    /**
     * 计算缩放值：返回 sourceWidth/targetWidth 与 sourceHeight/targetHeight 中较小的一个
     * 参数依次为 sourceWidth,sourceHeight 被适配的图片大小
     * targetWidth,targetHeight 要适配进去的区域大小
     */
    fun computeFitScale(sourceWidth: Int, sourceHeight: Int, targetWidth: Int, targetHeight: Int): Float {
        val sourceWidthF = sourceWidth.toFloat()
        val sourceHeightF = sourceHeight.toFloat()

        val targetWidthF = targetWidth.toFloat()
        val targetHeightF = targetHeight.toFloat()

        // Returns the smaller of the two source/target ratios. For example, 100x200 into 50x50
        // gives 0.5 <= 1, so the result is 100/50 = 2.
        return if (sourceWidthF / sourceHeightF <= targetWidthF / targetHeightF) {
            sourceWidthF / targetWidthF
        } else {
             sourceHeightF / targetHeightF
        }
    }
}
