/*
 * Holds the drawing state of one dot picture: svg segments, points done per selectable segment,
 * current page and progress. Lookups count only items of type 1, so a page number means the n-th
 * type-1 item. svgPlayList and pointCounts must be set before any lookup or completion check. The
 * companion draws polylines and maps opacity to blur and stroke bands.
 */
package com.ixtafen.zaldelia.dot.art.canvas

import android.graphics.BlurMaskFilter
import android.graphics.LinearGradient
import android.graphics.MaskFilter
import android.graphics.Path
import android.graphics.PointF
import com.zaldelia.utils.ScreenUtils

class ArtPage(
    val resPath: String
){
    /** 总数 */
    var totalCount: Int = 0
    /** 当前 page */
    var currentPage: Int = 0
    val alphaLevels: IntArray by lazy {
        intArrayOf(100, 130,255)
    }
    /** 画笔模糊度 */
    val blurFilters: ArrayList<MaskFilter> by lazy {
        arrayListOf<MaskFilter>(
            BlurMaskFilter(ScreenUtils.dpToPx(25F), BlurMaskFilter.Blur.NORMAL),
            BlurMaskFilter(ScreenUtils.dpToPx(15F), BlurMaskFilter.Blur.NORMAL),
            BlurMaskFilter(ScreenUtils.dpToPx(3F), BlurMaskFilter.Blur.NORMAL),
        )
    }
    /** 进度百分比 */
    var progress = -1f
    /** 连成线的部分 */
    lateinit var fillingPath: List<Path>
    /** svg 播放内容, 每段曲线由 [SvgPlayItem] 表示 */
    lateinit var svgPlayList: List<SvgPlayItem>
    /**
     * Points done per type-1 segment, indexed like the positions in findPointList.
     */
    var pointCounts: IntArray? = null
    /** 线性渐变区域 */
    lateinit var boxSize: FloatArray
    /** 点击填充时颜色区域 */
    lateinit var mLinearGradient: LinearGradient
    fun isComplete(): Boolean {
        return totalCount == pointCounts!!.sum()
    }

    /**
     * With types [0, 1, 0, 1], position 1 returns the fourth item; if nothing matches, it returns
     * a new SvgPlayItem(1) with no point data.
     */
    fun findSelectableItem(position: Int): SvgPlayItem {
        var index = 0
        svgPlayList.forEach { svg ->
            if (svg.type == 1) {
                if (position == index) {
                    return svg
                }
                index++
            }
        }
        return SvgPlayItem(1)
    }

    fun findPointList(position: Int): List<PointF> {
        var index = 0
        svgPlayList.forEach { svg ->
            if (svg.type == 1) {
                if (position == index) {
                    return svg.pointFs
                }
                index++
            }
        }
        return arrayListOf()
    }

    fun getPoint(page: Int, position: Int) = findPointList(page)[position]

    /**
     * Uses the done count as the index: with 3 points done it returns the page's fourth point.
     */
    fun getCurrentPoint() = getPoint(currentPage, pointCounts!![currentPage])

    fun sumPointCounts() = pointCounts!!.sum()

    companion object ArtPageHelper {
        /**
         * 绘制 Path
         *
         */
        fun drawPolyline(dstPath: Path, list: List<PointF>, index:Int) {
            dstPath.reset()
            dstPath.moveTo(list[0].x, list[0].y)
            // Joins points 0 to index-1, so index is the number of points drawn; 1 or less leaves
            // only the moveTo, and the list must not be empty.
            for (i in 1 until index) {
                dstPath.lineTo(list[i].x, list[i].y)
            }
        }

        fun getBlurIndex(sampledOpacity: Int): Int {
            // Two bands share each result: up to 40 gives 0, 41 to 80 gives 2, and above 80 gives
            // 3.
            return if (sampledOpacity <= 20){
                0
            }else if (sampledOpacity <= 40){
                0
            }else if (sampledOpacity <= 60){
                2
            }else if (sampledOpacity <= 80){
                2
            }else if (sampledOpacity <= 100){
                3
            }else{
                3
            }
        }
        fun getStrokeWidth(sampledOpacity: Int): Float {
            // Steps up 1F per band of 20; an opacity of 55 falls in the 41 to 60 band and gets 6F.
            return if (sampledOpacity <= 20){
                4F
            }else if (sampledOpacity <= 40){
                5F
            }else if (sampledOpacity <= 60){
                6F
            }else if (sampledOpacity <= 80){
                7F
            }else if (sampledOpacity <= 100){
                8F
            }else{
                9F
            }
        }
    }
}
