/*
 * A ViewPager whose swiping can be switched off: while scrollEnabled is false, touch events are
 * neither intercepted nor handled, so pages change only through code.
 */
package com.zaldelia.lib.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabPager extends ViewPager {
    private boolean scrollEnabled = true;

    public TabPager(Context context) {
        super(context);
    }

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely when scrolling is disabled, so the pager
        // never starts a drag.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }

    /**
     * @param isScroll true允许滚动，false不允许滚动
     */
    public void setIsScroll(boolean isScroll) {
        this.scrollEnabled = isScroll;
    }
}
