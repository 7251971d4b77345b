/*
 * Base class for drawable shapes. It holds identity (index, item id, tag), styling (stroke width,
 * fill, anchor) and the geometry that subclasses set: points and the Android Path to draw.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.fill.Fill;

public class Shape {
    private int index;
    private int itemId;
    private String tag;
    private String label;
    private PointF anchor;
    private float strokeWidth;
    private float alpha = 1;
    /**
     * Flat array whose layout depends on the subclass, such as x,y pairs for polygons or cx, cy, r
     * for circles.
     */
    protected float[] points;
    private Fill fill;
    protected Path path;


    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public float[] getPoints() {
        return points;
    }

    public void setIndex(int index) {
        this.index = index;
        // The label is one-based: index 0 gives "1".
        this.label = String.valueOf(index + 1);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public String getTag() {
        return tag;
    }

    public int getItemId() {
        return itemId;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Fill getFill() {
        return fill;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public void setFill(Fill fill) {
        this.fill = fill;
    }

    public Path getPath() {
        return path;
    }
}
