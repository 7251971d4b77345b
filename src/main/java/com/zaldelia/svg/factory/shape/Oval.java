/*
 * Oval stores its two corner points both as a flat array and as PointF objects, then rebuilds its
 * path through SvgPathBuilder. getStart and getEnd return null until setOval is called.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.PointF;

import com.zaldelia.svg.factory.measure.SvgPathBuilder;

public class Oval extends Shape {

    private PointF start;
    private PointF end;

    public Oval() {

    }

    public void setOval(float startX, float startY, float endX, float endY) {
        points = new float[]{startX, startY, endX, endY};
        start = new PointF(startX, startY);
        end = new PointF(endX, endY);
        // Built last, so the builder, which receives this shape, sees the new points.
        path = SvgPathBuilder.rectPath(this);
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
