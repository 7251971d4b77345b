/*
 * Holds a segment's start and end points, which are set together through setPoints.
 */
package com.zaldelia.svg.factory.path;

import android.graphics.PointF;

public class PathSegment {

    private float[] coordinates;
    public PointF start;
    public PointF end;

    public void setPoints(PointF start,PointF end){
        this.start = start;
        this.end = end;
        // Copies the four values at call time, so later edits to the start or end objects do not
        // reach this array.
        coordinates = new float[]{start.x,start.y,end.x,end.y};
    }

}
