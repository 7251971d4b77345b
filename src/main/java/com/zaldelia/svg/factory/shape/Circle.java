/*
 * Circle shape built in one call from its centre and radius.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.Path;
import android.graphics.PointF;

public class Circle extends Shape {
    private PointF center;
    private float radius;

    public void setCircle(float cx, float cy, float r) {
        center = new PointF(cx, cy);
        radius = r;
        // Unlike the other shapes, points holds cx, cy, r rather than x,y pairs.
        points = new float[]{cx, cy, r};
        path = new Path();
        path.addCircle(cx, cy, r, Path.Direction.CCW);
    }

}
