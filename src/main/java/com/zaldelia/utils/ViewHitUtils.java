/*
 * Tests whether window coordinates fall inside a view's rectangle while the view is enabled and
 * not GONE; an INVISIBLE view still counts as hit.
 */
package com.zaldelia.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewHitUtils {
    public static boolean isPointInVisibleView(View view, float x, float y) {
        int[] location = new int[2];
        RectF rect = new RectF();
        view.getLocationInWindow(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + view.getWidth();
        rect.bottom = location[1] + view.getHeight();

        return rect.contains(x, y) && view.getVisibility() != View.GONE && view.isEnabled();
    }
}
