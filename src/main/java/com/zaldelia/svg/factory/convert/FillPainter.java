/*
 * Sets up an Android Paint for a Fill. The fill is either a solid colour or a linear or radial
 * gradient shader, and each colour first passes through GeometryUtils.withAlpha with the caller's
 * alpha. When a Matrix is given, the gradient geometry is mapped through it before the shader is
 * built. With a null matrix, the gradient stays in the fill's own coordinates.
 */
package com.zaldelia.svg.factory.convert;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;

import com.zaldelia.svg.factory.fill.Fill;
import com.zaldelia.svg.factory.fill.LinearGradient2;
import com.zaldelia.svg.factory.fill.RadialGradient2;
import com.zaldelia.utils.GeometryUtils;

public class FillPainter {

    /**
     * A type other than 0, 1 or 2 leaves the paint with no shader and its colour unchanged. Type 1
     * must be a LinearGradient2 and type 2 a RadialGradient2, or the cast throws
     * ClassCastException.
     */
    public static void applyFill(Matrix matrix, Paint paint, Fill fill, int alpha) {
        // Cleared first so that a gradient left by an earlier call does not override the solid
        // colour set below.
        paint.setShader(null);

        // type 0: solid color, 1: linear gradient, 2: radial gradient
        if (fill.getType() == 0) {
            paint.setColor(GeometryUtils.withAlpha(fill.getColor(), alpha));
        } else if (fill.getType() == 1) {
            LinearGradient2 gradient = (LinearGradient2) fill;
            // The adjusted colours go into a new array, so the gradient's own colours array is
            // never written to.
            int[] colors = new int[gradient.colors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = GeometryUtils.withAlpha(gradient.colors[i], alpha);
            }

            if (matrix != null) {
                // Start and end are packed as two x,y pairs, so one mapPoints call transforms both
                // in place.
                float[] pt1 = new float[4];
                pt1[0] = gradient.start.x;
                pt1[1] = gradient.start.y;
                pt1[2] = gradient.end.x;
                pt1[3] = gradient.end.y;
                matrix.mapPoints(pt1);
                paint.setShader(new LinearGradient(pt1[0], pt1[1], pt1[2], pt1[3], colors, gradient.offsets, gradient.getTileMode()));
            } else {
                paint.setShader(new LinearGradient(gradient.start.x, gradient.start.y, gradient.end.x, gradient.end.y, colors, gradient.offsets, gradient.getTileMode()));
            }
        } else if (fill.getType() == 2) {
            RadialGradient2 gradient = (RadialGradient2) fill;
            float x = gradient.center.x;
            float y = gradient.center.y;
            float radius = gradient.radius;
            RadialGradient shader;

            int[] colors = new int[gradient.colors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = GeometryUtils.withAlpha(gradient.colors[i], alpha);
            }

            if (matrix != null) {
                float[] centerPoint = new float[]{x, y};
                matrix.mapPoints(centerPoint);
                // The centre is mapped and the radius is scaled by the matrix, so the gradient
                // follows both the position and the size of the shape.
                shader = new RadialGradient(centerPoint[0], centerPoint[1], matrix.mapRadius(radius), colors, gradient.offsets, gradient.getTileMode());
            } else {
                shader = new RadialGradient(x, y, radius, colors, gradient.offsets, gradient.getTileMode());
            }
            paint.setShader(shader);
        }
    }

}
