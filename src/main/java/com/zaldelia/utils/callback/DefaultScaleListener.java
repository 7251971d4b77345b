/*
 * No-op ScaleListener that returns false for every scale event.
 */
package com.zaldelia.utils.callback;

public class DefaultScaleListener implements TouchCallbacks.ScaleListener {
    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        return false;
    }
}
