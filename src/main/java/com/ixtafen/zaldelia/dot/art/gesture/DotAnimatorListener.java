/*
 * TransformListener whose callbacks all do nothing and return false, so subclasses can override
 * only the events they use.
 */
package com.ixtafen.zaldelia.dot.art.gesture;

public class DotAnimatorListener implements DotAnimator.TransformListener {

    @Override
    public boolean onTransformed(float scale, float x, float y) {
        return false;
    }

    @Override
    public boolean onTransformEnd(float scale, float x, float y) {
        return false;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onDown(float x, float y) {
        return false;
    }
}
