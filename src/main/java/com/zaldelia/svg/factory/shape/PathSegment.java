/*
 * One path command letter with the points parsed for it.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.PointF;

import java.util.List;

public class PathSegment {
    public String command;
    public List<PointF> points;
}
