/*
 * Closed polygon shape built from a flat array of x,y pairs. Each method takes that array
 * separately, so callers pass the same pts to each method they need. setPointsCentered sets only
 * the anchor, at the centroid of the vertices, and each other method fills just one field.
 */
package com.zaldelia.svg.factory.shape;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.element.LineSegment;
import com.zaldelia.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Shape {
    private List<LineSegment> edges;
    private float[] edgeCoords;

    /**
     * pts needs an even length; an odd length makes pts[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setPointsCentered(float[] pts) {
        List<PointF> vertices = new ArrayList<>(pts.length >> 1);
        for(int i = 0; i < pts.length; i += 2) {
            vertices.add(new PointF(pts[i], pts[i + 1]));
        }

        PointF centroid = GeometryUtils.centroid(vertices);
        setAnchor(centroid);
    }

    public void setPoints(float[] pts) {
        // Keeps the caller's array itself, so later writes to that array show through.
        points = pts;
    }

    public void buildClosedPath(float[] pts) {
        path = new Path();
        for(int i = 0; i < pts.length; i += 2) {
            if (path.isEmpty()) {
                path.moveTo(pts[i], pts[i + 1]);
            } else {
                path.lineTo(pts[i], pts[i + 1]);
            }
        }
        // Joins the last vertex back to the first.
        path.close();
    }

    public void computeEdgeCoords(float[] pts) {
        // Four floats per edge. A triangle {0,0, 4,0, 0,3} gives {0,0,4,0, 4,0,0,3, 0,3,0,0}.
        edgeCoords = new float[pts.length << 1];
        int index = 0;
        for (int i = 0; i < pts.length; i += 2) {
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
        for(int i = 0; i < pts.length; i += 2) {
            int next = i == pts.length - 2 ? 0 : i + 2;
            edge = new LineSegment();
            edge.setPoints(
                    new PointF(pts[i], pts[i + 1]),
                    new PointF(pts[next], pts[next + 1]));
            edges.add(edge);
        }
    }

}
