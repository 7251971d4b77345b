/*
 * Extends LinearLayoutManager to track a current page. When scrolling goes idle, the first
 * completely visible item becomes the page, and the listener is told if the page changed.
 * Registering a listener reports the stored page at once, which starts at 0.
 */
package com.zaldelia.lib.ui.view.indicator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PagerLinearManager protected constructor(): LinearLayoutManager(null) {

    private var position = 0
    private var listener: OnPageChangeListener? = null

    /**
     * Only one listener is held, and a new one replaces the previous.
     */
    fun setPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
        listener.onPageChanged(position)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Once the list settles, the first fully shown item is the current page.
        val page = findFirstCompletelyVisibleItemPosition()
        // The page stays unchanged while items are still moving or no item is fully shown.
        if (state == RecyclerView.SCROLL_STATE_IDLE && page != RecyclerView.NO_POSITION && page != position) {
            position = page
            listener?.onPageChanged(position)
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        throw NullPointerException()
    }

    interface OnPageChangeListener {
        fun onPageChanged(position: Int)
    }

    companion object

}
