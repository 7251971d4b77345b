/*
 * Holds the tracing state for one SVG drawing: the play items, point indices per path in
 * maskAlphas, and progress counters. getPoints and getPlayItem count only type-1 items, in list
 * order. getSelectedPoint and isComplete depend on maskAlphas being assigned first.
 */
package com.ixtafen.zaldelia.dot.art.svg

import android.graphics.BlurMaskFilter
import android.graphics.LinearGradient
import android.graphics.MaskFilter
import android.graphics.Path
import android.graphics.PointF
import com.zaldelia.utils.ScreenUtils

class SvgPathData(
    // svg内容所在的资源名称
    val resPath: String
) {

    /**
     * This is the progress counter, and isComplete reports true once it equals the sum of
     * maskAlphas.
     */
    var selectedIndex = 0

    /**
     * 填充的path index
     */
    var selectedPointIndex = 0

    // 画svg线路的画笔宽度
    var strokeWidth = -1f

    lateinit var boxSize: FloatArray

    lateinit var svgPlayList: List<SvgPlayItem>

    /**
     * This stays null until it is assigned, and isComplete, getMaskAlphaSum and getSelectedPoint
     * read it with !! and throw while it is null.
     */
    var maskAlphas: IntArray? = null

    // 用于内容填充的线
    lateinit var fillingPath: List<Path>

    lateinit var mLinearGradient: LinearGradient

    companion object PathHelper {

        /**
         * Rebuilds dstPath as an open polyline through points 0 to stopIndex - 1. For example,
         * stopIndex 3 gives moveTo p0, then lineTo p1 and p2. The list must not be empty.
         */
        fun buildPath(dstPath: Path, list: MutableList<PointF>, stopIndex: Int) {
            dstPath.reset()
            dstPath.moveTo(list[0].x, list[0].y)
            for (i in 1..<stopIndex) {
                dstPath.lineTo(list[i].x, list[i].y)
            }
        }

        /**
         * The bounds are inclusive, so size 50 falls in the <= 60 band and gets 6f.
         */
        fun getStrokeWidthForSize(size: Int): Float {
            return when {
                size <= 20 -> 4f
                size <= 40 -> 5f
                size <= 60 -> 6f
                size <= 80 -> 7f
                size <= 100 -> 8f
                else -> 9f
            }
        }

        fun getBlurLevelForSize(size: Int): Int {
            return when {
                size <= 20 -> 0
                size <= 40 -> 0
                size <= 60 -> 2
                size <= 80 -> 2
                size <= 100 -> 3
                else -> 3
            }
        }
    }


    val mMaskFilters: ArrayList<MaskFilter> by lazy {
        arrayListOf<MaskFilter>(
            BlurMaskFilter(ScreenUtils.dpToPx(25f), BlurMaskFilter.Blur.NORMAL),
            BlurMaskFilter(ScreenUtils.dpToPx(15f), BlurMaskFilter.Blur.NORMAL),
            BlurMaskFilter(ScreenUtils.dpToPx(3f), BlurMaskFilter.Blur.NORMAL),
        )
    }

    val mMaskFiltersAlpha: IntArray by lazy {
        intArrayOf(100, 130, 255)
    }

    fun isComplete(): Boolean {
        return selectedIndex == maskAlphas!!.sum()
    }

    fun getMaskAlphaSum(): Int {
        return maskAlphas!!.sum()
    }

    // 取第index个type为1的项，找不到时返回新的空项
    fun getPlayItem(index: Int): SvgPlayItem {
        var count = 0
        for (item in svgPlayList) {
            if (item.type == 1) {
                if (index == count) {
                    return item
                }
                count++
            }
        }
        // The fallback item has none of its lateinit fields set, so reading pointFs from it
        // throws.
        return SvgPlayItem(1)
    }

    // 取第index个type为1的项的点，找不到时返回空列表
    fun getPoints(index: Int): List<PointF> {
        var count = 0
        for (item in svgPlayList) {
            if (item.type == 1) {
                if (index == count) {
                    return item.pointFs
                }
                count++
            }
        }
        return ArrayList<PointF>()
    }

    fun getSelectedPoint(): PointF {
        // For example, selectedPointIndex 2 with maskAlphas[2] = 5 yields the sixth point of the
        // third type-1 item.
        return getPointAt(selectedPointIndex, maskAlphas!![selectedPointIndex])
    }

    fun getPointAt(pathIndex: Int, pointIndex: Int): PointF {
        // A missing path yields an empty list, so any pointIndex then throws.
        return getPoints(pathIndex)[pointIndex]
    }
}
