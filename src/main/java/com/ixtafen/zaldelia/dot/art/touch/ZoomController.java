/*
 * Turns single-finger drags and two-finger pinches into a uniform scale plus translation held in
 * one Matrix, and reports each new transform to a TouchCallback. setSizes must run first: it
 * computes the fit scale and centring offsets, sets minScale and maxScale, and resets the matrix.
 * onTouchEvent routes gestures to pan and pinch handlers that share lastX/lastY, midX/midY and
 * lastSpan. Overflow past the rest position plus boundX/boundY damps panning, and on release
 * ValueAnimators bounce or reset the image; the animating flag blocks onUp from starting a second
 * bounce while settleBounds runs.
 */
package com.ixtafen.zaldelia.dot.art.touch;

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

/**
 * 缩放控制器，负责处理双指缩放、拖拽平移、边界回弹等逻辑。
 * 通过 {@link Matrix} 维护画面变换状态，并通过 {@link TouchCallback} 通知外部变化。
 */
public class ZoomController {

    /** 视图宽高。 */
    private int screenWidth;
    private int screenHeight;
    /**
     * These are Float.MAX_VALUE until setSizes runs, so before then the damping ratios in
     * translateWithDamping are near zero and drags pass almost undamped.
     */
    private float screenWidthF = Float.MAX_VALUE;
    private float screenHeightF = Float.MAX_VALUE;

    /** 当前处于动画播放状态的标志。 */
    private boolean animating = false;
    /** 是否允许平移操作。 */
    private boolean movable = false;
    /** 是否允许缩小到最小倍率以下，抬指后再回弹。 */
    private boolean zoomLocked = false;
    /** 缩放范围。 */
    private float minScale;
    /**
     * Both start at the widest float range and are overwritten by computeFit or setScaleLimits;
     * animateZoomIn may lower minScale further.
     */
    private float maxScale;
    /** 图片原始宽高，用于计算边界。 */
    private int imageWidth = 0;
    /**
     * Stays 0 until setSizes runs; getOverflowOffsets and animateReset test imageWidth > 0 and
     * otherwise fall back to bounds and a reset based on the view size.
     */
    private int imageHeight = 0;
    /** 初始适配缩放与偏移。 */
    private float fitScale;
    /**
     * The centring translation at fitScale. getOverflowOffsets measures translation relative to
     * these values, so (offsetX, offsetY) is the rest position at or below minScale.
     */
    private float offsetX;
    private float offsetY;
    /** 当前变换矩阵。 */
    private Matrix matrix;
    /** 事件回调接口。 */
    private final TouchCallback callback;
    /** 手势过程中临时记录的坐标信息。 */
    private float midX, midY;
    /**
     * The last single-finger position. onMove subtracts it to get the drag delta, and onPointerUp
     * resets it to the remaining finger so the next move does not jump.
     */
    private float lastX, lastY;
    /**
     * The finger distance at the previous pinch event; each onPointerMove divides the new distance
     * by it to get an incremental scale factor.
     */
    private double lastSpan;
    // 可移动范围
    private float boundX, boundY;

    /**
     * 构造方法，传入状态回调。
     *
     * @param callback 用于接收缩放状态变化的回调
     */
    public ZoomController(TouchCallback callback) {
        // The touch handlers call the callback without null checks, so it must not be null.
        this.callback = callback;
        // Float.MIN_VALUE is the smallest positive float, so until limits are set the pinch range
        // is effectively unbounded.
        minScale = (Float.MIN_VALUE);
        maxScale = (Float.MAX_VALUE);
        matrix = new Matrix();
    }

    // 设置视图与图片尺寸
    public void setSizes(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
        // Each call rebuilds the fit, overwriting any limits from setScaleLimits and discarding
        // the current zoom and pan.
        this.screenWidth = viewWidth;
        screenWidthF = viewWidth;
        this.screenHeight = viewHeight;
        screenHeightF = viewHeight;
        this.imageWidth = drawableWidth;
        this.imageHeight = drawableHeight;
        computeFit();
    }

