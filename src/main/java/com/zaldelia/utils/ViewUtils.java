/*
 * Hit-tests a point against a view's bounds in window coordinates.
 */
package com.zaldelia.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewUtils {

    private static float touchSlop = 10;

    /**
     * 判断触摸点是否在某一视图上
     *
     * @param pView 要判断是否有触摸到的视图
     * @param pX    x方向值
     * @param pY    y方向值
     * @return 如果在该视图上返回true；如果不在该视图上返回false
     */
    public static boolean isTouchInView(View pView, float pX, float pY) {
        int[] location = new int[2];
        RectF viewRect = new RectF();
        pView.getLocationInWindow(location); //获取了该View相对于窗口的左上角坐标。
        viewRect.left = location[0];
        viewRect.top = location[1];
        viewRect.right = location[0] + pView.getWidth();
        viewRect.bottom = location[1] + pView.getHeight();
        // pX and pY must also be window coordinates. With location (100, 200) and a 50x40 view,
        // the rect spans 100–150 by 200–240, so (120, 210) hits. INVISIBLE views still count; only
        // GONE or disabled views are excluded.
        return viewRect.contains(pX, pY) && pView.getVisibility() != View.GONE  && pView.isEnabled();
    }
}
