/*
 * Straight line shape: setLine records both ends and an open two-point path.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.Path;
import android.graphics.PointF;

public class Line extends Shape {
    private PointF start;
    private PointF end;

    public void setLine(float startX, float startY, float endX, float endY) {
        points = new float[]{startX, startY, endX, endY};
        start = new PointF(startX, startY);
        end = new PointF(endX, endY);

        // A new Path is made on each call, so an earlier line's geometry is not kept.
        path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
    }
}
