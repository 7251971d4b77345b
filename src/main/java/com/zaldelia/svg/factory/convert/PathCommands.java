/*
 * Translates SVG path commands and basic shapes into android.graphics.Path calls. Each command
 * method treats its points as absolute when the instruction's first character is upper case, and
 * as offsets from startX/startY otherwise. It appends segments to the caller's Path and returns
 * the new current point. Curve methods also return a reflected control point, in the form the
 * WithControl variants take as their control-point arguments. Arcs are converted from endpoint
 * form to center form in drawArc, split into cubic segments by arcToBezierPoints, and mapped onto
 * the ellipse with a Matrix. No state is kept between calls: the current point moves only through
 * the returned arrays and the start arguments.
 */
package com.zaldelia.svg.factory.convert;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.shape.Ellipse;
import com.zaldelia.svg.factory.shape.Rectangle;

import java.util.List;

/**
 * Stateless static helpers: each method either writes into a Path passed in or returns a new one.
 */
public class PathCommands {

    /**
     * Quadratic curve through a control point and an end point.
     *
     * @return the end point followed by the reflection of the control point about it
     */
    public static float[] smoothQuadTo(Path path, String instruction, List<PointF> pointFs,
                                       float startX, float startY) {
        // The first point becomes the control and the second the end. In relative mode both are
        // offsets from startX/startY, not from each other.
        float endX = startX;
        float endY = startY;
        float[] quadPoints = new float[4];
        int i = 0;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
                endY = point.y;
            } else {
                endX = startX + point.x;
                endY = startY + point.y;
            }
            quadPoints[i * 2] = endX;
            quadPoints[i * 2 + 1] = endY;
            i++;
        }
        path.quadTo(quadPoints[0], quadPoints[1], quadPoints[2], quadPoints[3]);
        float ctrlPointX = quadPoints[0];
        float ctrlPointY = quadPoints[1];
        float x = endX;
        float y = endY;
        // Reflection is 2 * end - control. For example, control (2,4) and end (5,5) give (8,6).
        return new float[]{endX, endY, x - (ctrlPointX - x), y - (ctrlPointY - y)};
    }

    /**
     * Cubic curve through two control points and an end point.
     *
     * @return the end point followed by the reflection of the second control point about it
     */
    public static float[] cubicTo(Path path, String instruction, List<PointF> pointFs,
                                  float startX, float startY) {
        // Points fill cubicPoints in order: first control, second control, end.
        float endX = startX;
        float endY = startY;
        float[] cubicPoints = new float[6];
        int i = 0;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
                endY = point.y;
            } else {
                endX = startX + point.x;
                endY = startY + point.y;
            }
            cubicPoints[i * 2] = endX;
            cubicPoints[i * 2 + 1] = endY;
            i++;
        }
        path.cubicTo(cubicPoints[0], cubicPoints[1], cubicPoints[2], cubicPoints[3], cubicPoints[4], cubicPoints[5]);
        // Only the second control point is reflected, since it sets the tangent at the end point.
        float ctrlPointX = cubicPoints[2];
        float ctrlPointY = cubicPoints[3];
        float x = endX;
        float y = endY;
        return new float[]{endX, endY, x - (ctrlPointX - x), y - (ctrlPointY - y)};
    }

    /**
     * Cubic whose first control point comes from the caller, such as the reflection cubicTo
     * returns. pointFs supplies the second control point and then the end.
     */
    public static float[] cubicToWithControl(Path path, float ctrlPointX, float ctrlPointY, String instruction, List<PointF> pointFs,
                                             float startX, float startY) {
        float endX = startX;
        float endY = startY;
        float[] cubicPoints = new float[4];
        int i = 0;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
                endY = point.y;
            } else {
                endX = startX + point.x;
                endY = startY + point.y;
            }
            cubicPoints[i * 2] = endX;
            cubicPoints[i * 2 + 1] = endY;
            i++;
        }
        path.cubicTo(ctrlPointX, ctrlPointY, cubicPoints[0], cubicPoints[1], cubicPoints[2], cubicPoints[3]);
        float x = endX;
        float y = endY;
        // Reflects the second control point (cubicPoints[0..1]) about the end, giving the same
        // four-value result as cubicTo.
        return new float[]{endX, endY, x - (cubicPoints[0] - x), y - (cubicPoints[1] - y)};
    }

    /**
     * Quadratic curve using the given control point; the returned control point is its reflection
     * about the end point.
     */
    public static float[] quadToWithControl(Path path, float ctrPtX, float ctrPtY, String instruction, List<PointF> pointFs,
                                            float startX, float startY) {
        float endX = startX;
        float endY = startY;
        // Only the end point is read from the list, so one point fills quadPoints[0..1].
        float[] quadPoints = new float[2];
        int i = 0;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
                endY = point.y;
            } else {
                endX = point.x + startX;
                endY = point.y + startY;
            }
            quadPoints[i * 2] = endX;
            quadPoints[i * 2 + 1] = endY;
            i++;
        }
        path.quadTo(ctrPtX, ctrPtY, quadPoints[0], quadPoints[1]);
        float x = endX;
        float y = endY;
        return new float[]{endX, endY, x - (ctrPtX - x), y - (ctrPtY - y)};
    }

    /**
     * Draw a vertical line
     */
    public static float[] verticalLineTo(Path path, String instruction, List<PointF> pointFs,
                                         float startX, float startY) {
        // Each point contributes only its y, and x stays at startX. Relative values are all
        // measured from startY, so points (0,5),(0,8) draw to startY+5 and then startY+8.
        float endY = startY;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endY = point.y;
            } else {
                endY = startY + point.y;
            }
            path.lineTo(startX, endY);
        }
        return new float[]{startX, endY};
    }

    /**
     * Traces a closed axis-aligned rectangle, with start as the top-left corner and end as width
     * and height. For example, start (10,10) and end (30,20) give corners (10,10), (40,10),
     * (40,30), (10,30).
     */
    public static Path ellipseToPath(Ellipse ellipse) {
        Path path = new Path();
        path.moveTo(ellipse.getStart().x, ellipse.getStart().y);
        path.lineTo(ellipse.getStart().x + ellipse.getEnd().x, ellipse.getStart().y);
        path.lineTo(ellipse.getStart().x + ellipse.getEnd().x, ellipse.getStart().y + ellipse.getEnd().y);
        path.lineTo(ellipse.getStart().x, ellipse.getStart().y + ellipse.getEnd().y);
        path.close();
        return path;
    }

    /**
     * Draw an arc
     * rx ry x-axis-rotation large-arc-flag sweep-flag x y point
     */
    public static float[] arcTo(Path path, String instruction, List<PointF> pointFs,
                                float startX, float startY) {
        float endX;
        float endY;
        // Flattens the points into x,y pairs. The seven arc parameters occupy indices 0 to 6, so
        // at least four points are needed. For example, (10,20),(0,1),(0,30),(40,0) give rx 10, ry
        // 20, rotation 0, large arc set, sweep clear, end (30,40).
        float[] cubicPoints = new float[pointFs.size() * 2];
        int i = 0;
        for (PointF point : pointFs) {
            cubicPoints[i * 2] = point.x;
            cubicPoints[i * 2 + 1] = point.y;
            i++;
        }
        // Only the end coordinates are made relative; radii, rotation and flags are used as given.
        if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
            endX = cubicPoints[5];
            endY = cubicPoints[6];
        } else {
            endX = startX + cubicPoints[5];
            endY = startY + cubicPoints[6];
        }
        // Any nonzero flag value counts as set.
        boolean isLargeArc = (cubicPoints[3] != 0.0f) ? true : false;
        boolean isSweep = (cubicPoints[4] != 0.0f) ? true : false;
        drawArc(path, startX, startY, cubicPoints[0], cubicPoints[1], cubicPoints[2], isLargeArc, isSweep, endX, endY);
        return new float[]{endX, endY};
    }

    /**
     * Draw a horizontal line
     */
    public static float[] horizontalLineTo(Path path, String instruction, List<PointF> pointFs,
                                           float startX, float startY) {
        // Same pattern as verticalLineTo, but only x is read and y stays at startY.
        float endX = startX;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
            } else {
                endX = startX + point.x;
            }
            path.lineTo(endX, startY);
        }
        return new float[]{endX, startY};
    }

    /**
     * Approximates an ellipse (center in start, radii in end) with four cubic Bezier curves,
     * using the control point ratio 4(√2 - 1)/3.
     */
    public static Path rectangleToPath(Rectangle rect) {
        // Start is the center and end holds the radii, so the bounds are the center minus and plus
        // the radii.
        float startX = rect.getStart().x;
        float startY = rect.getStart().y;
        float endX = rect.getEnd().x;
        float endY = rect.getEnd().y;
        float left = startX - endX;
        float top = startY - endY;
        float right = startX + endX;
        float bottom = startY + endY;
        // 0.5522848 equals the controlLength that arcToBezierPoints computes for a 90-degree
        // segment.
        float offsetW = (0.5522848F * endX);
        float offsetH = (0.5522848F * endY);

        Path path = new Path();
        // Starts at top center and runs through the right, bottom and left midpoints back to the
        // top. For example, center (50,50) and radii (20,10) give a first curve from (50,40)
        // through (61.05,40) and (70,44.48) to (70,50).
        path.moveTo(startX, top);
        // Top Right Corner
        path.cubicTo(startX + offsetW, top, right, startY - offsetH, right, startY);
        // Bottom Right Corner
        path.cubicTo(right, startY + offsetH, startX + offsetW, bottom, startX, bottom);
        // Bottom Left Corner
        path.cubicTo(startX - offsetW, bottom, left, startY + offsetH, left, startY);
        // Top Left Corner
        path.cubicTo(left, startY - offsetH, startX - offsetW, top, startX, top);
        path.close();
        return path;
    }

    /**
     * Draw a line
     */
    public static float[] lineTo(Path path, String instruction, List<PointF> pointFs,
                                 float startX, float startY) {
        // Relative points are offsets from startX/startY, not from the previous point. An empty
        // list draws nothing and returns the start.
        float endX = startX;
        float endY = startY;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
                endY = point.y;
            } else {
                endX = startX + point.x;
                endY = startY + point.y;
            }
            path.lineTo(endX, endY);
        }
        return new float[]{endX, endY};
    }

    /**
     * Move to each point in turn, starting a new contour.
     */
    public static float[] moveTo(Path path, String instruction, List<PointF> pointFs,
                                 float startX, float startY) {
        // Every point gets its own moveTo with no segment between them, and the last one is
        // returned.
        float endX = startX;
        float endY = startY;
        for (PointF point : pointFs) {
            if (Character.isUpperCase(instruction.charAt(0))) {//Upper case is absolute move
                endX = point.x;
                endY = point.y;
            } else {
                endX = startX + point.x;
                endY = startY + point.y;
            }
            path.moveTo(endX, endY);
        }
        return new float[]{endX, endY};
    }

    /**
     * Converts an SVG endpoint arc to its center form and draws it as cubic Bezier curves.
     */
    private static void drawArc(Path path, float currentX, float currentY, float rx, float ry, float rotation,
                                boolean largeArc, boolean sweep, float endX, float endY) {

        // if the start and end points of arc are same, skip this arc
        if (currentX == endX && currentY == endY) {
            return;
        }

        // if x or y radius is 0 then treat this as a straight line
        if (rx == 0 || ry == 0) {
            path.lineTo(endX, endY);
        } else {
            // Negative radii describe the same ellipse, so their signs are dropped.
            rx = Math.abs(rx);
            ry = Math.abs(ry);

            // Half the chord, rotated by -rotation, gives (xp, yp): the start point in a frame
            // aligned with the ellipse axes and centered on the chord midpoint. The example below
            // uses start (0,0), end (2,0), rx = ry = 1 and rotation 0, so xp = -1 and yp = 0.
            double mid_dx = (currentX - endX) / 2.0;
            double mid_dy = (currentY - endY) / 2.0;
            double rotAngle = (float) Math.toRadians(rotation % 360);
            double cos_phi = Math.cos(rotAngle);
            double sin_phi = Math.sin(rotAngle);

            double xp = cos_phi * mid_dx + sin_phi * mid_dy;
            double yp = -sin_phi * mid_dx + cos_phi * mid_dy;

            double rxSq = rx * rx;
            double rySq = ry * ry;
            double xpSq = xp * xp;
            double ypSq = yp * yp;

            // scale the radii up when they are too small to reach the end point
            double radiiCheck = xpSq / rxSq + ypSq / rySq;
            // For example, end (4,0) with radii 1 gives radiiCheck 4, so both radii double to 2
            // and the ellipse exactly spans the chord.
            if (radiiCheck > 1.0) {
                rx *= (float) Math.sqrt(radiiCheck);
                ry *= (float) Math.sqrt(radiiCheck);
                rxSq = rx * rx;
                rySq = ry * ry;
            }

            // a is the squared scale of the center's offset from the chord midpoint. In the
            // example it is (1 - 0 - 1) / (0 + 1) = 0, which puts the center at (1,0).
            double a = (rxSq * rySq - rxSq * ypSq - rySq * xpSq)
                    / (rxSq * ypSq + rySq * xpSq);

            // After the radii are scaled the numerator should be zero, but rounding can make it
            // slightly negative; clamping keeps the square root real.
            a = (a < 0.0) ? 0.0 : a;

            // The sign selects one of the two possible centers: positive when exactly one of
            // largeArc and sweep is set.
            double coef = ((largeArc != sweep) ? 1 : -1) * Math.sqrt(a);

            double cxp = coef * ((rx * yp) / ry);
            double cyp = coef * (-(ry * xp) / rx);

            double sx2 = (currentX + endX) / 2.0;
            double sy2 = (currentY + endY) / 2.0;
            double cx = sx2 + (cos_phi * cxp - sin_phi * cyp);
            double cy = sy2 + sin_phi * cxp + cos_phi * cyp;

            // u and v are the directions from the center to the start and end points on the unit
            // circle. In the example, u = (-1,0) and v = (1,0).
            double ux = (xp - cxp) / rx;
            double uy = (yp - cyp) / ry;
            double vx = (-xp - cxp) / rx;
            double vy = (-yp - cyp) / ry;

            // Compute startAngle
            double n = Math.sqrt(ux * ux + uy * uy);
            double p = ux; // (1 * ux) + (0 * uy)
            double sign = (uy < 0) ? -1.0d : 1.0d;

            // acos only covers 0 to 180 degrees, so the sign of uy selects the lower half. In the
            // example, acos(-1) gives 180.
            double startAngle = Math.toDegrees(sign * Math.acos(p / n));

            // Compute sweepAngle
            n = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
            p = ux * vx + uy * vy;
            // The cross product's sign gives the turn direction from u to v. A zero cross, as in
            // the example, counts as positive.
            sign = (ux * vy - uy * vx < 0) ? -1.0d : 1.0d;

            double sweepAngle = Math.toDegrees(sign * Math.acos(p / n));
            // Makes the angle's sign agree with the sweep flag. In the example, with sweep clear,
            // 180 becomes -180.
            if (!sweep && sweepAngle > 0) {
                sweepAngle -= 360;
            } else if (sweep && sweepAngle < 0) {
                sweepAngle += 360;
            }

            sweepAngle %= 360;
            startAngle %= 360;

            float[] points = arcToBezierPoints(startAngle, sweepAngle);

            // Transform points based on arc transformations
            Matrix matrix = new Matrix();
            // Post-concatenation applies scale, then rotation, then translation, moving the unit
            // circle to the ellipse's radii, tilt and center.
            matrix.postScale(rx, ry);
            matrix.postRotate(rotation);
            matrix.postTranslate((float) cx, (float) cy);
            matrix.mapPoints(points);

            // The last point in the bezier set should match exactly the end point
            points[points.length - 2] = endX;
            points[points.length - 1] = endY;
            // Each segment starts at the path's current point, so each cubicTo takes six floats:
            // two controls and the end.
            for (int j = 0; j < points.length; j += 6) {
                path.cubicTo(
                        points[j], points[j + 1],
                        points[j + 2], points[j + 3],
                        points[j + 4], points[j + 5]);
            }
        }
    }

    // Unit-circle arc split into segments of at most 90 degrees, six coordinates per cubic segment
    private static float[] arcToBezierPoints(double startAngle, double sweepAngle) {
        // Segments are at most 90 degrees each. For example, a sweep of -180 gives 2 segments of
        // -90.
        int segments = (int) Math.ceil(Math.abs(sweepAngle) / 90.0);
        double startAngleRad = Math.toRadians(startAngle);
        double sweepAngleRad = Math.toRadians(sweepAngle);
        final float angleIncrement = (float) (sweepAngleRad / segments);
        // controlLength equals 4/3 * tan(increment/4). A negative increment makes it negative,
        // which reverses the tangents for a clockwise sweep.
        double controlLength = (4 / 3d * Math.sin(angleIncrement / 2) / (1.0 + Math.cos(angleIncrement / 2)));
        float[] coords = new float[segments * 3 * 2];
        int pos = 0;
        for (int i = 0; i < segments; i++) {
            double angle = startAngleRad + (i * angleIncrement);
            double dx = Math.cos(angle);
            double dy = Math.sin(angle);
            // The first control steps from the segment start along its tangent (-sin, cos).
            coords[pos++] = (float) (dx - controlLength * dy);
            coords[pos++] = (float) (dy + controlLength * dx);
            angle += angleIncrement;
            dx = Math.cos(angle);
            dy = Math.sin(angle);
            // The second control steps back from the segment end against its tangent.
            coords[pos++] = (float) (dx + controlLength * dy);
            coords[pos++] = (float) (dy - controlLength * dx);
            coords[pos++] = (float) dx;
            coords[pos++] = (float) dy;
        }
        return coords;
    }
}
