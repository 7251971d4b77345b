/*
 * Plain holder pairing a path command string with its list of points.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.PointF;

import java.util.List;

public class PathCommand {
    public String command;
    public List<PointF> points;
}
