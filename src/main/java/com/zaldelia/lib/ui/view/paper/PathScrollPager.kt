/*
 * Fills a rounded bar that slides under a TabLayout's tabs as a ViewPager scrolls.
 * setupWithViewPager registers a nested page-change listener that works out the bar's left x from
 * the window positions of the current and next tab custom views, rebuilds the path and posts an
 * invalidate; onDraw just fills that path. Width and padding are plain fields read each time the
 * path is built, so setters take effect on the next scroll.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.zaldelia.lib.ui.util.DisplayUtils
import com.google.android.material.tabs.TabLayout

class PathScrollPager: View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var indicatorX = 0f
    /**
     * Inset above and below the bar, larger on large screens; the bar's thickness is the view
     * height minus twice this.
     */
    private var verticalPadding = DisplayUtils.dp2px(context, if (DisplayUtils.isLargeScreen(context)) 8f else 5f)
    /**
     * Stays 0 until setPathWidth is called.
     */
    private var pathWidth = 0f
    private var pathColor = Color.RED
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    constructor(context: Context,attrs: AttributeSet):
            super(context,attrs)

    init {
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = pathColor
        paint.style = Paint.Style.FILL
    }

    private fun invalidateView() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    // Rounded bar: two end circles joined by a rectangle.
    private fun buildPath(x:Float) {
        path.reset()
        // Height 30 with padding 5 gives radius 10, so the bar spans y 5 to 25 with end circles
        // centred at x + 10 and x + pathWidth - 10.
        val radius = (height - verticalPadding * 2f) / 2f
        path.addCircle(x + radius, verticalPadding + radius, radius, Path.Direction.CW)
        path.addCircle(x + pathWidth - radius, verticalPadding + radius, radius, Path.Direction.CW)
        // The rectangle joins the two circle centres, and the union of the three shapes forms the
        // pill.
        path.addRect(x + radius, verticalPadding, x + pathWidth - radius, height - verticalPadding,
            Path.Direction.CW)
    }

    /**
     * Nested so it can reach the pager's private fields and methods.
     */
    private class PageListener(
        private val tabLayout: TabLayout,
        private val pager: PathScrollPager
    ) :ViewPager.OnPageChangeListener {
        /**
         * Scroll state and selection are not used; only offsets move the bar.
         */
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            val from = tabLayout.getTabAt(position)?.customView
            val to = tabLayout.getTabAt(position + 1)?.customView
            if (from != null) {
                val location = intArrayOf(0, 0)
                from.getLocationInWindow(location)
                if (positionOffset == 0f) {
                    // This centres the bar under the tab in window coordinates.
                    pager.indicatorX =  location[0] + (from.width - pager.pathWidth) / 2f
                } else {
                    val location2 = intArrayOf(0, 0)
                    to?.getLocationInWindow(location2)
                    val startX = location[0] + (from.width - pager.pathWidth) / 2f
                    val endX = location2[0] + (to!!.width - pager.pathWidth) / 2f
                    // Linear blend between the two tab centres by the scroll fraction.
                    pager.indicatorX = startX * (1 - positionOffset) + endX * positionOffset
                }
                // The view height is read here, so the bar follows the current layout size.
                pager.buildPath(pager.indicatorX)
                pager.invalidateView()
            }
        }

        override fun onPageSelected(position: Int) {

        }
    }

    private fun attachPageListener(
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        viewPager.addOnPageChangeListener(PageListener(tabLayout, this))
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!path.isEmpty) {
            canvas?.drawPath(path, paint)
        }
    }

    fun setPathColor(pathColor: Int) {
        this.pathColor = pathColor
        paint.color = pathColor
    }

    fun setPathTopAndBottomPadding(value: Float) {
        // The path is not rebuilt, so the change appears on the next scroll.
        verticalPadding = value
    }

    fun setPathWidth(width: Float) {
        pathWidth = width
    }

    /**
     * Set width and padding before paging starts, since the listener reads them on every scroll.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        attachPageListener(tabLayout, viewPager)
    }
}
