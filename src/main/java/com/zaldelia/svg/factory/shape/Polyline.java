/*
 * Open polyline shape built from a flat x,y array. buildPolyline sets the vertex list and the path
 * together. The edge methods and setPoints each fill their own field from whatever array is passed
 * to them.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.element.LineSegment;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Shape {
    private List<PointF> vertices;
    private List<LineSegment> edges;
    private float[] edgeCoords;

    /**
     * The path is never closed, so the last vertex is not joined back to the first when drawn.
     */
    public void buildPolyline(float[] pts) {
        path = new Path();
        vertices = new ArrayList<>();

        for (int i = 0, len = pts.length; i < len; i += 2) {
            vertices.add(new PointF(pts[i], pts[i + 1]));
            if (path.isEmpty()) {
                path.moveTo(pts[i], pts[i + 1]);
            } else {
                path.lineTo(pts[i], pts[i + 1]);
            }
        }
    }

    public void computeEdgeCoords(float[] pts) {
        // Four floats per edge, start x,y then end x,y; pts of length 2n yields 4n floats.
        edgeCoords = new float[pts.length << 1];
        int index = 0;
        for (int i = 0; i < pts.length; i += 2) {
            // As in buildEdges, the final vertex is paired with the first.
            int next = i == pts.length - 2 ? 0 : i + 2;
            edgeCoords[index * 4] = pts[i];
            edgeCoords[index * 4 + 1] = pts[i + 1];
            edgeCoords[index * 4 + 2] = pts[next];
            edgeCoords[index * 4 + 3] = pts[next + 1];
            index++;
        }

    }

    /**
     * 根据顶点坐标创建边集合，n 个顶点，则有 n 条边，
     * 最后一个顶点与第一个顶点相连。
     */
    public void buildEdges(float[] pts) {
        edges = new ArrayList<>(pts.length >> 1);
        LineSegment edge;
        for (int i = 0; i < pts.length; i += 2) {
            int next = i == pts.length - 2 ? 0 : i + 2;
            edge = new LineSegment();
            edge.setPoints(
                    new PointF(pts[i], pts[i + 1]),
                    new PointF(pts[next], pts[next + 1]));
            edges.add(edge);
        }
    }

    public void setPoints(float[] points) {
        // Stores the caller's array itself, not a copy.
        this.points = points;
    }
}
