/*
 * Turns two-finger touch positions into pan and zoom on one Android Matrix. setBounds limits
 * panning, and resetMatrix sets the starting transform. setPinchAnchor must run at the start of
 * each pinch so that onScaleGesture has a previous span and centroid to compare against. Each
 * onScaleGesture call first pans by the centroid's movement, slowed when out of bounds, then
 * scales about the new centroid. It then reports the resulting scale and translation to the
 * listener.
 */
package com.ixtafen.zaldelia.dot.art.gesture

import android.graphics.Matrix
import com.zaldelia.utils.GeometryUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.callback.TouchCallbacks.ScaleListener as MatrixListener
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class MatrixGestureHandler(private val mListener: MatrixListener) {

    /**
     * Centroid and finger span of the previous event, replaced on every onScaleGesture call.
     */
    private var centerX = 0f
    private var centerY = 0f
    private var lastDistance = 0.0
    private var scaleSlack = 1f
    /**
     * Until setBounds runs, bounds and scale limit are effectively unlimited.
     */
    private var boundWidth = Float.MAX_VALUE
    private var boundHeight = Float.MAX_VALUE
    private var scaleMax = Float.MAX_VALUE
    private val matrix = Matrix()

    // Offset that would bring the current translation back inside the bounds.
    private fun calcTranslate(): FloatArray {
        val scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X)
        var transX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X)
        var transY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y)
        // Allowed pan range is bound times the scale above scaleSlack, or zero below it. Example:
        // boundWidth 1000, scale 1.5 and slack 1 give scaleX 500, so transX may lie in [-500, 0].
        val scaleX = boundWidth * if (scale < scaleSlack) {
            0f
        } else {
            scale - scaleSlack
        }
        val scaleY = boundHeight * if (scale < scaleSlack) {
            0f
        } else {
            scale - scaleSlack
        }
        val minTransX = -scaleX
        val minTransY = -scaleY
        // Returns the correction, not the position. transX 40 gives -40. transX -600 with minimum
        // -500 gives 100. Inside the range it gives 0.
        transX = when {
            transX > 0 -> -transX
            transX < minTransX -> minTransX - transX
            else -> 0f
        }
        transY = when {
            transY > 0 -> -transY
            transY < minTransY -> minTransY - transY
            else -> 0f
        }
        return floatArrayOf(transX, transY)
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float) = sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0))

    private fun updateMatrix(transX: Float, transY: Float) {
        val translate = calcTranslate()
        val tx = translate[0]
        val ty = translate[1]
        var dx = transX
        var dy = transY
        // Out of bounds, the pan is scaled by (1-k)². Here k = 2|tx|/boundWidth, capped at 1.
        // Example: boundWidth 1000 and tx 100 give k 0.2, factor 0.64. Past 500 the factor is 0
        // and panning stops, in either direction.
        if (tx != 0f) {
            val k = if (abs(tx) > boundWidth / 2) {
                1f
            } else {
                2f * abs(tx) / boundWidth
            }
            dx *= quadratic(k)
        }
        if (ty != 0f) {
            val k = if (abs(ty) > boundHeight / 2) {
                1f
            } else {
                2f * abs(ty) / boundHeight
            }
            dy *= quadratic(k)
        }
        matrix.postTranslate(dx, dy)
    }

    private fun quadratic(k: Float) = (1f - k).pow(2)

    fun setBounds(width: Float, height: Float, scaleSlack: Float, scaleMax: Float) {
        boundWidth = width
        boundHeight = height
        this.scaleSlack = scaleSlack
        this.scaleMax = scaleMax
    }

    fun setPinchAnchor(x1: Float, y1: Float, x2: Float, y2: Float) {
        lastDistance = distance(x1, y1, x2, y2)
        centerX = (x1 + x2) / 2
        centerY = (y1 + y2) / 2
    }

    /**
     * Replaces any earlier transform. The translation is applied after scaling, so it is not
     * scaled.
     */
    fun resetMatrix(scale: Float, x: Float, y: Float) {
        matrix.setScale(scale, scale)
        matrix.postTranslate(x, y)
    }

    fun onScaleGesture(x1: Float, y1: Float, x2: Float, y2: Float) {
        // The ratio to the previous span drives the zoom. lastDistance comes from setPinchAnchor
        // or the previous call.
        val scaleRate = (distance(x1, y1, x2, y2) / lastDistance).toFloat()
        lastDistance = distance(x1, y1, x2, y2)
        val x = (x1 + x2) / 2
        val y = (y1 + y2) / 2
        updateMatrix(x - centerX, y - centerY)
        centerX = x
        centerY = y
        val scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X)
        // The target scale (scaleRate × current scale) and the range Float.MIN_VALUE..scaleMax go
        // to getFitScale. Its result is applied as a postScale factor about the new centroid.
        val dstScale = GeometryUtils.getFitScale(scale, scaleRate * scale, Float.MIN_VALUE, scaleMax)
        matrix.postScale(dstScale, dstScale, centerX, centerY)
        // The listener receives absolute values after both the pan and the scale step.
        mListener.onScale(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X),
            MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X),
            MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y))
    }

}
