/*
 * Type 2 gradient around center with a radius and a separate focal point, holding its stops as
 * parallel offsets and colors arrays.
 */
package com.zaldelia.svg.factory.path.gradient;

import android.graphics.PointF;

public class RadialGradient2 extends Gradient {

    public PointF center;
    public float radius;
    public PointF focalPoint;
    public float[] offsets;
    public int[] colors;

    /**
     * The arguments take focalPoint before radius, which is not the order the fields are declared
     * in.
     */
    public RadialGradient2(PointF center, PointF focalPoint, float radius, float[] offsets, int[] colors) {
        super(2);
        this.center = center;
        this.radius = radius;
        this.focalPoint = focalPoint;
        this.offsets = offsets;
        this.colors = colors;
    }

}
