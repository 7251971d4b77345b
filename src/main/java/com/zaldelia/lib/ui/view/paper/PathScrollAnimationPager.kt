/*
 * Draws a stroked quadratic curve that follows the selected tab of a TabLayout while a ViewPager
 * pages, bending it flat during scrolls and restoring its full depth afterwards.
 * setupWithViewPager wires three listeners that share indicatorX, curveHeight, scrollState and
 * tabOffscreen. Page callbacks move indicatorX between tab centres and start the height
 * animations. A scroll-changed observer on the tab layout re-centres the curve only while paging
 * is idle or the selected tab was offscreen, and a touch listener restores the height after a
 * finger lift. Listeners rebuild the shared path and post an invalidate; onDraw only strokes it.
 */
package com.zaldelia.lib.ui.view.paper

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.zaldelia.lib.ui.util.DisplayUtils
import com.google.android.material.tabs.TabLayout

class PathScrollAnimationPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * Y of both curve end points, recomputed in onLayout so the curve sits vertically centred.
     */
    private var baseY = 0f
    private var strokeWidth = DisplayUtils.dp2px(context, 3f)
    private var indicatorWidth = DisplayUtils.dp2px(context, 25f)
    private var indicatorHeight = DisplayUtils.dp2px(context, 6f)
    /**
     * Depth of the control point below baseY; the animators move it between 0 (flat line) and
     * indicatorHeight.
     */
    private var curveHeight = indicatorHeight
    /**
     * Left end of the curve, taken from tab positions in window coordinates.
     */
    private var indicatorX = 0f
    private var lineColor = Color.BLACK
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    /**
     * Holds the last dragging or settling state; reset to idle 60 ms after paging stops, which
     * blocks the scroll observer meanwhile.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private var selectedPage = 0
    private var animator: ValueAnimator? = null
    /**
     * Set when the previously selected tab lay outside this view's width; while true,
     * onPageScrolled is ignored and the scroll observer tracks the tab instead.
     */
    private var tabOffscreen = false

    init {
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = lineColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
    }

    // Shrinks the curve from its current height down to a flat line.
    private fun animateExpand(){
        // The start height is captured so every update subtracts from a fixed value: from 6 px,
        // animated 0 to 6 gives 6 down to 0 over 60 ms.
        val startHeight = curveHeight
        // Already flat, so no animator is started.
        if (curveHeight == 0f) return
        animator = ValueAnimator.ofFloat(0f, curveHeight)
        animator!!.duration = 60
        animator!!.interpolator = LinearInterpolator()
        animator!!.addUpdateListener { animation ->
            curveHeight = startHeight - (animation.animatedValue as Float)
            drawCurve(indicatorX)
            invalidateAnimated()
        }
        animator!!.start()
    }

    // Brings the curve back to its full resting height.
    private fun animateFlatten() {
        if (curveHeight == indicatorHeight) return
        // Starts from wherever curveHeight was left, so a shrink cancelled at 2 px grows from 2 px
        // back to full over 200 ms.
        animator = ValueAnimator.ofFloat(curveHeight, indicatorHeight)
        animator!!.duration = 200
        animator!!.interpolator = LinearInterpolator()
        animator!!.addUpdateListener { animation ->
            curveHeight = (animation.animatedValue as Float)
            drawCurve(indicatorX)
            invalidateAnimated()
        }
        animator!!.start()
    }

    private fun invalidateAnimated() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Called before each new animation so the old animator stops writing curveHeight before
     * another one takes over.
     */
    private fun stopAnimation() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewPagerEvent(viewPager: ViewPager) {
        // Returning false leaves the touch to the ViewPager itself.
        viewPager.setOnTouchListener { _, ev ->
            super.onTouchEvent(ev)
            when (ev?.action?.and(MotionEvent.ACTION_MASK)) {
                MotionEvent.ACTION_UP -> {
                    // 150 ms after the finger lifts, the curve is brought back to full height.
                    postDelayed({
                        stopAnimation()
                        animateFlatten()
                    }, 150)
                }
            }
            false
        }
    }

    /**
     * Only rebuilds the path; callers must invalidate for it to appear.
     */
    private fun drawCurve(x: Float) {
        path.reset()
        path.moveTo(x, baseY)
        // Control point sits midway across and curveHeight below the ends; with curveHeight 0 this
        // is a straight line indicatorWidth long.
        path.quadTo(x + indicatorWidth / 2f, baseY + curveHeight, x + indicatorWidth, baseY)
    }

    private fun attachScrollListener(
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        // Fires for any scroll in the tab layout's view tree, so a scrolled tab strip keeps the
        // curve under the current tab.
        tabLayout.viewTreeObserver.addOnScrollChangedListener {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE || tabOffscreen) {
                val tab = tabLayout.getTabAt(viewPager.currentItem)?.customView
                if (tab != null) {
                    val location = intArrayOf(0, 0)
                    tab.getLocationInWindow(location)
                    // Centres the curve on the tab: tab at x 100, width 80 and indicatorWidth 25
                    // give 100 + 55 / 2 = 127.5.
                    indicatorX = location[0] + (tab.width - indicatorWidth) / 2f
                    drawCurve(indicatorX)
                    invalidateAnimated()
                }
            }
        }
    }

    private fun attachPageListener(
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // A jump to an offscreen tab has ended, so indicatorX snaps to the settled
                        // tab and normal tracking resumes.
                        if (tabOffscreen) {
                            tabOffscreen = false
                            val tab = tabLayout.getTabAt(viewPager.currentItem)?.customView
                            if (tab != null) {
                                val location = intArrayOf(0, 0)
                                tab.getLocationInWindow(location)
                                indicatorX = location[0] + (tab.width - indicatorWidth) / 2f
                            }
                        }
                        stopAnimation()
                        animateFlatten()
                        // The delay keeps the scroll observer off for 60 ms after paging stops.
                        postDelayed({
                            scrollState = ViewPager.SCROLL_STATE_IDLE
                        }, 60)
                    }
                    // Any drag or settle flattens the curve and records the state, which disables
                    // the scroll observer.
                    ViewPager.SCROLL_STATE_DRAGGING, ViewPager.SCROLL_STATE_SETTLING -> {
                        stopAnimation()
                        animateExpand()
                        scrollState = state
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Offsets are meaningless while jumping from an offscreen tab, so the position is
                // left to the idle handling.
                if (tabOffscreen) return
                val from = tabLayout.getTabAt(position)?.customView
                val to = tabLayout.getTabAt(position + 1)?.customView
                if (from != null) {
                    val location = intArrayOf(0, 0)
                    from.getLocationInWindow(location)
                    if (positionOffset == 0f) {
                        indicatorX =  location[0] + (from.width - indicatorWidth) / 2f
                    } else {
                        val location2 = intArrayOf(0, 0)
                        to?.getLocationInWindow(location2)
                        val startX = location[0] + (from.width - indicatorWidth) / 2f
                        val endX = location2[0] + (to!!.width - indicatorWidth) / 2f
                        // Linear blend between tab centres: startX 127.5, endX 227.5 and offset
                        // 0.25 give 152.5.
                        indicatorX = startX * (1 - positionOffset) + endX * positionOffset
                    }
                    drawCurve(indicatorX)
                    invalidateAnimated()
                }
            }

            override fun onPageSelected(position: Int) {
                // A previously selected tab outside the visible area disables scroll tracking until idle.
                val from = tabLayout.getTabAt(selectedPage)?.customView
                if (from != null) {
                    val location = intArrayOf(0, 0)
                    from.getLocationInWindow(location)
                    // The old tab's window x is compared with this view's width to decide if it
                    // was visible.
                    if (location[0] < 0 || location[0] > width) {
                        tabOffscreen = true
                    }
                }
                selectedPage = position
            }
        })
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is drawn until a listener has built the path.
        if (!path.isEmpty) {
            canvas?.drawPath(path, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Height 48 with indicatorHeight 6 gives baseY 21.
        baseY = (height - indicatorHeight) / 2f
    }

    fun setLineColor(lineColor: Int) {
        this.lineColor = lineColor
        // No invalidate here, so the new colour shows on the next draw.
        paint.color = lineColor
    }

    /**
     * Each call registers another set of listeners on both widgets.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        setViewPagerEvent(viewPager)
        attachScrollListener(tabLayout, viewPager)
        attachPageListener(tabLayout, viewPager)
    }
}
