/*
 * Implements all four TouchCallback methods with bodies that return false, so a subclass overrides
 * only the notifications it needs; ZoomController ignores these return values.
 */
package com.ixtafen.zaldelia.dot.art.touch;

/**
 * 空实现，方便后续按需重写回调。
 */
public class EmptyTouchCallback implements ZoomController.TouchCallback {
    /** {@inheritDoc} */
    @Override
    public boolean onTouchDown(float x, float y) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTransformChanged(float scale, float transX, float transY) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchUp(float x, float y) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTransformEnded(float scale, float transX, float transY) {
        return false;
    }
}
