/*
 * Turns a two-finger pinch into an Android Matrix that holds a uniform scale and a translation.
 * beginGesture records the starting finger distance and midpoint. Each updateGesture then works
 * out the scale ratio since the last event and pans by the midpoint's movement, damped once the
 * translation leaves its allowed range. It then applies the clamped scale about the new midpoint
 * and reports scale, translateX and translateY to the listener. beginGesture must run before
 * updateGesture, because lastDistance starts at zero. setScaleTranslate seeds the matrix from an
 * existing state, and setElasticity sets the bounds.
 */
package com.ixtafen.zaldelia.dot.art.touch

import android.graphics.Matrix
import com.zaldelia.utils.GeometryUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.callback.TouchCallbacks
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 手势局部放大缩小，返回具体的scale,translateX,translateY的值
 */
class ZoomMatrixHelper(private val listener: TouchCallbacks.ScaleListener) {
    /**
     * Indices 0, 2 and 5 read below are the Android Matrix positions of X scale, X translation and
     * Y translation.
     */
    private val matrix = Matrix()
    private var centerX = 0f
    private var centerY = 0f
    private var lastDistance = 0.0


    private var maxScale = Float.MAX_VALUE //最大缩放
    private var margin = 1f
    /**
     * With the default MAX_VALUE, 2*|offset|/elastic is near 0, so the falloff is about 1 and
     * panning is almost undamped.
     */
    private var elasticX = Float.MAX_VALUE
    private var elasticY = Float.MAX_VALUE
    fun setScaleTranslate(scale: Float, transX: Float, transY: Float) {
        // setScale replaces the whole matrix, so the translation is applied after the scale.
        matrix.setScale(scale,scale)
        matrix.postTranslate(transX, transY)
    }


    fun setElasticity(
            elasticX: Float, elasticY: Float,
            margin: Float,
            maxScale: Float//最大缩放
    ) {
        this.elasticX = elasticX
        this.elasticY = elasticY
        this.margin = margin
        this.maxScale = maxScale
    }


    fun beginGesture(x1: Float, y1: Float, x2: Float, y2: Float) {
        lastDistance = distance(x1,y1,x2,y2)
        centerX = (x1 + x2) / 2f
        centerY = (y1 + y2) / 2f

     }

    fun updateGesture(x1: Float, y1: Float, x2: Float, y2: Float) {

        //手动放大时的比例
        var scale = (distance(x1,y1,x2,y2) / lastDistance).toFloat()
        lastDistance = distance(x1,y1,x2,y2)

        //之前的中点和新的中点，计算是否边界移动，进而计算边界移动的弹性距离
        val curCenterX = (x1 + x2) / 2f
        val curCenterY = (y1 + y2) / 2f
        val dx = curCenterX - centerX
        val dy = curCenterY - centerY
        // Panning happens before scaling, so the zoom is centred on the new midpoint.
        translateWithBounds(dx, dy)
        centerX = curCenterX
        centerY = curCenterY

        //计算当前总共缩放比例，控制在有效范围，如果超出有效范围，就不在放大
        val curScale = MatrixUtils.getMatrixValue(matrix, 0)
        val minScale = Float.MIN_VALUE
        val s = GeometryUtils.computeScale(curScale, scale * curScale, minScale, maxScale)

        matrix.postScale(s,s, centerX, centerY)

        listener.onScale(MatrixUtils.getMatrixValue(matrix, 0), MatrixUtils.getMatrixValue(matrix, 2), MatrixUtils.getMatrixValue(matrix, 5))
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double = sqrt((x1 - x2).toDouble().pow(2) + (y1 - y2).toDouble().pow(2))

    private fun translateWithBounds(dx: Float, dy: Float) {
        val offsets = computeEdgeOffset()
        var newDx = dx
        var newDy = dy

        //以0位边界，向左右移动器弹性距离，边界位置就为可移动位置，防止画面空白
        if (offsets[0] != 0f) {
            val absX = abs(offsets[0])
            newDx = if (absX > elasticX / 2f) {
                // quadraticFalloff(1) is 0, so once the offset passes half the elastic distance,
                // panning on this axis stops.
                quadraticFalloff(1f) * dx
            } else {
                quadraticFalloff(2f * abs(offsets[0]) / elasticX) * dx
            }
        }
        if (offsets[1] != 0f) {
            val absY = abs(offsets[1])
            newDy = if (absY > elasticY / 2f) {
                quadraticFalloff(1f) * dy
            } else {
                quadraticFalloff(2f * abs(offsets[1]) / elasticY) * dy
            }
        }

        matrix.postTranslate(newDx, newDy)
    }

    private fun computeEdgeOffset(): FloatArray {
        val scale = MatrixUtils.getMatrixValue(matrix, 0)
        val transX = MatrixUtils.getMatrixValue(matrix, 2)
        val transY = MatrixUtils.getMatrixValue(matrix, 5)

        // Allowed travel grows with zoom beyond margin: elasticX 200, margin 1 and scale 1.5 allow
        // transX in [-100, 0].
        val scaledMarginX = elasticX * if (scale < margin) 0f else scale - margin
        val scaledMarginY = elasticY * if (scale < margin) 0f else scale - margin

        val minWidth = -scaledMarginX
        val minHeight = -scaledMarginY

        val offsetX = when {
            // Signed distance back into range: transX 30 gives -30, and transX -130 with minWidth
            // -100 gives 30.
            transX > 0 -> -transX
            transX < minWidth -> minWidth - transX
            else -> 0f
        }

        val offsetY = when {
            transY > 0 -> -transY
            transY < minHeight -> minHeight - transY
            else -> 0f
        }

        return floatArrayOf(offsetX, offsetY)
    }

    /**
     * Returns 1 at x = 0 and 0 at x = 1, falling off quadratically in between.
     */
    private fun quadraticFalloff(x: Float): Float {
        val falloff = 1f - x
        return falloff.pow(2)
    }

}
