/*
 * Configures an Android Paint from a Gradient fill, applying the given alpha to every color. The
 * fill's type code picks the result: 0 sets a solid color, 1 sets a linear gradient shader and 2
 * sets a radial gradient shader. When a Matrix is given, the gradient geometry is mapped through
 * it before the shader is built. Any other type code leaves the paint with no shader and its color
 * unchanged.
 */
package com.zaldelia.svg.factory.measure;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;

import com.zaldelia.svg.factory.path.gradient.Gradient;
import com.zaldelia.svg.factory.path.gradient.LinearGradient2;
import com.zaldelia.svg.factory.path.gradient.RadialGradient2;
import com.zaldelia.utils.GeometryUtils;

public class FillPainter {


    public static void apply(Matrix transform, Paint paint, Gradient fill, int alpha) {
        // Cleared first because a shader left from an earlier gradient would override the solid
        // color set for type 0.
        paint.setShader(null);
        if (fill.getType() == 0) {
            paint.setColor(GeometryUtils.withAlpha(fill.getColor(), alpha));
        } else if (fill.getType() == 1) {
            // The cast relies on type 1 meaning LinearGradient2; any other class reporting 1
            // throws ClassCastException.
            LinearGradient2 gd = (LinearGradient2) fill;
            // The alpha-adjusted colors go into a new array, so the fill's own colors are left
            // unchanged.
            int[] colors = new int[gd.colors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = GeometryUtils.withAlpha(gd.colors[i], alpha);
            }
            if (transform != null) {
                // Packed as x0, y0, x1, y1 so that a single mapPoints call transforms both
                // endpoints in place.
                float[] points = new float[]{gd.startPoint.x, gd.startPoint.y, gd.endPoint.x, gd.endPoint.y};
                transform.mapPoints(points);
                android.graphics.LinearGradient g = new android.graphics.LinearGradient(
                        points[0], points[1], points[2], points[3],
                        colors, gd.offsets, gd.getTileMode());
                paint.setShader(g);
            } else {
                android.graphics.LinearGradient g = new android.graphics.LinearGradient(
                        gd.startPoint.x, gd.startPoint.y, gd.endPoint.x, gd.endPoint.y,
                        colors, gd.offsets, gd.getTileMode());
                paint.setShader(g);

            }
        } else if (fill.getType() == 2) {
            // As with type 1, type 2 must come with a RadialGradient2 or the cast fails.
            RadialGradient2 gd = (RadialGradient2) fill;
            float cx = gd.center.x;
            float cy = gd.center.y;
            float radius = gd.radius;
            int[] colors = new int[gd.colors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = GeometryUtils.withAlpha(gd.colors[i], alpha);
            }
            android.graphics.RadialGradient g;
            if (transform != null) {
                float[] center = new float[]{cx, cy};
                transform.mapPoints(center);
                // The center is mapped as a point and the radius by the transform's scale.
                g = new android.graphics.RadialGradient(
                        center[0], center[1],
                        transform.mapRadius(radius), colors, gd.offsets, gd.getTileMode());
            } else {
                g = new RadialGradient(cx, cy, radius, colors, gd.offsets, gd.getTileMode());
            }
            paint.setShader(g);
        }
    }
}
