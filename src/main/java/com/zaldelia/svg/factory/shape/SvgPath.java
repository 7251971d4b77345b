/*
 * Shape for an SVG path given as command segments. buildPath hands each segment, in order, to a
 * PathCommands helper along with the current point, and keeps the point and control point the
 * helper returns. computePoints separately flattens the segment points into absolute x,y pairs in
 * points, tracking its own current point.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.convert.PathCommands;

import java.util.LinkedList;
import java.util.List;

public class SvgPath extends Shape {
    private List<PathSegment> segments;

    /**
     * Uppercase commands copy their points as absolute. Lowercase ones add the previous segment's
     * final point to each point, not the point before it. After (10,10), "l" with (5,0),(0,5)
     * gives (15,10),(10,15), and (10,15) becomes the base for the next segment.
     */
    public void computePoints(List<PathSegment> segments) {
        float x_ = 0;
        float y_ = 0;
        float lastX_ = 0;
        float lastY_ = 0;

        List<PointF> list = new LinkedList<>();

        for (PathSegment segment: segments) {
            // Empty segments, such as a close command, add nothing and leave the base point
            // unchanged.
            if (segment.points.size() == 0) continue;
            if (Character.isUpperCase(segment.command.charAt(0))) {
                list.addAll(segment.points);
                lastX_ = segment.points.get(segment.points.size() - 1).x;
                lastY_ = segment.points.get(segment.points.size() - 1).y;
            } else {
                for (PointF pointF: segment.points) {
                    x_ = pointF.x + lastX_;
                    y_ = pointF.y + lastY_;
                    list.add(new PointF(x_, y_));
                }
                lastX_ = x_;
                lastY_ = y_;
            }
        }

        int index = 0;
        points = new float[list.size() << 1];
        for (PointF pointF : list) {
            points[index * 2]  = pointF.x;
            points[index * 2 + 1] = pointF.y;
            index ++;
        }
    }

    /**
     * Null until buildPath has run; computePoints does not set it.
     */
    public List<PathSegment> getSegments() {
        return segments;
    }

    public void buildPath(List<PathSegment> segments) {
        this.segments = segments;
        path = new Path();

        float lastX = 0, lastY = 0;
        float ctrlX = 0, ctrlY = 0;

        // Kept across iterations: after Z or an unrecognised command, xy still holds the previous
        // result, so the current point stays the same.
        float[] xy = null;

        for (PathSegment segment: segments) {
            // Matched case-insensitively, but the original command string, case included, is
            // passed on to the helper.
            if ("M".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.moveTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("L".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.lineTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("H".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.horizontalLineTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("V".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.verticalLineTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("C".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.cubicTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("S".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.cubicToWithControl(path, ctrlX, ctrlY, segment.command, segment.points, lastX, lastY);
            } else if ("Q".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.smoothQuadTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("T".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.quadToWithControl(path, ctrlX, ctrlY, segment.command, segment.points, lastX, lastY);
            } else if ("A".equalsIgnoreCase(segment.command)) {
                xy = PathCommands.arcTo(path, segment.command, segment.points, lastX, lastY);
            } else if ("Z".equalsIgnoreCase(segment.command)) {
                path.close();
            }

            // current point, followed by the last control point when four values are returned
            if (xy != null) {
                lastX = xy[0];
                lastY = xy[1];
                if (xy.length == 4) {
                    // Control point used by the S and T branches; it keeps its value until a later
                    // helper returns four values.
                    ctrlX = xy[2];
                    ctrlY = xy[3];
                }
            }

        }
    }

}
