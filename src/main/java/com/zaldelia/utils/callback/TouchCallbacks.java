/*
 * Holds the callback interface for scale gestures around a focus point.
 */
package com.zaldelia.utils.callback;

public class TouchCallbacks {
    public interface ScaleListener {
        boolean onScale(float scaleFactor, float focusX, float focusY);
    }

}
