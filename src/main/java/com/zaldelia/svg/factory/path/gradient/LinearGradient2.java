/*
 * Type 1 gradient along the line from startPoint to endPoint, where offsets[i] gives the position
 * of colors[i].
 */
package com.zaldelia.svg.factory.path.gradient;

import android.graphics.PointF;

public class LinearGradient2 extends Gradient {

    public PointF startPoint;
    public PointF endPoint;
    public float[] offsets;
    public int[] colors;

    /**
     * offsets 点的偏移量的值 相等于 colors的位置
     * colors 颜色
     */
    public LinearGradient2(PointF startPoint, PointF endPoint, float[] offsets, int[] colors) {
        super(1);
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // Both arrays are stored by reference, so changes made by the caller afterwards show up
        // here.
        this.offsets = offsets;
        this.colors = colors;
    }

}
