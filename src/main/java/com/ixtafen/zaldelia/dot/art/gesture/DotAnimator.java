/*
 * Turns touch input into a uniform scale-plus-translation Matrix for showing content inside a
 * view, and animates that matrix back into bounds or toward given targets. onTouchEvent sends
 * one-finger moves to dragging and two-finger moves to pinch scaling about the finger midpoint,
 * and both change the single matrix field. setSizes must be given positive content dimensions for
 * recalculateFit to set fitScale, the centring offsets and the scale range, which getCorrection
 * and animateReset then measure against. Changes are reported to the TransformListener with the
 * current scale and translation, and the animating flag keeps onUp from starting a settle while a
 * post-pinch animation runs.
 */
package com.ixtafen.zaldelia.dot.art.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zaldelia.utils.GeometryUtils;
import com.zaldelia.utils.MatrixUtils;

public class DotAnimator {

    private final TransformListener listener;

    /**
     * Current content transform; only uniform scales and translations are written into it, so
     * MSCALE_X stands for both axes.
     */
    private Matrix matrix;

    private float maxScale;
    private float minScale;

    /**
     * Float.MAX_VALUE until setSizes runs, so the damping ratio in translateBy is near zero and
     * drags pass through undamped; the float copies keep the ratios out of int division.
     */
    private float viewWidthFloat = Float.MAX_VALUE;
    private float viewHeightFloat = Float.MAX_VALUE;
    private int viewWidth;
    private int viewHeight;

    private boolean animating = false;

    /**
     * When true, drags are damped while out of bounds and onUp animates the content back inside.
     */
    private boolean bounded = false;

    /**
     * Fitted, centred transform from recalculateFit; getCorrection measures translation relative
     * to these offsets.
     */
    private float fitScale;
    private float offsetX;
    private float offsetY;

    /**
     * Extra distance the content may sit past its bounds, allowed only above minScale, before
     * getCorrection reports a correction.
     */
    private float edgeSlackX;
    private float edgeSlackY;

    /**
     * When true, a pinch may shrink below minScale, and lifting one pinch finger starts
     * onSettleStart.
     */
    private boolean freeScale = false;

    /**
     * Last single-pointer position; each drag translates by the difference from it.
     */
    private float lastX;
    private float lastY;

    /**
     * Finger distance and midpoint at the previous pinch event; onScale turns their change into a
     * scale factor and a pan.
     */
    private double span;
    private float midX;
    private float midY;
    private int contentWidth = 0;
    private int contentHeight = 0;

