/*
 * Draws a row of dots for a horizontally scrolling RecyclerView, plus a pill-shaped highlight that
 * stretches while the list is dragged. setupWidthCanScrollView reads the item count, listens for
 * page changes when the layout manager is a PagerLinearManager, observes adapter changes and hooks
 * scroll events. Page and data changes post a pass that measures item 0's width and collapses the
 * pill onto the current dot. Scroll events turn the drag distance into pill growth relative to
 * that width. onDraw paints all dots in a lower-alpha color, then the pill from currentX to endX
 * in the full color.
 */
package com.zaldelia.lib.ui.view.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zaldelia.lib.ui.util.ColorUtils
import com.zaldelia.lib.ui.util.DisplayUtils

class MaskIndicator constructor(
    context: Context,
    attrs: AttributeSet?,
): View(context, attrs, 0) {

    private var itemCount: Int = 0
    /**
     * Dot radius in pixels, 4dp on large screens and 3dp otherwise; dot spacing and all pill
     * geometry are multiples of it.
     */
    private var radius = DisplayUtils.dp2px(context, if (DisplayUtils.isLargeScreen(context)) 4f else 3f).toFloat()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Path()

    private var currentX = 0f
    private var endX = 0f
    private var recyclerView: RecyclerView? = null
    private var layoutManager: PagerLinearManager? = null
    private var scrolling = false
    private var currentPosition = 0
    /**
     * Pixel width of item 0, measured after layout; a drag of this many pixels stretches the pill
     * by one dot spacing.
     */
    private var itemWidth = 0f
    private var animator: ValueAnimator? = null

    private var strokeWidth: Float = DisplayUtils.dp2px(context, 3f).toFloat()

    private var activeColor: Int = ColorUtils.withAlpha(Color.YELLOW, 76)

    private var indicatorColor: Int = Color.YELLOW

    init {
        initPaint()
    }

    private fun initPaint() {
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
    }

    private fun getStartX(): Float {
        // Centre of the first dot, placed so the row, spaced four radii apart, is centred in the
        // view. Example: width 200, radius 3 and three items give 100 - 15 + 3 = 88, so the dots
        // sit at 88, 100 and 112.
        return width / 2 - (itemCount * 2 - 1) * radius * 2f / 2f + radius
    }

    private fun releaseAnimator() {
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    private fun resetPositions() {
        // Puts the pill edges one radius either side of the dot at currentPosition. For position 1
        // in the example above, currentX is 97 and endX is 103, so both end circles sit on 100.
        currentX = getStartX() + currentPosition * radius * 2f + currentPosition * radius * 2f - radius
        endX = currentX + radius * 2f
    }

    private fun invalidateOnAnimation() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun scheduleLayoutUpdate(recycler: RecyclerView) {
        // Posted so the item views are laid out before their width is read. For an empty adapter
        // only a redraw is posted.
        if (recycler.adapter!!.itemCount > 0) {
            post {
                onLayoutReady(recycler)
            }
        } else {
            invalidateOnAnimation()
        }
    }

    private fun onLayoutReady(recycler: RecyclerView) {
        // If item 0 is not laid out, the previous itemWidth is kept.
        val viewHolder = recycler.findViewHolderForLayoutPosition(0)
        if (viewHolder != null) {
            itemWidth = viewHolder.itemView.width.toFloat()
        }
        resetPositions()
        invalidateOnAnimation()
    }

    private fun setRecyclerViewPagerListener(recycler: RecyclerView) {
        val manager = recycler.layoutManager
        if (manager is PagerLinearManager) {
            layoutManager = manager
            // setPageChangeListener reports the stored page at once, so the first layout update is
            // scheduled during setup.
            layoutManager?.setPageChangeListener(object : PagerLinearManager.OnPageChangeListener {
                override fun onPageChanged(position: Int) {
                    currentPosition = position
                    scheduleLayoutUpdate(recycler)
                }
            })
        } else {
            // Other managers report no pages, but the item width is still needed for the pill.
            scheduleLayoutUpdate(recycler)
        }
    }

    private fun setupWithRecycler(recycler: RecyclerView) {
        this.recyclerView = recycler
        // The adapter must already be set, because the !! here and in the observers throws
        // otherwise.
        itemCount = recycler.adapter!!.itemCount
        setRecyclerViewPagerListener(recycler)
        
        // Insertions and removals delegate to onChanged, so every count change re-reads the
        // adapter and puts the pill back on its dot.
        recycler.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                itemCount = recycler.adapter!!.itemCount
                scheduleLayoutUpdate(recycler)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                onChanged()
            }
        })
        
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // dragFlag marks that startOffset belongs to the current gesture. It clears only at
            // idle, so a fling after a drag keeps measuring from where the drag began.
            private var dragFlag = 0
            private var startOffset = 0f
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        dragFlag = 0
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        itemCount = recyclerView.adapter!!.itemCount
                        releaseAnimator()
                        if (dragFlag == 0) {
                            dragFlag = 1
                            startOffset = recyclerView.computeHorizontalScrollOffset().toFloat()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val delta = recyclerView.computeHorizontalScrollOffset() - startOffset
                // One item width of scrolling adds four radii, the gap to the next dot. With
                // itemWidth 300 and radius 3, scrolling 300 px gives 12.
                val width = delta / itemWidth * radius * 4f
                val startX = getStartX()
                // On a forward drag the left edge stays on the current dot and the right edge
                // extends by width. In the example, 300 px from position 1 gives edges 97 and 115,
                // covering dots 1 and 2.
                if (width > 0) {
                    val startX: Float = if (!scrolling) {
                        currentX = startX + currentPosition * radius * 2f + currentPosition * radius * 2f - radius
                        currentX
                    } else startX + currentPosition * radius * 2f + currentPosition * radius * 2f - radius
                    endX = startX + radius + width + radius
                } else {
                    // On a backward drag the right edge stays on the current dot and the left edge
                    // moves back. Scrolling back 150 px from position 1 gives endX 103 and
                    // currentX 103 - 6 - 6 = 91.
                    currentX = if (!scrolling) {
                        endX = startX + currentPosition * radius * 2f + currentPosition * radius * 2f + radius
                        endX
                    } else startX + currentPosition * radius * 2f + currentPosition * radius * 2f + radius

                    currentX = currentX - radius * 2 + width
                }
                invalidateOnAnimation()
            }

        })
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // With no items, neither dots nor pill are drawn.
        if (itemCount > 0) {
            paint.color = activeColor
            val centerY = height / 2f
            val startX = getStartX()
            for (i in 0 until itemCount) {
                val cx = startX + i * radius * 2f + i * radius * 2f
                canvas?.drawCircle(cx, centerY, radius, paint)
            }
            paint.color = indicatorColor
            path.reset()
            // The pill is two end circles joined by a rectangle between their centres; when the
            // edges are two radii apart, the rectangle has no width.
            path.addCircle(currentX + radius, centerY, radius, Path.Direction.CW)
            path.addRect(currentX + radius, centerY - radius, endX - radius, centerY + radius, Path.Direction.CW)
            path.addCircle(endX - radius, centerY, radius, Path.Direction.CW)
            canvas?.drawPath(path, paint)
        }
    }

    fun setIndicatorColor(color: Int) {
        indicatorColor = color
        // The dots follow the pill color at a lower alpha.
        activeColor = ColorUtils.withAlpha(color, 76)
    }

    /**
     * For a RecyclerView the indicator attaches itself; a redraw is requested for any view.
     */
    fun setupWidthCanScrollView(view: View) {
        if (view is RecyclerView) {
            setupWithRecycler(view)
        } else if (view is ViewPager) {

        }
        invalidateOnAnimation()
    }

    companion object

}