    /**
     * 根据宽高比例计算初始适配缩放与偏移。
     * 视图宽高比不大于图片宽高比时按宽度适配，否则按高度适配。
     */
    private void computeFit() {
        // Example: a 1080x1920 view (ratio 0.5625) and a 1000x1000 image (ratio 1) take the width
        // branch, giving fitScale 1.08, maxScale min(25.92, 10) = 10, offsetX 0 and offsetY (1920
        // - 1080) / 2 = 420.
        float viewRatio = (float) screenWidth / screenHeight;
        float imgRatio = (float) imageWidth / imageHeight;

        if (viewRatio <= imgRatio) { // 横向贴边
            fitScale = (float) screenWidth / imageWidth;
        } else { // 纵向贴边
            fitScale = (float) screenHeight / imageHeight;
        }

        minScale = fitScale;
        maxScale = Math.min(minScale * 24, 10.0F);

        offsetX = (screenWidth - imageWidth * fitScale) / 2f;
        offsetY = (screenHeight - imageHeight * fitScale) / 2f;

        // setTransform replaces the whole matrix and sends no callback, so dispatchChanged follows
        // it.
        setTransform(fitScale, offsetX, offsetY);

        // 通知外部当前缩放与位移
        dispatchChanged();
    }

    /**
     * 获取初始适配缩放与居中偏移。
     *
     * @return 长度为 3 的数组 {scale, offsetX, offsetY}
     */
    public float[] getTransformState() {
        // Returns the values fixed by computeFit, not the live matrix; the current transform comes
        // from applyTo or the callbacks.
        return new float[]{fitScale, offsetX, offsetY};
    }

    /**
     * 将当前变换矩阵的值应用到目标矩阵。
     */
    public void applyTo(Matrix out) {
        // Only the X scale and the translation are copied, because the controller only ever sets
        // or multiplies equal X and Y scale.
        float s = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float tx = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float ty = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        out.setScale(s, s);
        out.postTranslate(tx, ty);
    }

    /**
     * 控制是否允许平移操作。
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * 控制是否允许缩小到最小倍率以下。
     */
    public void setZoomLocked(boolean lock) {
        this.zoomLocked = lock;
    }

    /**
     * 获取允许的最大缩放倍数。
     */
    public float getMaxScale() {
        return maxScale;
    }

    /**
     * 获取允许的最小缩放倍数。
     */
    public float getMinScale() {
        return minScale;
    }

    /**
     * 设置可平移范围的最大偏移量。
     *
     * @param boundX 水平可移动范围
     * @param boundY 垂直可移动范围
     */
    public void setBounds(float boundX, float boundY) {
        this.boundX = boundX;
        this.boundY = boundY;
    }

    /**
     * 通过平滑动画移动并缩放当前画面，使图片上的指定点移到视图中的指定位置。
     *
     * @param toScale     目标缩放倍数
     * @param imageWidth  图片坐标系中目标点横坐标
     * @param imageHeight 图片坐标系中目标点纵坐标
     * @param screenX     目标屏幕横坐标
     * @param screenY     目标屏幕纵坐标
     * @param duration    动画时长（毫秒）
     * @param delay       动画延迟时间（毫秒）
     * @param listener    动画结束监听
     */
    public void animateZoomIn(float toScale,
                              float imageWidth, float imageHeight, float screenX, float screenY,
                              long duration, long delay,
                              OnResetListener listener) {
        // The start values are captured once, and every frame rebuilds the matrix from them, so
        // each frame depends only on the animated values and not on the previous frame.
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float transY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);

        // Lowering minScale stops settleBounds from snapping a zoom-out target back to the old
        // minimum; the lowered value persists until setSizes or setScaleLimits runs.
        if (toScale < this.minScale) {
            this.minScale = toScale;
        }
        // 目标：把图片上的目标点拉到指定屏幕位置
        float[] imgCenter = new float[]{imageWidth, imageHeight}; // 目标点（图片坐标）
        float[] imgCenterScreen = new float[2];
        // The imageWidth and imageHeight parameters are the target point in image coordinates;
        // mapPoints gives where that point currently sits on screen.
        matrix.mapPoints(imgCenterScreen, imgCenter);                // 目标点映射到屏幕

        // 求平移增量，让目标点与指定屏幕位置重合
        float[] viewCenter = new float[]{screenX, screenY};