    public DotAnimator(TransformListener listener) {
        this.listener = listener;
        // Until setSizes or setScaleRange runs, the scale range is effectively open.
        minScale = Float.MIN_VALUE;
        maxScale = Float.MAX_VALUE;
        matrix = new Matrix();
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * With a non-positive content dimension recalculateFit returns early, so the earlier fit,
     * scale range and matrix stay as they were.
     */
    public void setSizes(int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        this.viewWidth = viewWidth;
        this.viewWidthFloat = viewWidth;
        this.viewHeight = viewHeight;
        this.viewHeightFloat = viewHeight;

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        recalculateFit();
    }

    /**
     * The next recalculateFit overwrites both values, so a custom range has to be set after
     * setSizes.
     */
    public void setScaleRange(float minScale, float maxScale) {
        this.maxScale = maxScale;
        this.minScale = minScale;
    }

    public void setEdgeSlack(float edgeSlackX, float edgeSlackY) {
        this.edgeSlackX = edgeSlackX;
        this.edgeSlackY = edgeSlackY;
    }

    /**
     * Returns the fitted scale and centring offsets, not the live matrix values.
     */
    public float[] getState() {
        return new float[] { fitScale, offsetX, offsetY };
    }

    public void animateReset(long duration, long delay, final FinishCallback callback) {
        if (contentWidth > 0) {
            float centerX = contentWidth / 2f;
            float centerY = contentHeight / 2f;
            // Example: 200x100 content in a 400x400 view moves content point (100, 50) to view
            // point (200, 200) while scaling to minScale.
            animateTo(minScale, centerX, centerY, viewWidthFloat / 2f, viewHeightFloat / 2f, duration, delay, callback);
            return;
        }
        // Without a content size, scale is interpolated from the current value to minScale,
        // starting from the current translation.
        float originScale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float originTransX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float originTransY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", originTransX),
                PropertyValuesHolder.ofFloat("y", originTransY),
                PropertyValuesHolder.ofFloat("scale", minScale - originScale))
                .setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setStartDelay(delay);
        valueAnimator.addUpdateListener(animation -> onResetUpdate(originScale, originTransX, originTransY, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        valueAnimator.start();
    }

    // Scales to the given value while moving content point (oldX, oldY) to view point (newX, newY).
    public void animateTo(float scale, float oldX, float oldY, float newX, float newY, long duration, long delay, final FinishCallback callback) {
        // The content point is mapped through the current matrix to find where it sits on screen
        // now; the animated x and y are offsets toward the target screen point, and scale is an
        // offset from the starting scale.
        float originScale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float originTransX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float originTransY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        // A target below the current minimum lowers minScale for good, so later pinches and resets
        // can reach it.
        if (scale < minScale) minScale = scale;
        float[] src = new float[] { oldX, oldY };
        float[] oldPos = new float[] { 0, 0 };
        matrix.mapPoints(oldPos, src);
        float[] newPos = new float[] { newX, newY };
        ValueAnimator valueAnimator = ValueAnimator
                .ofPropertyValuesHolder(
                        PropertyValuesHolder.ofFloat("x", newPos[0] - oldPos[0]),
                        PropertyValuesHolder.ofFloat("y", newPos[1] - oldPos[1]),
                        PropertyValuesHolder.ofFloat("scale", scale - originScale))
                .setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setStartDelay(delay);
        valueAnimator.addUpdateListener(animation -> onAnimateToUpdate(src, originTransX, originTransY, originScale, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Rebuilds dstMatrix from the scale and translation alone, which reproduces the internal
     * matrix because only uniform transforms are written to it.
     */
    public void applyTo(Matrix dstMatrix) {
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float transY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        dstMatrix.setScale(scale, scale);
        dstMatrix.postTranslate(transX, transY);
    }

    /**
     * Replaces the whole matrix and does not notify the listener.
     */
    public void setTransform(float scale, float transX, float transY) {
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
    }

    public void setFreeScale(boolean freeScale) {
        this.freeScale = freeScale;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
    }

    private void refresh() {
        notifyTransform();
    }

    // Fits the content into the view, centred, and derives the scale range from it.
    private void recalculateFit() {
        int canvasW = viewWidth;
        int canvasH = viewHeight;
        int bmpW = contentWidth;
        int bmpH = contentHeight;
        if (bmpW <= 0 || bmpH <= 0) {
            return;
        }
        float canvasRatio = (float) canvasW / (float) canvasH;
        float bmpRatio = (float) bmpW / (float) bmpH;
        // A view ratio at or below the content ratio fits by width, otherwise by height; e.g. a
        // 400x300 view and 200x100 content give 1.33 <= 2, so fitScale = 2, offsetX = 0 and
        // offsetY = (300 - 200) / 2 = 50.
        if (canvasRatio <= bmpRatio) {
            fitScale = (float) canvasW / (float) bmpW;
        } else {
            fitScale = (float) canvasH / (float) bmpH;
        }
        minScale = fitScale;
        // Zoom is capped at 24 times the fit scale or 10, whichever is lower; a fitScale of 0.5
        // gives min(12, 10) = 10.
        maxScale = Math.min(minScale * 24f, 10f);
        offsetX = (canvasW - bmpW * fitScale) / 2f;
        offsetY = (canvasH - bmpH * fitScale) / 2f;
        setTransform(fitScale, offsetX, offsetY);
        notifyTransformEnd();
    }

    /**
     * Masking the action separates secondary-finger down and up events from the primary ones;
     * moves with three or more pointers do nothing.
     */
    public void onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (count == 1) {
                    onDrag(event);
                } else if (count == 2) {
                    onScale(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondPointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
        }
    }

    private void onDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        listener.onDown(lastX, lastY);
    }

    private void onSecondPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // The second finger's landing reports a tap at pointer 0's position, then records the
            // pinch baseline.
            notifyTap(event);
            span = spanOf(event);
            midX = (event.getX(0) + event.getX(1)) / 2;
            midY = (event.getY(0) + event.getY(1)) / 2;
        }
    }

    private void onDrag(MotionEvent event) {
        translateBy(event.getX() - lastX, event.getY() - lastY);
        lastX = event.getX();
        lastY = event.getY();
        notifyMoved();
    }

    /**
     * The scale step is the ratio of the new finger distance to the previous one; fingers moving
     * from 100 to 120 px apart ask for 1.2 times the current scale. The midpoint shift is applied
     * as a pan first, then the factor from GeometryUtils.getFitScale, with minScale or, under
     * freeScale, Float.MIN_VALUE as the lower limit, is applied about the new midpoint so the
     * content follows the fingers.
     */
    private void onScale(MotionEvent event) {
        float scale;
        double newSpan = spanOf(event);
        scale = (float) (newSpan / span);
        span = newSpan;
        float newMidX = (event.getX(0) + event.getX(1)) / 2;
        float newMidY = (event.getY(0) + event.getY(1)) / 2;
        translateBy(newMidX - midX, newMidY - midY);
        midX = newMidX;
        midY = newMidY;
        float currentScale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float newScale = scale * currentScale;
        float fitScale;
        if (freeScale) {
            fitScale = GeometryUtils.getFitScale(currentScale, newScale, Float.MIN_VALUE, maxScale);
        } else {
            fitScale = GeometryUtils.getFitScale(currentScale, newScale, minScale, maxScale);
        }
        matrix.postScale(fitScale, fitScale, midX, midY);
        refresh();
    }

    private void onSecondPointerUp(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            if (freeScale) {
                onSettleStart();
            }
            // The finger that stays down becomes the drag origin, so the next single-finger move
            // does not jump.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
            listener.onDown(lastX, lastY);
        }
    }

    /**
     * Below minScale, runs a full reset; within range but out of bounds, slides back; otherwise
     * clears animating at once. In the first two cases the finish callback clears the flag.
     */
    private void onSettleStart() {
        animating = true;
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float[] corrected = getCorrection();

        if (scale < minScale) {
            animateReset(160, 0, () -> stopAnimating());
        } else if (corrected[0] != 0 || corrected[1] != 0) {
            animateSettle(corrected[0], corrected[1], () -> stopAnimatingAfterSettle());
        } else {
            animating = false;
        }
    }

    /**
     * Cancel is handled like up, and a tap is reported for both; no settle starts while a
     * post-pinch animation holds animating.
     */
    private void onUp(MotionEvent event) {
        if (!animating && bounded) {
            float[] corrected = getCorrection();
            if (corrected[0] != 0 || corrected[1] != 0) {
                animateSettle(corrected[0], corrected[1], null);
            }
        }
        notifyTap(event);
    }

    private void stopAnimatingAfterSettle() {
        animating = false;
    }

    private void stopAnimating() {
        animating = false;
    }

    /**
     * Keeps the starting scale and slides the translation by (x, y) over 160 ms.
     */
    private void animateSettle(float x, float y, final FinishCallback callback) {
        float scaleStart = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float offsetXStart = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float offsetYStart = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", x),
                PropertyValuesHolder.ofFloat("y", y)).setDuration(160);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> onSettleUpdate(scaleStart, offsetXStart, offsetYStart, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        valueAnimator.start();
    }

    private void onSettleUpdate(float originScale, float originTransX, float originTransY, ValueAnimator animation) {
        float newX = (float) animation.getAnimatedValue("x");
        float newY = (float) animation.getAnimatedValue("y");
        matrix.setScale(originScale, originScale);
        matrix.postTranslate(originTransX + newX, originTransY + newY);
        notifyMoved();
    }

    private void onResetUpdate(float originScale, float originTransX, float originTransY, ValueAnimator animation) {
        float scaleOfs = (float) animation.getAnimatedValue("scale");
        float x = (float) animation.getAnimatedValue("x");
        float y = (float) animation.getAnimatedValue("y");
        // Frames go through setScaleAndTranslate, so they are reported with onTransformed rather
        // than onTransformEnd.
        setScaleAndTranslate(originScale + scaleOfs, originTransX - x + offsetX, originTransY - y + offsetY);
    }

    private void onAnimateToUpdate(float[] src, float originTransX, float originTransY, float originScale, ValueAnimator animation) {
        float scaleOfs = (float) animation.getAnimatedValue("scale");
        float x = (float) animation.getAnimatedValue("x");
        float y = (float) animation.getAnimatedValue("y");
        // Subtracting src times the scale change keeps content point src at its starting screen
        // position while scaling, so only x and y move it: at the end x equals newPos minus oldPos
        // and the point lands on the target.
        setTransform(originScale + scaleOfs, x + originTransX - src[0] * scaleOfs, y + originTransY - src[1] * scaleOfs);
        notifyMoved();
    }

    private void setScaleAndTranslate(float scale, float transX, float transY) {
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        refresh();
    }

    // Translation that would bring the content back within its allowed bounds; zero when already inside.
    private float[] getCorrection() {
        // Allowed translation, relative to the fitted offsets, runs from -(content size times the
        // scale above minScale) - slack up to +slack. E.g. contentWidth 200, minScale 2, scale 3,
        // slack 0 gives the range [-200, 0], and a transX of 30 yields a correction of -30.
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X) - offsetX;
        float transY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y) - offsetY;
        float scaleOfs;
        float maxTransX;
        float maxTransY;
        if (contentWidth > 0) {
            scaleOfs = scale < minScale ? 0f : (scale - minScale);
            maxTransX = contentWidth * scaleOfs;
            scaleOfs = scale < minScale ? 0f : (scale - minScale);
            maxTransY = contentHeight * scaleOfs;
        } else {
            scaleOfs = scale < minScale ? 0f : (scale - minScale);
            maxTransX = viewWidthFloat * scaleOfs;
            scaleOfs = scale < minScale ? 0f : (scale - minScale);
            maxTransY = viewHeightFloat * scaleOfs;
        }
        // At or below minScale there is no slack, so the only allowed translation is the fitted
        // position itself.
        float baseCorrectX = scale <= minScale ? 0f : edgeSlackX;
        float baseCorrectY = scale <= minScale ? 0f : edgeSlackY;
        float lowerTransX = -maxTransX - baseCorrectX;
        float highTransX = baseCorrectX;
        float lowerTransY = -maxTransY - baseCorrectY;
        float highTransY = baseCorrectY;
        float correctionX = transX > highTransX + 0 ? -transX + highTransX : (transX < lowerTransX ? lowerTransX - transX : 0);
        float correctionY = transY > highTransY + 0 ? -transY + highTransY : (transY < lowerTransY ? lowerTransY - transY : 0);
        return new float[] { correctionX, correctionY };
    }

    /**
     * Euclidean distance between pointers 0 and 1.
     */
    private double spanOf(MotionEvent event) {
        return Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
    }

    // When bounded, movement is damped the further the content is pulled out of bounds.
    private void translateBy(float x, float y) {
        if (bounded) {
            float[] corrected = getCorrection();
            if (corrected[0] != 0) {
                // Overshoot is normalized against half the view size, capped at 1 and eased as (1
                // - t)^2: an overshoot of a quarter of the view width gives t = 0.5 and keeps 25%
                // of the move, and half the width or more stops it.
                float normalized = Math.abs(corrected[0]) > (viewWidthFloat / 2f) ? 1f : (Math.abs(corrected[0]) * 2f / viewWidthFloat);
                x *= easeOut(normalized);
            }
            if (corrected[1] != 0) {
                float normalized = Math.abs(corrected[1]) > (viewHeightFloat / 2f) ? 1f : (Math.abs(corrected[1]) * 2f / viewHeightFloat);
                y *= easeOut(normalized);
            }
        }
        matrix.postTranslate(x, y);
    }

    private float easeOut(float t) {
        return (float) Math.pow(1 - t, 2);
    }

    /**
     * Drags, settle frames and animateTo frames report through onTransformEnd, while pinch steps
     * and reset frames report through onTransformed.
     */
    private void notifyMoved() {
        notifyTransformEnd();
    }

    private void notifyTransform() {
        listener.onTransformed(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y));
    }

    private void notifyTransformEnd() {
        listener.onTransformEnd(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y));
    }

    private void notifyTap(MotionEvent event) {
        listener.onTap(event.getX(), event.getY());
    }

    /**
     * The boolean results of these callbacks are not read by DotAnimator.
     */
    public interface TransformListener {
        boolean onTransformed(float scale, float x, float y);
        boolean onTransformEnd(float scale, float x, float y);
        boolean onTap(float x, float y);
        boolean onDown(float x, float y);
    }

    /**
     * Called from an animation's end listener when given non-null.
     */
    public interface FinishCallback {
        void onFinished();
    }
}
