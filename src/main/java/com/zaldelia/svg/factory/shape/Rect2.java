/*
 * Rect2 stores its two corner points both as PointF objects and as a flat array, then rebuilds its
 * path through SvgPathBuilder. getStart and getEnd return null until setRect is called.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.PointF;

import com.zaldelia.svg.factory.measure.SvgPathBuilder;

public class Rect2 extends Shape {

    private PointF start;
    private PointF end;

    public Rect2() {
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    public void setRect(float startX, float startY, float endX, float endY) {
        start = new PointF(startX, startY);
        end = new PointF(endX, endY);
        points = new float[]{startX, startY, endX, endY};
        // Built last, so the builder, which receives this shape, sees the new points.
        path = SvgPathBuilder.ellipsePath(this);
    }
}
