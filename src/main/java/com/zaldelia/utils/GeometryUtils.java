/*
 * Plane geometry and color helpers for drawing: polygon centroid, point-in-path tests, clamped
 * scale factors and replacing a color's alpha.
 */
package com.zaldelia.utils;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

public class GeometryUtils {

    /**
     * Shoelace formula over each edge, wrapping from the last vertex to the first via i % size;
     * the sign of the area cancels in the division. For (0,0),(1,0),(1,1),(0,1) the area sums to
     * -1 and both sums to -0.5, giving (0.5, 0.5). An empty or zero-area polygon yields NaN or
     * infinite coordinates.
     */
    public static PointF centroid(List<PointF> vertexes) {
        double area = 0.0;
        double centroidX = 0.0, centroidY = 0.0;

        for (int i = 1; i <= vertexes.size(); i++) {
            double currentX = vertexes.get(i % vertexes.size()).x;
            double currentY = vertexes.get(i % vertexes.size()).y;
            double previousX = vertexes.get(i - 1).x;
            double previousY = vertexes.get(i - 1).y;
            double figure = (currentX * previousY - currentY * previousX) / 2.0;
            area += figure;
            centroidX += (currentX + previousX) * figure / 3.0;
            centroidY += (currentY + previousY) * figure / 3.0;
        }

        centroidX = centroidX / area;
        centroidY = centroidY / area;
        return new PointF((float) centroidX, (float) centroidY);
    }

    /**
     * 判断一个点是否在path上
     */
    public static boolean containsPoint(Path path, float x, float y) {
        // Rasterises the path into a Region clipped to its int-truncated bounds; the query point
        // is truncated to int as well.
        RectF r = new RectF();
        path.computeBounds(r, true);
        Region re = new Region();
        re.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        return re.contains((int) x, (int) y);
    }

    /**
     * Clamps w into [min, max] and divides by s, e.g. s=100, w=50, min=80, max=200 gives 0.8; min
     * is tested first, so it wins when min exceeds max.
     */
    public static float getFitScale(float s, float w, float min, float max) {
        return min > w ? min / s : w > max ? max / s : w / s;
    }

    /**
     * Keeps the color's RGB, drops its own alpha and clamps alpha to 0..255, e.g.
     * withAlpha(0xFF112233, 128) gives 0x80112233.
     */
    public static int withAlpha(int color, int alpha) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        if (alpha < 0)
            alpha = 0;
        if (alpha > 0xFF)
            alpha = 0xFF;

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
