/*
 * Draws a caller-supplied Path, scaled and centered to fit the view, as a gray track with a
 * colored segment over the first progress percent of its length, plus a centered percentage label.
 * setPath only stores the path until layout has produced non-empty bounds. onLayout insets the
 * bounds by the stroke width and re-runs setPath, so the fitted copy tracks size changes. onDraw
 * draws nothing until a fitted path exists and progress is non-negative.
 */
package com.zaldelia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义路径进度条
 */

public class PathProgressBar extends View {
    private Path path;
    private Path progressPath;
    private PathMeasure pathMeasure;
    private Paint textPaint;
    private Paint strokePaint;
    private Path segmentPath;
    private float progress;
    private RectF bounds;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int pathColor;
    private boolean hideText = false;
    private float textWidth;
    private float textHeight;

    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bounds = new RectF();
        segmentPath = new Path();
        strokePaint = new Paint();
        progressPath = new Path();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Measured from the paint's initial size; setTextSize recomputes it.
        textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);
        // Below API 21 the view is drawn in a software layer, with strokePaint used for that
        // layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0 && pathMeasure != null) {
            strokePaint.setColor(Color.GRAY);
            canvas.drawPath(progressPath, strokePaint);
            segmentPath.reset();
            // The segment length is progress percent of the total, e.g. progress 25 on a 400px
            // path draws from 0 to 100; getSegment clamps distances, so values over 100 fill the
            // whole path.
            pathMeasure.getSegment(0, (progress / 100) * pathMeasure.getLength(), segmentPath, true);
            strokePaint.setColor(pathColor);
            canvas.drawPath(segmentPath, strokePaint);

            if (!hideText) {
                // The cast truncates, so a progress of 42.9 shows as 42%.
                String text = (int) progress + "%";
                textWidth = textPaint.measureText(text, 0, text.length());
                float x = getWidth() / 2 - textWidth / 2;
                // y is the text baseline, placed half the text height below the center so the
                // label sits roughly centered vertically.
                float y = getHeight() / 2 + textHeight / 2;
                canvas.drawText(text, x, y, textPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Inset by the stroke width so the stroke isn't clipped, e.g. a 200x100 view with stroke 4
        // gives 4,4,196,96; a later setStrokeWidth only takes effect at the next layout.
        bounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        if (path != null) {
            setPath(path);
        }
    }

    public void setHideText(boolean hide) {
        hideText = hide;
        postInvalidate();
    }

    public void setPath(Path path) {
        this.path = path;
        if (!bounds.isEmpty()) {
            pathMeasure = new PathMeasure();
            RectF rectF = new RectF();
            this.path.computeBounds(rectF, false);
            Matrix matrix = new Matrix();
            // Moves the path's center onto the view center; the scale below is then applied about
            // that same point.
            float xTranslate = -rectF.centerX() + getWidth() / 2;
            float yTranslate = -rectF.centerY() + getHeight() / 2;
            matrix.setTranslate(xTranslate, yTranslate);
            float scaleX = bounds.width() / rectF.width();
            float scaleY = bounds.height() / rectF.height();
            // The smaller ratio keeps the aspect ratio and fits both axes, e.g. a 100x50 path in
            // 192x92 bounds gives min(1.92, 1.84) = 1.84.
            float scale = Math.min(scaleX, scaleY);
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            Path newPath = new Path();
            this.path.transform(matrix, newPath);
            progressPath.set(newPath);
            // forceClosed is false, so progress runs along the contours without adding a closing
            // segment.
            pathMeasure.setPath(newPath, false);
        }
    }

    public void setPathColor(int color) {
        pathColor = color;
        strokePaint.setColor(color);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets progress be set from a non-UI thread.
        postInvalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textSize = size;
        textPaint.setTextSize(size);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);
    }
}
