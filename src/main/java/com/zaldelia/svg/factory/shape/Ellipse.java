package com.zaldelia.svg.factory.shape;

import android.graphics.PointF;

import com.zaldelia.svg.factory.convert.PathCommands;

public class Ellipse extends Shape {
    private PointF start;
    private PointF end;

    public PointF getEnd() {
        return end;
    }

    public PointF getStart() {
        return start;
    }

    public void setCorners(float left, float top, float right, float bottom) {
        points = new float[]{left, top, right, bottom};
        start = new PointF(left, top);
        end = new PointF(right, bottom);

        // Runs last because ellipseToPath is given this shape after its corners and points are
        // set.
        path = PathCommands.ellipseToPath(this);
    }
}
