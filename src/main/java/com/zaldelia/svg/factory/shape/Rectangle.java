package com.zaldelia.svg.factory.shape;

import android.graphics.PointF;

import com.zaldelia.svg.factory.convert.PathCommands;

public class Rectangle extends Shape {

    private PointF start;
    private PointF end;

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    public void setCorners(float left, float top, float right, float bottom) {
        start = new PointF(left, top);
        end = new PointF(right, bottom);
        points = new float[]{left, top, right, bottom};
        // Kept last because rectangleToPath is given this shape, so corners and points are set
        // first.
        path = PathCommands.rectangleToPath(this);
    }

}
