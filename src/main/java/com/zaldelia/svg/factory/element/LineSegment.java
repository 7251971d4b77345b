/*
 * Stores a straight segment as two public PointF endpoints, plus a packed coordinate array filled
 * in by setPoints.
 */
package com.zaldelia.svg.factory.element;

import android.graphics.PointF;

public class LineSegment {
    public PointF start;
    public PointF end;
    private float[] coords;

    public void setPoints(PointF start, PointF end) {
        this.start = start;
        this.end = end;
        // The array holds the x and y values as they are at call time; later changes to the PointF
        // objects do not update it.
        this.coords = new float[]{start.x, start.y, end.x, end.y};
    }
}
