/*
 * Linear gradient fill of type 1 between a start and an end point. The offsets and colors arrays
 * are stored by reference and are read in step by index.
 */
package com.zaldelia.svg.factory.fill;

import android.graphics.PointF;

public class LinearGradient2 extends Fill {
    public PointF start;
    public PointF end;
    public float[] offsets;
    public int[] colors;

    public LinearGradient2(PointF start, PointF end, float[] offsets, int[] colors) {
        super(1);
        this.start = start;
        this.end = end;
        this.offsets = offsets;
        this.colors = colors;
    }
}