        // Each holder animates a delta: x and y are the screen distance the point must travel, and
        // scale is the change from the current scale to toScale.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofFloat("x", viewCenter[0] - imgCenterScreen[0]),
                        PropertyValuesHolder.ofFloat("y", viewCenter[1] - imgCenterScreen[1]),
                        PropertyValuesHolder.ofFloat("scale", toScale - scale))
                .setDuration(duration);

        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(delay);
        animator.addUpdateListener(anim -> onZoomAnimationUpdate(imgCenter, transX, transY, scale, anim));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onResetResult();
                }
            }
        });
        animator.start();
    }

    /**
     * 每一帧执行的缩放动画更新逻辑。
     *
     * @param imgCenter 目标点图片坐标
     * @param transX    初始水平偏移
     * @param transY    初始垂直偏移
     * @param scale     初始缩放值
     * @param anim      当前动画对象
     */
    private void onZoomAnimationUpdate(float[] imgCenter, float transX, float transY, float scale, ValueAnimator anim) {
        float deltaScale = (float) anim.getAnimatedValue("scale");
        float deltaX = (float) anim.getAnimatedValue("x");
        float deltaY = (float) anim.getAnimatedValue("y");

        // Subtracting deltaScale times the image point cancels the drift the added scale would
        // cause, so the point sits at its start screen position plus (deltaX, deltaY). Example:
        // scale 1, translation 0, point x 100, toScale 2, screenX 540. Halfway, deltaScale 0.5 and
        // deltaX 220 give scale 1.5 and translation 170, which puts the point at 150 + 170 = 320 =
        // 100 + 220.
        this.setTransform(scale + deltaScale, transX + deltaX - deltaScale * imgCenter[0], transY + deltaY - deltaScale * imgCenter[1]);
        notifyChanged();
    }

    /**
     * 将当前画面重置至最小缩放且居中显示。
     *
     * @param duration 动画时长
     * @param delay    动画延迟
     * @param listener 动画完成回调
     */
    public void animateReset(long duration, long delay, OnResetListener listener) {
        // With a known image size the reset is a zoom-in that brings the image centre to the view
        // centre at minScale, which may be below fitScale if animateZoomIn or setScaleLimits
        // lowered it.
        if (imageWidth > 0) {
            animateZoomIn(minScale, imageWidth / 2f, imageHeight / 2f, screenWidthF / 2, screenHeightF / 2, duration, delay, listener);
            return;
        }
        // Without an image size, the animated x and y end at the captured translation, so the
        // final matrix has scale minScale and translation (offsetX, offsetY).
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float transY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("x", transX), PropertyValuesHolder.ofFloat("y", transY), PropertyValuesHolder.ofFloat("scale", minScale - scale))
                .setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setStartDelay(delay);
        animator.addUpdateListener(anim -> onResetAnimationUpdate(scale, transX, transY, anim));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onResetResult();
                }
            }
        });
        animator.start();
    }

    /**
     * 重置动画每一帧的更新逻辑。
     *
     * @param scale  初始缩放值
     * @param transX 初始水平偏移
     * @param transY 初始垂直偏移
     * @param anim   动画实例
     */
    private void onResetAnimationUpdate(float scale, float transX, float transY, ValueAnimator anim) {
        float deltaScale = (float) anim.getAnimatedValue("scale");
        float tX = (float) anim.getAnimatedValue("x");
        float tY = (float) anim.getAnimatedValue("y");
        // Each frame is reported through onTransformEnded via setTransformAndNotify, unlike the
        // zoom-in path, which uses onTransformChanged.
        setTransformAndNotify(scale + deltaScale, transX - tX + offsetX, transY - tY + offsetY);
    }

    /**
     * 设置矩阵缩放与位移。
     *
     * @param s  缩放系数
     * @param tx 水平位移
     * @param ty 垂直位移
     */
    public void setTransform(float s, float tx, float ty) {
        // Public and silent: it replaces the whole matrix with a uniform scale followed by a
        // translation and sends no callback.
        matrix.setScale(s, s);
        matrix.postTranslate(tx, ty);
    }

    /**
     * 设置矩阵缩放与位移，并立即通知监听者。
     *
     * @param s  缩放系数
     * @param tx 水平位移
     * @param ty 垂直位移
     */
    private void setTransformAndNotify(float s, float tx, float ty) {
        matrix.setScale(s, s);
        matrix.postTranslate(tx, ty);
        notifyEnded();
    }

    /**
     * 设置缩放的最小与最大倍数。
     *
     * @param min 最小缩放倍数
     * @param max 最大缩放倍数
     */
    public void setScaleLimits(float min, float max) {
        // These values hold until the next setSizes, whose computeFit overwrites both.
        this.maxScale = max;
        this.minScale = min;
    }

    /**
     * 响应触摸事件，区分单指平移与双指缩放。
     *
     * @param event 触摸事件
     */
    public void onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // ACTION_MASK strips the pointer index bits, so down and up events of extra fingers match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger pans and two fingers pinch; moves with three or more fingers change
                // nothing.
                if (pointerCount == 1) {
                    onMove(event);
                } else if (pointerCount == 2) {
                    onPointerMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            default:
                break;
        }
    }

    /**
     * 处理单指按下事件。
     */
    private void onDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        callback.onTouchDown(lastX, lastY);
    }

    /**
     * 处理单指移动事件。
     */
    private void onMove(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        // The delta is measured from the previous event rather than the down point, so damping is
        // applied step by step.
        float dx = currentX - lastX;
        float dy = currentY - lastY;
        translateWithDamping(dx, dy);
        lastX = event.getX();
        lastY = event.getY();
        notifyChanged();
    }

    /**
     * 处理单指抬起事件。
     */
    private void onUp(MotionEvent event) {
        // Skipped while a settle animation runs, so a final lift during settleBounds does not
        // start a second bounce; ACTION_CANCEL takes the same path.
        if (!animating && movable) {
            float[] offsets = getOverflowOffsets();
            if (offsets[0] != 0 || offsets[1] != 0) {
                animateBackToBounds(offsets[0], offsets[1], null);
            }
        }
        notifyTouchUp(event);
    }

    /**
     * 将触摸结束事件通知外部回调。
     */
    private void notifyTouchUp(MotionEvent event) {
        callback.onTouchUp(event.getX(), event.getY());
    }

    /**
     * 处理双指按下事件，记录初始缩放跨度与中心点。
     */
    private void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // The callback sees the single-finger touch end before the pinch begins.
            notifyTouchUp(event);
            // Baseline span and midpoint for the first onPointerMove.
            lastSpan = getSpan(event);
            midX = (event.getX(0) + event.getX(1)) / 2f;
            midY = (event.getY(0) + event.getY(1)) / 2f;
        }
    }

    /**
     * 处理双指移动事件，实现缩放与偏移。
     */
    private void onPointerMove(MotionEvent event) {
        // Example: a span of 200 followed by 300 gives a factor of 1.5, so at scale 2 the
        // requested scale is 3.
        float scaleFactor = (float) (getSpan(event) / lastSpan);
        lastSpan = getSpan(event);
        float currentMidX = (event.getX(0) + event.getX(1)) / 2f;
        float currentMidY = (event.getY(0) + event.getY(1)) / 2f;
        // 先平移吸收多指中点的偏移
        float dx = currentMidX - midX;
        float dy = currentMidY - midY;
        // Panning by the midpoint shift before scaling lets a two-finger drag also move the image,
        // damped the same way as a one-finger drag.
        translateWithDamping(dx, dy);
        midX = currentMidX;
        midY = currentMidY;

        // 再按中点缩放，并夹在[min,max]
        float nowScale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float finalScale = nowScale * scaleFactor;
        // 允许临时缩小时不限制下限，抬指后再回弹
        float effFactor;
        // With zoomLocked, the lower bound passed to GeometryUtils.computeScale is Float.MIN_VALUE
        // instead of minScale, so a pinch can shrink past the minimum, and settleBounds restores
        // it when a finger lifts.
        if (zoomLocked) {
            effFactor = GeometryUtils.computeScale(nowScale, finalScale, Float.MIN_VALUE, maxScale);
        } else {
            effFactor = GeometryUtils.computeScale(nowScale, finalScale, minScale, maxScale);
        }
        // 仅按“实际生效的缩放因子”在中点缩放
        matrix.postScale(effFactor, effFactor, midX, midY);
        // Pinch frames report through onTransformEnded rather than onTransformChanged.
        notifyEnded();
    }

    /**
     * 处理双指抬起事件，根据剩余指针更新参考点。
     */
    private void onPointerUp(MotionEvent event) {
        // Runs when one of exactly two fingers lifts, and tracking moves to the finger that stays.
        if (event.getPointerCount() == 2) {
            if (zoomLocked) {
                settleBounds();
            }
            // Example: if finger 0 lifts (action index 0), tracking switches to finger 1, and the
            // reverse when finger 1 lifts.
            int pointerIndex = (event.getActionIndex() == 0) ? 1 : 0;
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
            // The remaining finger is reported as a new touch down, matching the touch up sent
            // when the pinch began.
            callback.onTouchDown(lastX, lastY);
        }
    }

    /**
     * 结算边界：小于最小倍率时回弹到最小倍率并居中；否则若越界，平滑归位。
     */
    private void settleBounds() {
        // animating stops onUp from starting its own bounce until the chosen animation's end
        // callback clears it.
        animating = true;
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);

        float[] offsets = getOverflowOffsets(); // 正：需要往右/下移动；负：需要往左/上移动

        // Scale below the minimum takes precedence over position overflow, because the reset also
        // re-centres the image.
        if (scale < minScale) {
            // 重置到 minScale 并居中
            animateReset(160, 0, this::onSettleAnimEnd);
        } else if (offsets[0] != 0 || offsets[1] != 0) {
            animateBackToBounds(offsets[0], offsets[1], this::onSettleBounceEnd);
        } else {
            animating = false; // 没越界就释放锁
        }
    }

    /** 回到最小倍率的动画结束回调。 */
    private void onSettleAnimEnd() {
        animating = false;
    }

    /** 回弹越界的动画结束回调。 */
    private void onSettleBounceEnd() {
        animating = false;
    }

    /**
     * 二次缓出减速插值，t 越大返回值越小、阻尼越大。
     */
    private float easeOutQuad(float t) {
        // Example: t 0 keeps full movement (1), t 0.5 gives 0.25, and t 1 stops movement (0).
        return (float) Math.pow(1 - t, 2); // t:0→1 越靠近边界越小
    }

    /**
     * 根据当前矩阵状态计算越界偏移量。
     *
     * @return 数组 {offsetX, offsetY}，分别表示回到边界所需的位移
     */
    private float[] getOverflowOffsets() {
        final float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        // Translations are taken relative to the fit offsets, so 0 is the centred rest position.
        final float tx = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X) - offsetX;
        final float ty = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y) - offsetY;

        // w and h are the extra size gained beyond minScale, using the image size when it is known
        // and the view size otherwise; at or below minScale they are 0.
        final float w = imageWidth > 0 ? (imageWidth * (scale < minScale ? 0 : (scale - minScale))) : (screenWidthF * (scale < minScale ? 0 : (scale - minScale)));
        final float h = imageWidth > 0 ? (imageHeight * (scale < minScale ? 0 : (scale - minScale))) : (screenHeightF * (scale < minScale ? 0 : (scale - minScale)));
        // The allowed relative range is [-w - boundX, boundX] horizontally and [-h - boundY,
        // boundY] vertically, and at or below minScale it shrinks to the single point 0. Example:
        // image width 1000, minScale 1.08, scale 2.08 and boundX 50 allow -1050 to 50, so tx 100
        // yields -50 and tx -1200 yields 150.
        final float left = -w - (scale <= minScale ? 0 : boundX), right = 0 + (scale <= minScale ? 0 : boundX);
        final float top = 0 + (scale <= minScale ? 0 : boundY), bottom = -h - (scale <= minScale ? 0 : boundY);

        float[] offsets = new float[2];

        // 水平越界
        float need = 0;
        if (tx > right) {
            need = -tx + right;             // 右过界：需要向左移
        } else if (tx < left) {
            need = -tx + left;   // 左过界：需要向右移（结果为正）
        }
        offsets[0] = need;

        // 垂直越界
        need = 0;
        if (ty > top) {
            need = -ty + top;               // 下移过界：需要向上移（结果为负）
        } else if (ty < bottom) {
            need = -ty + bottom;            // 上移过界：需要向下移（结果为正）
        }
        offsets[1] = need;

        return offsets;
    }

    /**
     * 根据阻尼算法应用平移量，使越界区域更难继续移动。
     *
     * @param dx 原始水平位移
     * @param dy 原始垂直位移
     */
    private void translateWithDamping(float dx, float dy) {
        // When movable is false, the delta is applied unchanged.
        if (movable) {
            // Damping depends only on the size of the overflow before this step, not on the
            // direction of the drag.
            float[] offsets = getOverflowOffsets();
            float ox = offsets[0];
            float oy = offsets[1];

            // 计算阻尼，越界越远位移越小
            if (ox != 0) {
                // Example: on a 1080-wide view, an overflow of 270 gives ratio 0.5 and damping
                // 0.25, so a 40px drag moves 10px; beyond 540 the ratio caps at 1 and movement
                // stops.
                float ratio = Math.abs(ox) > screenWidthF / 2 ? 1 : (Math.abs(ox) * 2 / screenWidthF);
                float damping = easeOutQuad(ratio);
                dx *= damping;
            }
            if (oy != 0) {
                float ratio = Math.abs(oy) > screenHeightF / 2 ? 1 : (Math.abs(oy) * 2 / screenHeightF);
                float damping = easeOutQuad(ratio);
                dy *= damping;
            }
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * 将越界图像平滑回弹至合法范围。
     *
     * @param ox       水平回弹距离
     * @param oy       垂直回弹距离
     * @param listener 动画结束监听
     */
    private void animateBackToBounds(float ox, float oy, OnResetListener listener) {
        // Scale and start translation are captured once, and frames add the animated offset, which
        // runs to ox and oy over a fixed 160 ms; animating is left to settleBounds and its
        // listener.
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        float transY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("x", ox), PropertyValuesHolder.ofFloat("y", oy))
                .setDuration(160);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(anim -> onBounceAnimationUpdate(scale, transX, transY, anim));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                super.onAnimationEnd(a);
                if (listener != null) {
                    listener.onResetResult();
                }
            }
        });
        animator.start();
    }

    /**
     * 回弹动画每一帧更新逻辑。
     *
     * @param scale  初始缩放值
     * @param transX 初始水平偏移
     * @param transY 初始垂直偏移
     * @param anim   动画实例
     */
    private void onBounceAnimationUpdate(float scale, float transX, float transY, ValueAnimator anim) {
        float tX = (float) anim.getAnimatedValue("x");
        float tY = (float) anim.getAnimatedValue("y");
        // Rebuilding from the captured start keeps frames independent, and each frame is reported
        // through onTransformChanged.
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX + tX, transY + tY);
        notifyChanged();
    }

    /**
     * 通过 onTransformEnded 通知当前变换。
     */
    private void notifyEnded() {
        // Pinch frames and fallback reset frames come here; drags, zoom-in, bounce frames and
        // computeFit go through notifyChanged instead.
        dispatchEnded();
    }

    /**
     * 通过 onTransformChanged 通知当前变换。
     */
    private void notifyChanged() {
        dispatchChanged();
    }

    /**
     * 分发 onTransformChanged 通知。
     */
    private void dispatchChanged() {
        // The callback's return value is ignored here, as it is at every other callback call in
        // this class.
        callback.onTransformChanged(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y));
    }

    /**
     * 分发 onTransformEnded 通知。
     */
    private void dispatchEnded() {
        callback.onTransformEnded(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y));
    }

    /**
     * 计算双指之间的距离。
     *
     * @param event 包含两指坐标的事件
     * @return 双指间距
     */
    private double getSpan(MotionEvent event) {
        // Reads pointer indices 0 and 1, and is called only from handlers that have checked for
        // two pointers.
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 回位动画结束回调。
     */
    public interface OnResetListener {

        /**
         * Invoked from the animator's onAnimationEnd; settleBounds passes listeners that clear
         * animating.
         */
        void onResetResult();
    }

    /**
     * 控制器与外部交互的回调。
     */
    public interface TouchCallback {

        /**
         * 接收触摸按下的回调。
         *
         * @param x 触点横坐标
         * @param y 触点纵坐标
         * @return 若事件被消费返回 true
         */
        boolean onTouchDown(float x, float y);

        /**
         * 平移、缩放动画或回弹过程中变换发生变化时回调。
         *
         * @param scale  当前缩放倍数
         * @param transX 水平偏移
         * @param transY 垂直偏移
         * @return 是否消费事件
         */
        boolean onTransformChanged(float scale, float transX, float transY);

        /**
         * 当触摸抬起时回调。
         *
         * @param x 抬起时横坐标
         * @param y 抬起时纵坐标
         * @return 是否消费事件
         */
        boolean onTouchUp(float x, float y);

        /**
         * 双指缩放或重置动画过程中变换更新时回调。
         *
         * @param scale  当前缩放倍数
         * @param transX 水平偏移
         * @param transY 垂直偏移
         * @return 是否消费事件
         */
        boolean onTransformEnded(float scale, float transX, float transY);
    }
}
