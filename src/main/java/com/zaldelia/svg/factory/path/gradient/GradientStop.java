package com.zaldelia.svg.factory.path.gradient;

public class GradientStop {

    // The definition of an SVG's gradient stop.
    public int color;
    /**
     * SVG limits stop offsets to the range 0 to 1.
     */
    public float offset; // 偏移量

}
