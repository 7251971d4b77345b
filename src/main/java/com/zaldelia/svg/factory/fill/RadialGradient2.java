/*
 * Radial gradient fill of type 2 with a center, a radius and a focal point. The offsets and colors
 * arrays are stored by reference and are read in step by index.
 */
package com.zaldelia.svg.factory.fill;

import android.graphics.PointF;

public class RadialGradient2 extends Fill {
    public PointF center;
    public float radius;
    public PointF focal;
    public float[] offsets;
    public int[] colors;

    /**
     * The parameter order puts focal before radius, unlike the field order, so callers must pass
     * the PointF arguments first.
     */
    public RadialGradient2(PointF center, PointF focal, float radius, float[] offsets, int[] colors) {
        super(2);
        this.center = center;
        this.radius = radius;
        this.focal = focal;
        this.offsets = offsets;
        this.colors = colors;
    }
}
