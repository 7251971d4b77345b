/*
 * Turns parsed SVG path commands into android.graphics.Path drawing calls, and builds closed
 * outlines for ellipse and rectangle shapes. Each apply method takes a command letter, its points
 * and the current point, appends segments to the given Path, and returns the new current point for
 * the caller to pass into the next command. The cubic and quadratic methods also return a
 * reflected control point; the caller passes it back as last2X/last2Y to the smooth variants. Arcs
 * are converted into cubic curves through a centre computation and unit-circle segments.
 */
package com.zaldelia.svg.factory.measure;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.shape.Oval;
import com.zaldelia.svg.factory.shape.Rect2;

import java.util.List;

/**
 * Holds no state; every method is static, so the current point and the reflected control point
 * live entirely with the caller.
 */
public class SvgPathBuilder {

    /**
     * Uses the first character's case to pick coordinates: uppercase takes each point as absolute,
     * lowercase adds it to the current point, starting at lastX/lastY. Returns {x, y}, the new current point, which stays
     * lastX/lastY when data is empty.
     */
    public static float[] applyMoveTo(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        boolean first = true;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
                newY = point.y;
            } else {
                newX = newX + point.x;
                newY = newY + point.y;
            }

            // Only the first pair starts a new subpath; later pairs become line segments, so "M 0
            // 0 10 0" moves to (0,0) and then draws a line to (10,0).
            if (first) {
                path.moveTo(newX, newY);
                first = false;
            } else {
                path.lineTo(newX, newY);
            }
        }
        return new float[]{newX, newY};
    }

    /**
     * Case rule as in applyMoveTo, but relative points chain from one to the next: "l 5 0 5 0"
     * from (1,1) draws to (6,1) and then to (11,1).
     */
    public static float[] applyLineTo(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
                newY = point.y;
            } else {
                newX = newX + point.x;
                newY = newY + point.y;
            }

            path.lineTo(newX, newY);
        }
        return new float[]{newX, newY};
    }

    /**
     * Reads only point.x and keeps y at lastY, so "H 7" from (2,3) draws to (7,3).
     */
    public static float[] applyHorizontalLine(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
            } else {
                newX = newX + point.x;
            }
            path.lineTo(newX, newY);
        }
        return new float[]{newX, newY};
    }

    /**
     * Mirror of applyHorizontalLine: reads only point.y and keeps x at lastX.
     */
    public static float[] applyVerticalLine(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newY = point.y;
            } else {
                newY = newY + point.y;
            }
            path.lineTo(newX, newY);
        }
        return new float[]{newX, newY};
    }

    /**
     * 返回控制点，供三次贝塞尔曲线的平滑使用
     */
    public static float[] applyCubic(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        float[] cxy = new float[6];
        int i = 0;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
                newY = point.y;
            } else {
                // Relative points are all offset from lastX/lastY rather than chained, because
                // both controls and the end of one segment share the same start point.
                newX = lastX + point.x;
                newY = lastY + point.y;
            }

            // Slots fill in data order: first control, second control, end point.
            cxy[i * 2] = newX;
            cxy[i * 2 + 1] = newY;

            i++;
        }

        path.cubicTo(cxy[0], cxy[1],
                cxy[2], cxy[3],
                cxy[4], cxy[5]);
        // Returns the end point plus the second control reflected about it; end (10,0) with second
        // control (8,2) gives (12,-2).
        return new float[]{newX, newY, newX - (cxy[2] - newX), newY - (cxy[3] - newY)};
    }

    /**
     * 平滑的三阶贝塞尔曲线
     */
    public static float[] applySmoothCubic(Path path, float last2X, float last2Y, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        float[] cxy = new float[4];
        int i = 0;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
                newY = point.y;
            } else {
                newX = lastX + point.x;
                newY = lastY + point.y;
            }

            cxy[i * 2] = newX;
            cxy[i * 2 + 1] = newY;

            i++;
        }
        // The first control comes from the reflected point of the previous curve; data supplies
        // only the second control and the end.
        path.cubicTo(last2X, last2Y,
                cxy[0], cxy[1],
                cxy[2], cxy[3]);

        // Reflects data's first point, which is this curve's second control, so further smooth
        // curves can chain.
        return new float[]{newX, newY, newX -(cxy[0] - newX), newY - (cxy[1] - newY)};
    }

    /**
     * 返回控制点，供二次贝塞尔曲线的平滑使用
     */
    public static float[] applyQuad(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        float[] cxy = new float[4];
        int i = 0;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
                newY = point.y;
            } else {
                newX = lastX + point.x;
                newY = lastY + point.y;
            }

            cxy[i * 2] = newX;
            cxy[i * 2 + 1] = newY;

            i++;
        }
        // data is read as the control point and then the end point.
        path.quadTo(cxy[0], cxy[1],
                cxy[2], cxy[3]);

        // Reflects the single control about the end, ready for a following smooth quadratic.
        return new float[]{newX, newY, newX - (cxy[0] - newX), newY - (cxy[1] - newY)};
    }

    /**
     * 平滑的二阶贝塞尔曲线
     */
    public static float[] applySmoothQuad(Path path, float last2X, float last2Y, String oper, List<PointF> data, float lastX, float lastY) {
        float newX = lastX;
        float newY = lastY;
        float[] cxy = new float[2];
        int i = 0;
        for (PointF point : data) {
            if (Character.isUpperCase(oper.charAt(0))) {
                newX = point.x;
                newY = point.y;
            } else {
                newX = lastX + point.x;
                newY = lastY + point.y;
            }

            cxy[i * 2] = newX;
            cxy[i * 2 + 1] = newY;

            i++;
        }
        // The control is the reflected point passed in, and that same control is reflected again
        // on return, so runs of smooth quadratics keep continuing the curve.
        path.quadTo(last2X, last2Y,
                cxy[0], cxy[1]);

        return new float[]{newX, newY, newX -(last2X - newX), newY - (last2Y - newY)};
    }

    /**
     * 画弧
     */
    public static float[] applyArc(Path path, String oper, List<PointF> data, float lastX, float lastY) {
        float newX;
        float newY;
        // Each PointF is flattened into two floats, so the array is twice the list size.
        float[] points = new float[data.size() << 1];
        int i = 0;

        for (PointF point : data) {
            points[i * 2] = point.x;
            points[i * 2 + 1] = point.y;
            i++;
        }

        // points: rx, ry, rotation, large-arc flag, sweep flag, x, y
        if (Character.isUpperCase(oper.charAt(0))) {
            newX = points[5];
            newY = points[6];
        } else {
            newX = lastX + points[5];
            newY = lastY + points[6];
        }

        // Any nonzero value counts as a set flag.
        boolean largeArcFlag = points[3] != 0.0f;
        boolean sweepFlag = points[4] != 0.0f;

        // The arc always starts at the current point lastX/lastY.
        addArcCurves(path, lastX, lastY, points[0], points[1], points[2], largeArcFlag, sweepFlag, newX, newY);

        // Only the end point is returned, so no reflected control is carried past an arc.
        return new float[]{newX, newY};
    }

    private static void addArcCurves(Path path, float lastX, float lastY, float r1, float r2, float angle, boolean largeArcFlag, boolean sweepFlag, float newX, float newY) {
        // When the endpoints coincide, nothing is drawn.
        if (lastX != newX || lastY != newY) {
            // A zero radius falls through to the straight line in the else branch.
            if (r1 != 0 && r2 != 0) {
                r1 = Math.abs(r1);
                r2 = Math.abs(r2);
                double angleRad = (float) Math.toRadians(angle % 360d);
                double cosAngle = Math.cos(angleRad);
                double sinAngle = Math.sin(angleRad);
                // Rotates half the start-to-end vector into the ellipse's unrotated frame.
                double p1xp = (double) (cosAngle * ((double) (lastX - newX) / 2) + sinAngle * ((double) (lastY - newY) / 2));
                double p1yp = (double) (-sinAngle * ((double) (lastX - newX) / 2) + cosAngle * ((double) (lastY - newY) / 2));
                double r1Sq = (double) (r1 * r1);
                double r2Sq = (double) (r2 * r2);
                double p1xpSq = p1xp * p1xp;
                double p1ypSq = p1yp * p1yp;
                double radiusCheck = p1xpSq / r1Sq + p1ypSq / r2Sq;
                // Radii too small to span both endpoints are scaled up together by
                // sqrt(radiusCheck); a value of 4 doubles both, putting the endpoints exactly on
                // the ellipse.
                if (radiusCheck > 1.0d) {
                    r1 *= (float) Math.sqrt(radiusCheck);
                    r2 *= (float) Math.sqrt(radiusCheck);
                    r1Sq = (double) (r1 * r1);
                    r2Sq = (double) (r2 * r2);
                }

                // Of the two possible centres, the sign picks the one that matches the flag
                // combination.
                double sign = largeArcFlag == sweepFlag ? -1.0d : 1.0d;
                double sq = (r1Sq * r2Sq - r1Sq * p1ypSq - r2Sq * p1xpSq) / (r1Sq * p1ypSq + r2Sq * p1xpSq);
                // Rounding can push the term slightly negative; clamping keeps the square root
                // real.
                sq = sq < 0.0d ? 0.0d : sq;
                double coef = sign * Math.sqrt(sq);
                double cxp = coef * ((double) r1 * p1yp / (double) r2);
                double cyp = coef * (-((double) r2 * p1xp / (double) r1));
                // Rotates the centre back and shifts it by the chord midpoint to get user
                // coordinates.
                double cx = cxp * cosAngle - cyp * sinAngle + (lastX + newX) / 2.0D;
                double cy = (lastY + newY) / 2.0D + cxp * sinAngle + cyp * cosAngle;
                double ux = (p1xp - cxp) / (double) r1;
                double uy = (p1yp - cyp) / (double) r2;
                double vx = (-p1xp - cxp) / (double) r1;
                double vy = (-p1yp - cyp) / (double) r2;
                double uLenSq = ux * ux + uy * uy;
                // theta1 is the start vector's angle; thetaArc is the signed angle from the start
                // vector to the end vector, with its sign taken from their cross product.
                double theta1 = Math.toDegrees((uy < 0.0D ? -1.0D : 1.0D) * Math.acos(ux / Math.sqrt(uLenSq)));
                double thetaArc = Math.toDegrees((ux * vy - uy * vx < 0.0D ? -1.0D : 1.0D)
                        * Math.acos((ux * vx + uy * vy) / Math.sqrt(uLenSq * (vx * vx + vy * vy))));
                // A cleared sweep flag forces a non-positive sweep and a set one a non-negative
                // sweep; for example -90 with the sweep flag set becomes 270.
                if (!sweepFlag && thetaArc > 0.0D) {
                    thetaArc -= 360.0D;
                } else if (sweepFlag && thetaArc < 0.0D) {
                    thetaArc += 360.0D;
                }

                float[] curvePoints = arcToBezierPoints(theta1 % 360.0D, thetaArc % 360.0D);
                // Scale, then rotate, then translate maps the unit-circle points onto the actual
                // ellipse.
                Matrix mat = new Matrix();
                mat.postScale(r1, r2);
                mat.postRotate(angle);
                mat.postTranslate((float) cx, (float) cy);

                mat.mapPoints(curvePoints);
                // The last point is replaced by the exact end so float drift cannot leave a gap
                // before the next command.
                curvePoints[curvePoints.length - 2] = newX;
                curvePoints[curvePoints.length - 1] = newY;

                // Each cubicTo consumes six floats: two controls and an end point.
                for (int i = 0; i < curvePoints.length; i += 6) {
                    path.cubicTo(curvePoints[i], curvePoints[i + 1],
                            curvePoints[i + 2], curvePoints[i + 3],
                            curvePoints[i + 4], curvePoints[i + 5]);
                }

            } else {
                path.lineTo(newX, newY);
            }

        }
    }

    /**
     * Splits a unit-circle arc into cubic segments of at most 90 degrees each.
     */
    private static float[] arcToBezierPoints(double theta1, double thetaArc) {
        int inclusive = 1;
        // A 200-degree arc gives 3 segments of about 66.7 degrees each.
        int div = (int) Math.ceil(Math.abs(thetaArc) / 90.0D);
        theta1 = Math.toRadians(theta1);
        thetaArc = Math.toRadians(thetaArc);
        float theta = (float) (thetaArc / (double) div);
        // Equals 4/3·tan(theta/4), the handle length for a unit-circle cubic; for 90 degrees it is
        // about 0.5523.
        double k = 1.3333333333333333D * Math.sin((double) theta / 2.0D) / (1.0D + Math.cos((double) theta / 2.0D));
        float[] va = new float[inclusive * (div * 6)];
        int startVaIndex = 0;

        for (int i = 0; i < div; ++i) {
            double theta0 = theta1 + (double) ((float) i * theta);
            double theta02 = theta0 + (double) theta;
            double ep1x = Math.cos(theta0);
            double ep1y = Math.sin(theta0);
            int index = startVaIndex + 1;
            // First control: the segment start pushed along its tangent (-sin, cos) by k.
            va[startVaIndex] = (float) (ep1x - k * ep1y);
            va[index++] = (float) (ep1y + k * ep1x);
            double ep2x = Math.cos(theta02);
            double ep2y = Math.sin(theta02);
            // Second control: the segment end pulled back along its own tangent by k.
            va[index++] = (float) (ep2x + k * ep2y);
            va[index++] = (float) (ep2y - k * ep2x);
            va[index++] = (float) ep2x;
            va[index++] = (float) ep2y;
            startVaIndex = index;
        }

        return va;
    }

    public static Path ellipsePath(Rect2 rect2) {
        // Start is taken as the centre and end as the x and y radii.
        float x = rect2.getStart().x;
        float y = rect2.getStart().y;
        float rx = rect2.getEnd().x;
        float ry = rect2.getEnd().y;
        float left =  x - rx;
        float top = y - ry;
        float right = x + rx;
        float bottom = y + ry;
        // The usual quarter-ellipse Bezier factor; rx 10 gives a handle of about 5.52.
        float cpx = rx * 0.5522848f;
        float cpy = ry * 0.5522848f;

        Path _path = new Path();
        // Four quarter curves run top, right, bottom, left and back to top.
        _path.moveTo( x, top );
        _path.cubicTo( x+cpx, top,  right, y-cpy,  right,y  );
        _path.cubicTo( right, y+cpy,  x+cpx,bottom,   x,bottom);
        _path.cubicTo( x-cpx,bottom,   left,y+cpy,   left,y  );
        _path.cubicTo( left, y-cpy,   x-cpx,top,   x, top  );
        _path.close();

        return _path;
    }

    public static Path rectPath(Oval rectF) {
        // Start is taken as the top-left corner and end as width and height; start (2,3) with end
        // (4,5) gives corners (2,3), (6,3), (6,8) and (2,8).
        Path path = new Path();
        path.moveTo(rectF.getStart().x, rectF.getStart().y);
        path.lineTo(rectF.getStart().x + rectF.getEnd().x, rectF.getStart().y);
        path.lineTo(rectF.getStart().x + rectF.getEnd().x, rectF.getStart().y + rectF.getEnd().y);
        path.lineTo(rectF.getStart().x, rectF.getStart().y + rectF.getEnd().y);
        path.close();
        return path;
    }
}
