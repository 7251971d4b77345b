package com.zaldelia.svg.factory.factory.parser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldelia.svg.factory.element.StyleAttributes;
import com.zaldelia.svg.factory.fill.ColorStop;
import com.zaldelia.svg.factory.fill.Fill;
import com.zaldelia.svg.factory.fill.LinearGradient2;
import com.zaldelia.svg.factory.fill.RadialGradient2;
import com.zaldelia.svg.factory.shape.Circle;
import com.zaldelia.svg.factory.shape.Line;
import com.zaldelia.svg.factory.shape.PathSegment;
import com.zaldelia.svg.factory.shape.Polygon;
import com.zaldelia.svg.factory.shape.Polyline;
import com.zaldelia.svg.factory.shape.Rectangle;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.svg.factory.shape.SvgPath;
import com.zaldelia.svg.factory.palette.PaletteConfig;
import com.zaldelia.utils.DebugLog;
import com.zaldelia.utils.GeometryUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods and no fields, so calls share nothing; every parse method builds its
 * own parser, maps and matrix.
 */
public class SvgParser2 {

    /**
     * Asks computeLabelCircle for the largest same-colour square inside the shape; on success the
     * square's centre becomes the shape's anchor, its side length is stored through
     * setStrokeWidth, and the caller keeps the shape only when this returns true. The bitmap and
     * canvas must already exist, which parseShapesRendered arranges once the svg element's size
     * has been read.
     */
    private static boolean tryPlace(Shape shape, Canvas canvas, Bitmap bitmap) {
        float[] circle = computeLabelCircle(canvas, bitmap, shape);
        if (circle != null) {
            shape.setAnchor(new PointF(circle[0], circle[1]));
            shape.setStrokeWidth(circle[2]);
            return true;
        }
        return false;
    }

    /**
     * Walks the pull-parser events once and returns the recognised shapes in document order.
     * Unlike parseShapesSimple it does not read the svg element, so the document matrix stays the
     * identity and polygon points keep their SVG coordinates. The stream is closed in the finally
     * block whether the walk returns or throws.
     */
    public static List<Shape> parseShapesDebug(@NonNull InputStream inputStream,
                                               float width,
                                               float height,
                                               List<String> log) throws Exception {
        List<Shape> shapes = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            // Stays null until a style element with text is seen; resolveStyle then treats every
            // shape as unclassed and falls back to its stroke, its fill or black.
            Map<String, StyleAttributes> styles = null;
            // Gradients keyed by their id attribute; a class that names a gradient only finds it
            // if the gradient element came earlier in the file.
            Map<String, Fill> gradients = new Hashtable<>();
            // Advanced only when a shape is added, so kept shapes are numbered 0, 1, 2 and so on
            // with no gaps for skipped elements.
            int shapeIndex = 0;
            Matrix transform = new Matrix();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // style标签
                        if ("style".equals(parser.getName().toLowerCase())) {
                            // Steps onto the style element's content; text is parsed as CSS, and
                            // empty text gives an empty map so that no class matches. The outer
                            // loop's next() then moves on past this text event.
                            if (parser.next() == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                if (!TextUtils.isEmpty(text)) {
                                    styles = parseCssClasses(text);
                                } else {
                                    styles = new Hashtable<>();
                                }
                            }
                        }
                        // polygon标签
                        else if ("polygon".equals(parser.getName().toLowerCase())) {
                            // parsePoints maps each x,y pair through the document matrix and
                            // returns null only when the attribute is missing or empty, in which
                            // case the element is skipped without using an index.
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }
                            // Must run while the parser is still on this start tag, because the
                            // style is read from the current element's class, stroke and fill
                            // attributes.
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Polygon polygon = createPolygon(shapeIndex, fill, points);
                            shapes.add(polygon);
                            shapeIndex++;
                        }
                        // polyline标签
                        else if ("polyline".equals(parser.getName().toLowerCase())) {
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Polyline polyline = createPolyline(shapeIndex, fill, points);
                            shapes.add(polyline);
                            shapeIndex++;
                        }
                        // line标签
                        else if ("line".equals(parser.getName().toLowerCase())) {
                            // All four endpoints are required; createLine parses them with
                            // Float.valueOf, so non-numeric text throws NumberFormatException out
                            // of the whole parse.
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");
                            if (TextUtils.isEmpty(x1)
                                    || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2)
                                    || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Line line = createLine(shapeIndex, x1, y1, x2, y2, fill);
                            shapes.add(line);
                            shapeIndex++;
                        }
                        // path标签
                        else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // The d attribute is tokenised by parsePathData into command segments;
                            // its coordinates stay as written, without the document matrix.
                            String start = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(start)) {
                                break;
                            }
                            List<PathSegment> segments = parsePathData(start);
                            Fill fill = resolveStyle(styles, gradients, parser);
                            SvgPath p = createPath(shapeIndex, fill, segments);
                            shapes.add(p);
                            shapeIndex++;
                        }
                        // circle标签
                        else if ("circle".equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            // The zero-radius test compares text, so r="0" is skipped while
                            // r="0.0" still produces a circle.
                            if (TextUtils.isEmpty(cx)
                                    || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(r)
                                    || r.equals("0")) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Circle circle = createCircle(shapeIndex, cx, cy, r, fill);
                            shapes.add(circle);
                            shapeIndex++;
                        }
                        // ellipse标签
                        else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx)
                                    || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(rx)
                                    || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Rectangle rect = createEllipse(shapeIndex, cx, cy, rx, ry, fill);
                            // An ellipse with any transform attribute, even an empty one that
                            // parses to the identity, is rebuilt as four cubic Bézier segments by
                            // ellipseToSegments so rotation or skew can act on its outline;
                            // without the attribute the centre-and-radii Rectangle is kept. Either
                            // way it takes one index.
                            Shape e = rect, ts = null;
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (transformStr != null) {
                                ts = createPath(shapeIndex, fill, ellipseToSegments(parseTransform(transformStr), (Rectangle) e));
                            }
                            shapes.add(ts == null ? e : ts);
                            shapeIndex++;
                        }
                        // rect标签
                        else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, "x");
                            String y = parser.getAttributeValue(null, "y");
                            String rectWidth = parser.getAttributeValue(null, "width");
                            String rectHeight = parser.getAttributeValue(null, "height");
                            if (TextUtils.isEmpty(rectWidth) || TextUtils.isEmpty(rectHeight)) {
                                break;
                            }
                            // x and y default to 0 while width and height are required; the far
                            // corner is the origin plus the size.
                            if (TextUtils.isEmpty(x)) x = "0";
                            if (TextUtils.isEmpty(y)) y = "0";
                            // For x=10, y=20, width=30, height=40 the corners come out as (10,20),
                            // (40,20), (40,60), (10,60).
                            float x1 = Float.valueOf(x);
                            float y1 = Float.valueOf(y);
                            float x2 = x1 + Float.valueOf(rectWidth);
                            float y2 = y1 + Float.valueOf(rectHeight);
                            // 4 points starting from upper left going clockwise
                            float[] rectPoints = new float[]{
                                    x1, y1,    // start (upper left)
                                    x2, y1,    // upper right
                                    x2, y2,    // lower right
                                    x1, y2     // lower left
                            };
                            Fill fill = resolveStyle(styles, gradients, parser);
                            String transformStr = parser.getAttributeValue(null, "transform");
                            // Only the element's own transform is applied, in place on the corner
                            // array; the document matrix is not, so rect corners stay in SVG
                            // coordinates.
                            if (!TextUtils.isEmpty(transformStr)) {
                                Matrix m = parseTransform(transformStr);
                                m.mapPoints(rectPoints);
                            }
                            Polygon polygon = createPolygon(shapeIndex, fill, rectPoints);
                            shapes.add(polygon);
                            shapeIndex++;
                        }
                        // linearGradient标签
                        else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(id)) {
                                // parseLinearGradient consumes the child stop elements itself and
                                // returns with the parser on the gradient's end tag, so the outer
                                // loop resumes after the gradient.
                                Fill fill = parseLinearGradient(parser, transform);
                                gradients.put(id, fill);
                            }
                        }
                        // radialGradient标签
                        else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(id)) {
                                // Same contract as the linear case; a later gradient with the same
                                // id replaces the earlier one in the map.
                                Fill fill = parseRadialGradient(parser, transform);
                                gradients.put(id, fill);
                            }
                        }
                        // svg标签
                        else if ("svg".equals(parser.getName().toLowerCase())) {
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                // next() also reports text and end tags, which fall through the switch without
                // effect; only start tags do work.
                event = parser.next();
            }
        } finally {
            // The stream is closed here even when parsing throws, so callers must not read from it
            // afterwards.
            inputStream.close();
        }
        return shapes;
    }

    /**
     * Pre-concatenation keeps SVG's list order: for "translate(10 0) rotate(90)" parseTransform
     * applies the items left to right, so a point is rotated first and then translated. One value
     * rotates about the origin; any other count is read as angle, cx, cy, and a two-value list is
     * logged before that.
     */
    private static void applyRotate(Matrix transform, String[] values) {
        if (values.length == 1) {
            float angle = Float.valueOf(values[0].trim());
            transform.preRotate(angle);
        } else {
            if (values.length == 2) {
                // 添加log
                DebugLog.log("Invalid transform list: ", Arrays.toString(values));
            }
            float angle = Float.valueOf(values[0].trim());
            float cx = Float.valueOf(values[1].trim());
            float cy = Float.valueOf(values[2].trim());
            transform.preRotate(angle, cx, cy);
        }
    }

    /**
     * Reads centre, optional focal point and radius from the current radialGradient start tag,
     * then advances with nextTag, collecting one offset and colour per child start tag until the
     * closing radialGradient tag. nextTag throws XmlPullParserException if non-whitespace text
     * sits between tags. Centre and focus are mapped through gradientTransform and then the
     * document matrix; the radius is passed on as written.
     */
    public static Fill parseRadialGradient(XmlPullParser styledAttributes, Matrix transform)
            throws IOException, XmlPullParserException {
        String cx = styledAttributes.getAttributeValue(null, "cx");
        String cy = styledAttributes.getAttributeValue(null, "cy");
        String fx = styledAttributes.getAttributeValue(null, "fx");
        String fy = styledAttributes.getAttributeValue(null, "fy");
        String radius = styledAttributes.getAttributeValue(null, "r");
        Matrix gradientTransform = parseTransform(styledAttributes.getAttributeValue(null, "gradientTransform"));
        List<Float> offset = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();
        int e = styledAttributes.nextTag();
        while (e != XmlPullParser.END_DOCUMENT) {
            if (e == XmlPullParser.START_TAG) {
                // parseStop fills a ColorStop only for stop elements; any other child start tag
                // still adds an entry taken from an unfilled ColorStop.
                ColorStop stop = parseStop(styledAttributes);
                offset.add(stop.offset);
                colors.add(stop.color);
            }
            // Only the closing radialGradient tag ends the loop; closing stop tags are stepped
            // over.
            if (e == XmlPullParser.END_TAG && "radialGradient".equalsIgnoreCase(styledAttributes.getName().toLowerCase())) {
                break;
            }
            e = styledAttributes.nextTag();
        }
        float[] p0;
        // cx and cy must be present, since Float.valueOf throws NullPointerException on a missing
        // attribute.
        float[] p1 = new float[]{Float.valueOf(cx), Float.valueOf(cy)};
        gradientTransform.mapPoints(p1);
        transform.mapPoints(p1);
        PointF p2 = null;
        // The focal point is used only when both fx and fy are given; otherwise null is passed to
        // RadialGradient2.
        if (!TextUtils.isEmpty(fx) && !TextUtils.isEmpty(fy)) {
            p0 = new float[]{Float.valueOf(fx), Float.valueOf(fy)};
            gradientTransform.mapPoints(p0);
            transform.mapPoints(p0);
            p2 = new PointF(p0[0], p0[1]);
        }
        // The two lists grow together, so copying by one index keeps each offset paired with its
        // colour.
        float[] off = new float[offset.size()];
        int[] col = new int[colors.size()];
        for (int i = 0; i < offset.size(); i++) {
            off[i] = offset.get(i);
            col[i] = colors.get(i);
        }
        return new RadialGradient2(new PointF(p1[0], p1[1]), p2, Float.valueOf(radius), off, col);
    }

    /**
     * A single value scales both axes equally, so scale(2) becomes (2, 2); with two or more values
     * only the first two are read.
     */
    private static void applyScale(Matrix transform, String[] values) {
        if (values.length == 1) {
            transform.preScale(Float.valueOf(values[0].trim()), Float.valueOf(values[0].trim()));
        } else {
            transform.preScale(Float.valueOf(values[0].trim()), Float.valueOf(values[1].trim()));
        }
    }

    /**
     * 创建<b>圆</b>
     *
     * @param shapeIndex 当前shape的索引（按顺序）
     * @param cx         圆心x
     * @param cy         圆心y
     * @param r          圆半径
     * @param fill       fill
     * @return 圆
     */
    public static Circle createCircle(int shapeIndex,
                                      String cx,
                                      String cy,
                                      String r,
                                      Fill fill) {
        // The "xc" tag is what getLabelPoints uses to leave circles out of label placement.
        Circle c = new Circle();
        c.setTag("xc");
        c.setFill(fill);
        c.setIndex(shapeIndex);
        c.setCircle(Float.valueOf(cx), Float.valueOf(cy), Float.valueOf(r));
        return c;
    }

    /**
     * 创建<b>线</b>
     *
     * @param shapeIndex 当前shape的索引（按顺序）
     * @param x1         起点x
     * @param y1         起点y
     * @param x2         终点x
     * @param y2         终点y
     * @param fill       fill
     * @return 线
     */
    public static Line createLine(int shapeIndex,
                                  String x1,
                                  String y1,
                                  String x2,
                                  String y2,
                                  Fill fill) {
        // Tagged "xl"; the endpoints are stored as given, with no matrix applied.
        Line l = new Line();
        l.setTag("xl");
        l.setLine(Float.valueOf(x1), Float.valueOf(y1), Float.valueOf(x2), Float.valueOf(y2));
        l.setFill(fill);
        l.setIndex(shapeIndex);
        return l;
    }

    /**
     * 颜色匹配多边形
     */
    private static Polygon createColoredPolygon(int shapeIndex, float[] points) {
        // parseShapesWithColors passes the class colour as the first argument, so it is stored as
        // the item id; no tag, fill or index is set, and no path is built, unlike createPolygon.
        Polygon pg = new Polygon();
        pg.setItemId(shapeIndex);
        pg.setPoints(points);
        pg.buildEdges(points);
        return pg;
    }

    /**
     * 创建<b>折线</b>
     *
     * @param shapeIndex 当前shape的索引（按顺序）
     * @param fill       fill
     * @param points     顶点数组
     * @return 折线
     */
    public static Polyline createPolyline(int shapeIndex,
                                          Fill fill,
                                          float[] points) {
        // Builds the edge list, then the polyline path, then the per-edge coordinates, all from
        // the same point array, which already holds final coordinates when passed in.
        Polyline pl = new Polyline();
        pl.setTag("xpl");
        pl.setFill(fill);
        pl.setPoints(points);
        pl.buildEdges(points);
        pl.setIndex(shapeIndex);
        pl.buildPolyline(points);
        //构建线段路径
        pl.computeEdgeCoords(points);
        //计算每一条外接矩形线段边的坐标
        return pl;
    }

    /**
     * 解析path数据（d字段）
     */
    public static List<PathSegment> parsePathData(@NonNull String start) {
        // Scans d one character at a time: a command letter closes the pending command and opens a
        // new one, a digit, dot or any other character joins the current number, and comma,
        // whitespace or '-' end a number, with '-' also starting the next. Numbers collect in
        // stringBuilder as a comma-separated list that flushPoints turns into x,y pairs. For "M10
        // 20L-5,3Z" the result is M[(10,20)], L[(-5,3)] and Z with no points; letters keep their
        // case, so relative commands stay lower-case.
        int segmentStartIdx = 0;
        int end = start.length();
        List<PathSegment> segments = new LinkedList<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Null before the first command letter and right after Z, so any numbers in those places
        // are dropped.
        String command = null;
        LinkedList<PointF> points = null;
        while (segmentStartIdx < end) {
            int i = segmentStartIdx + 1;
            String charAt = start.substring(segmentStartIdx, i);
            if (isPathCommand(charAt)) {
                if (!TextUtils.isEmpty(command)) {
                    // H and A get a trailing 0 so their numbers pair up: H 5 becomes "5,0" and the
                    // point (5,0), and the seven arc numbers become four points. V gets a leading
                    // 0 instead, so V 7 becomes (0,7).
                    if ("H".equalsIgnoreCase(command) || "A".equalsIgnoreCase(command)) {
                        if (!",".equals(stringBuilder.substring(stringBuilder.length() - 1, stringBuilder.length()))) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append("0");
                    } else if ("V".equalsIgnoreCase(command)) {
                        stringBuilder.insert(0, "0,");
                    }
                    // flushPoints also empties stringBuilder, so the next command starts with no
                    // leftover digits.
                    flushPoints(points, stringBuilder);
                    PathSegment ps = new PathSegment();
                    ps.command = command;
                    ps.points = points;
                    segments.add(ps);
                }
                // A fresh list per command keeps segments apart; the previous list now belongs to
                // the segment just added.
                points = new LinkedList<>();
                // Z is closed at once as its own segment with an empty point list, since it takes
                // no numbers.
                if ("Z".equalsIgnoreCase(charAt)) {
                    PathSegment ps = new PathSegment();
                    ps.command = charAt;
                    ps.points = new ArrayList<>(0);
                    segments.add(ps);
                    command = null;
                } else {
                    command = charAt;
                }
            } else {
                if (!TextUtils.isEmpty(command)) {
                    // Any character other than comma, whitespace or '-' is taken as part of the
                    // number being built.
                    if (!",".equals(charAt) && !"".equals(charAt.trim()) && !"-".equals(charAt)) {
                        stringBuilder.append(charAt);
                    } else {
                        // A separator adds one comma only after a non-empty number, so runs such
                        // as ", " or leading spaces create no empty fields.
                        if (stringBuilder.toString().trim().length() > 0 && !",".equals(stringBuilder.substring(stringBuilder.length() - 1, stringBuilder.length()))) {
                            stringBuilder.append(",");
                        }
                        // '-' both ends the previous number and begins the next, so "10-5" becomes
                        // "10,-5".
                        if ("-".equals(charAt)) {
                            stringBuilder.append(charAt);
                        }
                    }
                    // At the last character the pending command is closed here, because no later
                    // command letter will do it; a d string ending in Z is handled by the command
                    // branch instead.
                    if (segmentStartIdx == end - 1) {
                        if ("H".equalsIgnoreCase(command) || "A".equalsIgnoreCase(command)) {
                            if (!",".equals(stringBuilder.substring(stringBuilder.length() - 1, stringBuilder.length()))) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append("0");
                        } else if ("V".equalsIgnoreCase(command)) {
                            stringBuilder.insert(0, "0,");
                        }
                        flushPoints(points, stringBuilder);
                        PathSegment ps = new PathSegment();
                        ps.command = command;
                        ps.points = points;
                        segments.add(ps);
                    }
                }
            }
            segmentStartIdx = i;
        }
        return segments;
    }

    /**
     * The angle is in degrees and becomes its tangent, so skewX(45) gives kx = 1, shifting x by
     * one unit per unit of y.
     */
    private static void applySkewX(Matrix transform, String[] values) {
        float kx = (float) Math.tan(Math.toRadians(Float.valueOf(values[0].trim())));
        float ky = 0.0f;
        transform.preSkew(kx, ky);
    }

    /**
     * Searches the part of the bitmap under the path's bounds for the largest axis-aligned square
     * whose pixels all equal color. Around each matching pixel it grows a square one pixel at a
     * time, starting one larger than the best so far, and stops at the bitmap edge or the first
     * pixel of another colour. Returns {centreX, centreY, side} in bitmap pixels, or null when no
     * square was accepted.
     */
    private static float[] findLargestCircle(Path path, Bitmap bitmap, int color) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, false);
        // Bounds are truncated to ints and clamped to the bitmap, so a path partly off the bitmap
        // is searched only where it overlaps.
        int pxStartX = rectF.left < 0 ? 0 : (int) rectF.left;
        int pxStartY = rectF.top < 0 ? 0 : (int) rectF.top;
        int pxEndX = rectF.right > bitmap.getWidth() ? bitmap.getWidth() : (int) rectF.right;
        int pxEndY = rectF.bottom > bitmap.getHeight() ? bitmap.getHeight() : (int) rectF.bottom;

        RectF maxRect = new RectF();
        RectF testRect = new RectF();
        float maxX = 0.0f;
        float maxY = 0.0f;
        for (int x = pxStartX; x < pxEndX; x++) {
            for (int y = pxStartY; y < pxEndY; y++) {
                if (isPixelColor(bitmap, x, y, color)) {
                    // 以(x, y)为中心扩大正方形，直到超出边界或区域内出现其他颜色
                    float size = maxRect.width() + 1;
                    while (true) {
                        // half is fractional for odd sizes: at x=50 with size 5 the edges are 47.5
                        // and 52.5, which the int casts below turn into 47 and 52.
                        float half = size / 2;
                        float left = x - half;
                        if (left < 0) {
                            break;
                        }
                        float top = y - half;
                        if (top < 0) {
                            break;
                        }
                        float right = x + half;
                        if (right > bitmap.getWidth()) {
                            break;
                        }
                        float bottom = y + half;
                        if (bottom >= bitmap.getHeight()) {
                            break;
                        }
                        testRect.set(left, top, right, bottom);
                        boolean flag = true;
                        int startY = (int) testRect.top;
                        int endY = (int) testRect.bottom;
                        int startX = (int) testRect.left;
                        int endX = (int) testRect.right;
                        // The border rows and columns are tested first as a quick early exit;
                        // isRegionColor then checks the whole square before it is accepted.
                        for (int xx = startX; xx < endX; xx++) {
                            flag = isPixelColor(bitmap, xx, startY, color);
                            if (flag) {
                                flag = isPixelColor(bitmap, xx, endY, color);
                            }
                            if (!flag) {
                                break;
                            }
                        }
                        if (flag) {
                            for (int yy = startY; yy < endY; yy++) {
                                flag = isPixelColor(bitmap, startX, yy, color);
                                if (flag) {
                                    flag = isPixelColor(bitmap, endX, yy, color);
                                }
                                if (!flag) {
                                    break;
                                }
                            }
                        }
                        if (!flag || !isRegionColor(bitmap, color, testRect)) {
                            break;
                        }
                        // Each accepted square replaces the best one and records its centre; since
                        // later pixels must beat its size, ties keep the first centre reached in
                        // the column-by-column scan.
                        maxRect.set(testRect);
                        size++;
                        maxX = x;
                        maxY = y;
                    }
                }
            }
        }
        // A hit can never be centred on column or row 0, because even the smallest square there
        // has a negative left or top edge, so these zero checks only reject the no-hit case.
        if (maxX != 0.0f && maxY != 0.0f && maxRect.width() != 0.0f) {
            float[] ar = new float[3];
            ar[0] = maxX;
            ar[1] = maxY;
            ar[2] = maxRect.width();
            return ar;
        }
        return null;
    }

    /**
     * Records one line per rejected shape as class name, element type and point array separated by
     * two spaces; a null log makes this do nothing, and a missing class prints as null.
     */
    private static void logShape(String type, String name, Shape shape, List<String> log) {
        if (log != null) {
            log.add(name + "  " + type + "  " + Arrays.toString(shape.getPoints()) + "  ");
        }
    }

    /**
     * Mirror of applySkewX: the tangent of the degree angle goes into ky, shearing y by x.
     */
    private static void applySkewY(Matrix transform, String[] values) {
        float kx = 0.0f;
        float ky = (float) Math.tan(Math.toRadians(Float.valueOf(values[0].trim())));
        transform.preSkew(kx, ky);
    }

    /**
     * The Rectangle holds the centre and the two radii rather than corners; ellipseToSegments
     * reads getStart() back as the centre and getEnd() as rx, ry.
     */
    public static Rectangle createEllipse(int shapeIndex, String cx, String cy, String rx, String ry, Fill fill) {
        Rectangle e = new Rectangle();
        e.setTag("xe");
        e.setCorners(Float.valueOf(cx), Float.valueOf(cy), Float.valueOf(rx), Float.valueOf(ry));
        e.setFill(fill);
        e.setIndex(shapeIndex);
        return e;
    }

    /**
     * Exact comparison of the packed colour ints, so only pixels whose stored value equals color
     * count and partly covered edge pixels generally drop out.
     */
    private static boolean isPixelColor(Bitmap bitmap, int px, int py, int color) {
        int pixel = bitmap.getPixel(px, py);
        return pixel == color;
    }

    /**
     * A single value moves along x only, so translate(5) is (5, 0).
     */
    private static void applyTranslate(Matrix transform, String[] values) {
        if (values.length == 1) {
            transform.preTranslate(Float.valueOf(values[0].trim()), 0);
        } else {
            transform.preTranslate(Float.valueOf(values[0].trim()), Float.valueOf(values[1].trim()));
        }
    }

    /**
     * 创建<b>多边形</b>
     *
     * @param shapeIndex 当前shape的索引（按顺序）
     * @param fill       fill
     * @param points     顶点数组
     * @return 多边形
     */
    public static Polygon createPolygon(int shapeIndex,
                                        Fill fill,
                                        float[] points) {
        // Tagged "xpg"; same build order as createPolyline except that buildClosedPath takes the
        // place of buildPolyline.
        Polygon pg = new Polygon();
        pg.setTag("xpg");
        pg.setFill(fill);
        pg.setPoints(points);
        pg.buildEdges(points);
        pg.setIndex(shapeIndex);
        pg.buildClosedPath(points);
        //构建封闭路径
        pg.computeEdgeCoords(points);
        //计算每一条外接矩形线段边的坐标
        return pg;
    }

    /**
     * Recognises the ten SVG path letters M, L, H, V, C, S, Q, T, A and Z in either case; every
     * other character is treated as number text or a separator.
     */
    private static boolean isPathCommand(String charAt) {
        return "M".equalsIgnoreCase(charAt) || "L".equalsIgnoreCase(charAt) || "H".equalsIgnoreCase(charAt) || "V".equalsIgnoreCase(charAt) || "C".equalsIgnoreCase(charAt) || "S".equalsIgnoreCase(charAt) || "Q".equalsIgnoreCase(charAt) || "T".equalsIgnoreCase(charAt) || "A".equalsIgnoreCase(charAt) || "Z".equalsIgnoreCase(charAt);
    }

    /**
     * Draws the shape alone in red on the shared bitmap, centred and scaled so its bounds fill
     * half of the bitmap in the limiting direction, so shapes of any SVG size are searched at a
     * similar pixel resolution. The square found is mapped back to SVG units and rejected when its
     * centre lies outside the original path or its side is under 2 units.
     */
    private static float[] findLabelCircle(Canvas canvas, Bitmap bitmap, Shape shape) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);

        Matrix mtx = new Matrix();
        RectF rectF = new RectF();
        Path scaledPath = new Path();

        // Bitmap centre; both the forward and the inverse mapping scale about this point.
        float cx = bitmap.getWidth() / 2.f;
        float cy = bitmap.getHeight() / 2.f;
        shape.getPath().computeBounds(rectF, false);
        // Example: a 700×640 bitmap and 100×50 bounds give min(7, 12.8) = 7, so scale1 = 3.5 and
        // the shape is drawn 350×175 in the middle.
        float scale1 = 0.5f * Math.min(bitmap.getWidth() / rectF.width(), bitmap.getHeight() / rectF.height());
        // The translation first moves the bounds' centre onto the bitmap centre, then postScale
        // enlarges about that same point, so the shape stays centred.
        mtx.setTranslate(-rectF.centerX() + cx, -rectF.centerY() + cy);
        mtx.postScale(scale1, scale1, cx, cy);
        shape.getPath().transform(mtx, scaledPath);

        // Clearing removes the previous shape's pixels, so only this shape can be red.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawPath(scaledPath, paint);
        // -65536 is the int value of Color.RED, the paint colour set above, so only pixels this
        // path painted solid count.
        float[] ret = SvgParser2.findLargestCircle(scaledPath, bitmap, -65536);
        if (ret == null) {
            return null;
        }

        // Inverse of the forward matrix: undo the scale about the centre, then move the centre
        // back to the bounds' centre.
        mtx = new Matrix();
        mtx.setScale(1 / scale1, 1 / scale1, cx, cy);
        mtx.postTranslate(rectF.centerX() - cx, rectF.centerY() - cy);
        // Writes the mapped centre back into ret[0] and ret[1] while the side length in ret[2]
        // stays untouched.
        mtx.mapPoints(ret, 0, new float[]{ret[0], ret[1]}, 0, 1);
        // The side shrinks by the same factor: 70 pixels at scale1 = 3.5 is 20 SVG units.
        ret[2] = ret[2] / scale1;
        // 是否在区域内
        if (!GeometryUtils.containsPoint(shape.getPath(), ret[0], ret[1])) {
            return null;
        }
        // 是否在阈值内
        if (ret[2] < 2) {
            return null;
        }
        return ret;
    }

    /**
     * 线性渐变
     *
     * @return 填充
     * @throws IOException            异常
     * @throws XmlPullParserException 异常
     */
    public static Fill parseLinearGradient(XmlPullParser attrsParser, Matrix transform) throws IOException, XmlPullParserException {
        // Reads the two end points and gradientTransform from the current linearGradient start
        // tag, gathers one offset and colour per child start tag until the closing linearGradient
        // tag, and maps both points through gradientTransform and then the document matrix. x1,
        // y1, x2 and y2 must all be present, since Float.valueOf throws NullPointerException on a
        // missing attribute.
        String x1 = attrsParser
                .getAttributeValue(null, "x1");
        String x2 = attrsParser
                .getAttributeValue(null, "x2");
        String y1 = attrsParser
                .getAttributeValue(null, "y1");
        String y2 = attrsParser
                .getAttributeValue(null, "y2");
        // A missing gradientTransform yields the identity, so the points then pass through the
        // document matrix only.
        Matrix gradientTransform = parseTransform(attrsParser.getAttributeValue(null, "gradientTransform"));
        List<Float> offset = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();
        // Starts at the first child tag; a gradient with no stops meets its own end tag at once
        // and yields empty offset and colour arrays.
        int e = attrsParser.nextTag();
        while (e != XmlPullParser.END_DOCUMENT) {
            if (e == XmlPullParser.START_TAG) {
                ColorStop colorStop = parseStop(attrsParser);
                offset.add(colorStop.offset);
                colors.add(colorStop.color);
            }

            if (e == XmlPullParser.END_TAG && "linearGradient".equalsIgnoreCase(attrsParser.getName().toLowerCase())) {
                break;
            }
            e = attrsParser.nextTag();
        }
        float[] p0 = new float[]{Float.valueOf(x1), Float.valueOf(y1)};
        float[] p1 = new float[]{Float.valueOf(x2), Float.valueOf(y2)};
        // Order matters: the gradient's own transform is applied before the document matrix.
        gradientTransform.mapPoints(p0);
        gradientTransform.mapPoints(p1);
        transform.mapPoints(p0);
        transform.mapPoints(p1);
        float[] off = new float[offset.size()];
        int[] col = new int[colors.size()];
        for (int i = 0; i < offset.size(); i++) {
            off[i] = offset.get(i);
            col[i] = colors.get(i);
        }
        return new LinearGradient2(
                new PointF(p0[0], p0[1]),
                new PointF(p1[0], p1[1]),
                off,
                col
        );
    }

    /**
     * flush <b>points</b>
     *
     * @param points        存放points的list
     * @param stringBuilder 被翻译出points的字符串
     */
    private static void flushPoints(List<PointF> points, StringBuilder stringBuilder) {
        // Drops one trailing comma, splits the rest on commas and pairs the numbers; with an odd
        // count the last number is dropped, so "1,2,3" gives only (1,2). The builder is cleared
        // before parsing, leaving it ready for the next command.
        if (",".equals(stringBuilder.substring(stringBuilder.length() - 1, stringBuilder.length()))) {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        String pointsStr = stringBuilder.toString().trim();
        stringBuilder.delete(0, stringBuilder.length());
        // 点
        String[] pointArray;
        pointArray = pointsStr.split(",");
        // length >> 1 is the number of complete pairs.
        for (int i = 0; i < pointArray.length >> 1; i++) {
            PointF point = new PointF();
            point.x = Float.valueOf(pointArray[2 * i]);
            point.y = Float.valueOf(pointArray[2 * i + 1]);
            points.add(point);
        }
    }

    /**
     * 解析图形+颜色
     */
    public static List<Shape> parseShapesWithColors(@NonNull InputStream inputStream,
                                                    float width,
                                                    float height) throws Exception {
        // Keeps only polygons, and only after a style element has supplied a class-to-colour map;
        // each polygon's class colour, or black when the class is missing or unmapped, is passed
        // as the item id to createColoredPolygon. Shapes here get no running index.
        List<Shape> shapes = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            Map<String, Integer> colorMap = null;
            Matrix transform = new Matrix();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // style标签
                        if ("style".equals(parser.getName().toLowerCase())) {
                            // Unlike the other walks, the style text goes to parseColorMap, which
                            // maps class names straight to colour ints.
                            if (parser.next() == XmlPullParser.TEXT) {
                                colorMap = parseColorMap(parser.getText());
                            }
                        }
                        // polygon标签
                        else if ("polygon".equals(parser.getName().toLowerCase())) {
                            // Polygons that come before the style element are skipped entirely.
                            if (colorMap == null) {
                                break;
                            }
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }

                            String attr = parser.getAttributeValue(null, "class");
                            int shapeColor = Color.BLACK;
                            // A class that is missing or not in the map leaves the polygon black.
                            if (!TextUtils.isEmpty(attr) && colorMap.get(attr) != null) {
                                shapeColor = colorMap.get(attr);
                            }
                            Polygon polygon = createColoredPolygon(shapeColor, points);
                            shapes.add(polygon);
                        }
                        // svg标签
                        else if (width != Float.MIN_VALUE && height != Float.MIN_VALUE && "svg".equals(parser.getName().toLowerCase())) {
                            // Float.MIN_VALUE for width or height means no target size, so the
                            // document matrix stays the identity; otherwise MatrixUtils fits the
                            // viewBox size into width by height and parsePoints applies that to
                            // every later polygon.
                            float[] viewbBoxEndPoint = parseViewBoxSize(parser);
                            if (viewbBoxEndPoint != null) {
                                MatrixUtils.fitMatrixToView(transform, viewbBoxEndPoint, width, height);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                event = parser.next();
            }
        } finally {
            inputStream.close();
        }
        return shapes;
    }

    /**
     * Same resolution as resolveStyleWithDefault, with "#000000" as the last fallback.
     */
    public static Fill resolveStyle(@Nullable Map<String, StyleAttributes> styles,
                                    Map<String, Fill> gradients,
                                    XmlPullParser parser) {
        return resolveStyleWithDefault(styles, gradients, parser, "#000000");
    }

    /**
     * Rebuilds the box of every label placed so far from its stored anchor, the text's horizontal
     * centre and bottom edge, sized for the number i + 1 and widened by space on each side, and
     * reports false on the first overlap with tempRect.
     */
    private static boolean isLabelFree(List<PointF> textPointsF,
                                       RectF tempRect,
                                       TextPaint idPaint,
                                       float space) {
        RectF textBounds = new RectF();
        Rect r = new Rect();
        for (int i = 0; i < textPointsF.size(); i++) {
            idPaint.getTextBounds(String.valueOf(i + 1), 0, String.valueOf(i + 1).length(), r);
            textBounds.set(
                    textPointsF.get(i).x - r.width() / 2.f - space,
                    textPointsF.get(i).y - r.height() - space,
                    textPointsF.get(i).x + r.width() / 2.f + space,
                    textPointsF.get(i).y + space);
            if (intersects(tempRect, textBounds)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Visits every pixel whose float coordinate lies in [left, right) by [top, bottom), truncating
     * to ints, and stops at the first pixel of another colour.
     */
    private static boolean isRegionColor(Bitmap bitmap, int color, RectF rect) {
        for (float x = rect.left; x < rect.right; x++) {
            for (float y = rect.top; y < rect.bottom; y++) {
                if (!isPixelColor(bitmap, (int) x, (int) y, color)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same walk as parseShapesSimple, but the svg element also creates an RGB_565 bitmap sized
     * from its viewBox, and each polygon, path, circle, ellipse and rect must pass tryPlace to be
     * kept and numbered; rejected ones are only logged by class name. The svg element has to come
     * before any shape, since tryPlace draws into that bitmap. The bitmap is recycled once the
     * walk reaches the end of the document.
     */
    public static List<Shape> parseShapesRendered(@NonNull InputStream inputStream,
                                                  float width,
                                                  float height,
                                                  List<String> log) throws Exception {
        List<Shape> shapes = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            Map<String, StyleAttributes> styles = null;
            Map<String, Fill> gradients = new Hashtable<>();
            int shapeIndex = 0;
            Matrix transform = new Matrix();
            // Created by the svg branch; findLabelCircle reuses this one bitmap for every shape,
            // clearing it each time.
            Bitmap bitmap = null;
            Canvas canvas = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // style标签
                        if ("style".equals(parser.getName().toLowerCase())) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                if (!TextUtils.isEmpty(text)) {
                                    styles = parseCssClasses(text);
                                } else {
                                    styles = new Hashtable<>();
                                }
                            }
                        }
                        // polygon标签
                        else if ("polygon".equals(parser.getName().toLowerCase())) {
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }

                            Fill fill = resolveStyle(styles, gradients, parser);
                            Polygon polygon = createPolygon(shapeIndex, fill, points);
                            // Only placed shapes take an index, so numbering has no gaps even when
                            // shapes are rejected.
                            if (tryPlace(polygon, canvas, bitmap)) {
                                shapes.add(polygon);
                                shapeIndex++;
                            } else {
                                // A rejected polygon takes no index and is only logged under its
                                // class attribute.
                                logShape("polygon", parser.getAttributeValue(null, "class"), polygon, log);
                            }
                        }
                        // polyline标签
                        else if ("polyline".equals(parser.getName().toLowerCase())) {
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            createPolyline(shapeIndex, fill, points);
                        }
                        // line标签
                        else if ("line".equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");
                            if (TextUtils.isEmpty(x1)
                                    || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2)
                                    || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            createLine(shapeIndex, x1, y1, x2, y2, fill);
                        }
                        // path标签
                        else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String start = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(start)) {
                                break;
                            }
                            List<PathSegment> segments = parsePathData(start);
                            Fill fill = resolveStyle(styles, gradients, parser);
                            SvgPath p = createPath(shapeIndex, fill, segments);
                            if (tryPlace(p, canvas, bitmap)) {
                                shapes.add(p);
                                shapeIndex++;
                            } else {
                                logShape("path", parser.getAttributeValue(null, "class"), p, log);
                            }
                        }
                        // circle标签
                        else if ("circle".equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            if (TextUtils.isEmpty(cx)
                                    || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(r)
                                    || r.equals("0")) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Circle circle = createCircle(shapeIndex, cx, cy, r, fill);
                            if (tryPlace(circle, canvas, bitmap)) {
                                shapes.add(circle);
                                shapeIndex++;
                            } else {
                                logShape("circle", parser.getAttributeValue(null, "class"), circle, log);
                            }
                        }
                        // ellipse标签
                        else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx)
                                    || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(rx)
                                    || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Rectangle rect = createEllipse(shapeIndex, cx, cy, rx, ry, fill);
                            Shape e = rect, ts = null;
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (transformStr != null) {
                                ts = createPath(shapeIndex, fill, ellipseToSegments(parseTransform(transformStr), (Rectangle) e));
                            }
                            Shape shape = ts == null ? e : ts;
                            // The shape tested and kept is the transformed path when one was
                            // built, otherwise the Rectangle.
                            if (tryPlace(shape, canvas, bitmap)) {
                                shapes.add(shape);
                                shapeIndex++;
                            } else {
                                logShape("ellipse", parser.getAttributeValue(null, "class"), shape, log);
                            }
                        }
                        // rect标签
                        else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, "x");
                            String y = parser.getAttributeValue(null, "y");
                            String rectWidth = parser.getAttributeValue(null, "width");
                            String rectHeight = parser.getAttributeValue(null, "height");
                            if (TextUtils.isEmpty(rectWidth) || TextUtils.isEmpty(rectHeight)) {
                                break;
                            }
                            if (TextUtils.isEmpty(x)) x = "0";
                            if (TextUtils.isEmpty(y)) y = "0";
                            float x1 = Float.valueOf(x);
                            float y1 = Float.valueOf(y);
                            float x2 = x1 + Float.valueOf(rectWidth);
                            float y2 = y1 + Float.valueOf(rectHeight);
                            // 4 points starting from upper left going clockwise
                            float[] rectPoints = new float[]{
                                    x1, y1,    // start (upper left)
                                    x2, y1,    // upper right
                                    x2, y2,    // lower right
                                    x1, y2     // lower left
                            };
                            Fill fill = resolveStyle(styles, gradients, parser);
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (!TextUtils.isEmpty(transformStr)) {
                                Matrix m = parseTransform(transformStr);
                                m.mapPoints(rectPoints);
                            }
                            Polygon polygon = createPolygon(shapeIndex, fill, rectPoints);
                            if (tryPlace(polygon, canvas, bitmap)) {
                                shapes.add(polygon);
                                shapeIndex++;
                            } else {
                                logShape("rect", parser.getAttributeValue(null, "class"), polygon, log);
                            }
                        }
                        // linearGradient标签
                        else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(id)) {
                                Fill fill = parseLinearGradient(parser, transform);
                                gradients.put(id, fill);
                            }
                        }
                        // radialGradient标签
                        else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(id)) {
                                Fill fill = parseRadialGradient(parser, transform);
                                gradients.put(id, fill);
                            }
                        }
                        // svg标签
                        else if ("svg".equals(parser.getName().toLowerCase())) {
                            float[] viewBoxSize = parseViewBoxSize(parser);
                            if (viewBoxSize != null) {
                                // Sizes are truncated to whole pixels; because findLabelCircle
                                // rescales each shape into this bitmap, its size only sets the
                                // search resolution.
                                bitmap = Bitmap.createBitmap((int) viewBoxSize[0], (int) viewBoxSize[1], Bitmap.Config.RGB_565);
                                canvas = new Canvas(bitmap);
                                // The document matrix is fitted only when a target size was
                                // passed; the bitmap is created either way.
                                if (width != Float.MIN_VALUE && height != Float.MIN_VALUE) {
                                    MatrixUtils.fitMatrixToView(transform, viewBoxSize, width, height);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                event = parser.next();
            }
            // Freed after a normal walk; the returned shapes keep only the anchors and sizes
            // tryPlace copied onto them.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } finally {
            inputStream.close();
        }
        return shapes;
    }

    /**
     * With no class, or a class missing from styles, a stroke other than "none" wins over fill,
     * and an empty or "none" fill falls back to defaultFillStr. A class with a gradient id (third) takes
     * that gradient from gradients, which gives null if no gradient with that id has been parsed
     * yet. Otherwise the class colour (second) is used, falling back to the same stroke, fill and
     * default chain.
     */
    public static Fill resolveStyleWithDefault(@Nullable Map<String, StyleAttributes> styles,
                                               Map<String, Fill> gradients,
                                               XmlPullParser parser,
                                               String defaultFillStr) {
        Fill fill;
        String classAttr = parser.getAttributeValue(null, "class");
        StyleAttributes styleAttr = styles == null ? null : styles.get(classAttr);
        if (TextUtils.isEmpty(classAttr)
                || styleAttr == null) {
            String fillAttr = parser.getAttributeValue(null, "stroke");
            if (TextUtils.isEmpty(fillAttr) || "none".equalsIgnoreCase(fillAttr)) {
                fillAttr = parser.getAttributeValue(null, "fill");
                if (TextUtils.isEmpty(fillAttr) || "none".equalsIgnoreCase(fillAttr)) {
                    fillAttr = defaultFillStr;
                }
            }
            fill = new Fill(fillAttr);
        } else if (!TextUtils.isEmpty(styleAttr.third)) {
            // The same gradient Fill object is shared by every shape whose class names that
            // gradient.
            fill = gradients.get(styleAttr.third);
        } else {
            String fillAttr = styleAttr.second;
            if (TextUtils.isEmpty(fillAttr)) {
                fillAttr = parser.getAttributeValue(null, "stroke");
                if (TextUtils.isEmpty(fillAttr) || "none".equalsIgnoreCase(fillAttr)) {
                    fillAttr = parser.getAttributeValue(null, "fill");
                    if (TextUtils.isEmpty(fillAttr) || "none".equalsIgnoreCase(fillAttr)) {
                        fillAttr = defaultFillStr;
                    }
                }
            }
            fill = new Fill(fillAttr);
        }
        return fill;
    }

    /**
     * 判断小球与小球之间是否合规
     *
     * @param textPointsF 小球位置
     * @param tempRect    预绘制文字矩形
     * @param index       下标
     * @param diameter    直径
     * @param space       最小间隔距离
     * @return 是否不与其他小球相交
     */
    private static boolean isPlacementFree(List<PointF> textPointsF,
                                           RectF tempRect,
                                           int index,
                                           float diameter,
                                           float space) {
        // Every other point is treated as a square of side diameter + space centred on it; the
        // point at index is skipped because its own label is meant to sit right beside it.
        RectF circleRect = new RectF();
        for (int i = 0; i < textPointsF.size(); i++) {
            if (index != i) {
                circleRect.set(
                        textPointsF.get(i).x - (diameter + space) / 2.f,
                        textPointsF.get(i).y - (diameter + space) / 2.f,
                        textPointsF.get(i).x + (diameter + space) / 2.f,
                        textPointsF.get(i).y + (diameter + space) / 2.f
                );
                if (intersects(tempRect, circleRect)) return false;
            }
        }
        return true;
    }

    /**
     * RectF.intersect also shrinks rect1 to the overlap when it returns true; callers set tempRect
     * again before each test, so the shrunk rect is never reused. The contains check adds the case
     * of rect lying inside rect1.
     */
    private static boolean intersects(RectF rect1, RectF rect) {
        return rect1.intersect(rect) || rect1.contains(rect) || rect1.contains(rect);
    }

    /**
     * 解析<b>css颜色定义</b>
     */
    @Deprecated
    private static Map<String, Integer> parseColorMap(String cssStyleStr) {
        // Splits the CSS on every '.', takes the text before '{' in each piece as the class name
        // and the first hex colour in it as the value. Color.parseColor accepts six- and
        // eight-digit forms, so a three-digit colour throws, is logged and leaves that class out;
        // one bad class does not stop the rest.
        Map<String, Integer> colorMap = new HashMap<>();
        String[] items = cssStyleStr.split("\\.");
        for (String colorItem : items) {
            try {
                colorItem = colorItem.trim();
                if (!TextUtils.isEmpty(colorItem) && colorItem.contains("{")) {
                    String colorId = colorItem.substring(0, colorItem.indexOf("{"));
                    Pattern colorCodePattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                    Matcher matcher = colorCodePattern.matcher(colorItem);
                    if (matcher.find()) {
                        int colorCode = Color.parseColor(matcher.group(0).trim());
                        colorMap.put(colorId, colorCode);
                    }
                }
            } catch (Exception e) {
                DebugLog.log("colorStr", colorItem, e.getMessage());
            }
        }
        return colorMap;
    }

    /**
     * 获取Viewbox尺寸
     *
     * @param parser
     * @return 宽和高, 例如: [700.0, 640.0]
     */
    public static float[] parseViewBoxSize(XmlPullParser parser) {
        // Returns {width, height}: the third and fourth numbers of a space-separated viewBox,
        // ignoring min-x and min-y, with repeated spaces skipped. The width and height attributes
        // are read only when viewBox is absent or empty and must be plain numbers. A viewBox with
        // fewer than four numbers returns null without trying width and height.
        String viewBoxStr = parser.getAttributeValue(null, "viewBox");
        if (!TextUtils.isEmpty(viewBoxStr)) {
            String[] viewBoxParam = viewBoxStr.split(" ");
            List<Float> params = new ArrayList<>(viewBoxParam.length);
            for (String param : viewBoxParam) {
                if (!TextUtils.isEmpty(param)) {
                    params.add(Float.valueOf(param.trim()));
                }
            }
            if (params.size() > 3) {
                return new float[]{params.get(2), params.get(3)};
            }
        } else {
            String width = parser.getAttributeValue(null, "width");
            String height = parser.getAttributeValue(null, "height");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                return new float[]{Float.valueOf(width), Float.valueOf(height)};
            }
        }
        return null;
    }

    /**
     * 解析<b>渐变变因素</b>
     *
     * @param attrsParser 带渐变样式的元素(stop)
     * @return 渐变因素
     */
    private static ColorStop parseStop(XmlPullParser attrsParser) {
        // Works on the element the parser currently sits on and fills the ColorStop only for stop
        // elements. offset must be a plain number, as it goes through Float.valueOf. The colour is
        // the first hex code in the style attribute, or in stop-color when style is absent or
        // empty; with neither, or no hex code, color is left unset.
        ColorStop rlt = new ColorStop();
        if ("stop".equalsIgnoreCase(attrsParser.getName().toLowerCase())) {
            //1. 解析位置
            rlt.offset = Float.valueOf(attrsParser.getAttributeValue(null, "offset"));
            //2. 解析颜色
            String stopColorClasses = attrsParser.getAttributeValue(null, "style");
            if (TextUtils.isEmpty(stopColorClasses)) {
                stopColorClasses = attrsParser.getAttributeValue(null, "stop-color");
            }
            if (!TextUtils.isEmpty(stopColorClasses)) {
                Pattern colorCodePattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher matcher = colorCodePattern.matcher(stopColorClasses);
                if (matcher.find()) {
                    String s = matcher.group(0).trim();
                    // A three-digit colour doubles each digit, so "#f00" becomes "#ff0000".
                    if (s.length() == 4) {
                        s = s.replaceAll("([0-9a-fA-F])", "$1$1");
                    }
                    rlt.color = Color.parseColor(s);
                }
            }
        }

        //结束解析,该stop属性对象解析结束
        return rlt;
    }

    /**
     * @param values transformList
     */
    public static Matrix parseTransform(String values) {
        // Splits the list on ')' and treats each piece as name(values), so "translate(10 20)
        // rotate(45)" becomes translate with [10, 20] followed by rotate with [45], each
        // pre-concatenated onto one matrix in that order. Commas between items are stripped from
        // the name, while values are split on single spaces only. A null or empty list returns the
        // identity.
        Matrix transform = new Matrix();
        if (!TextUtils.isEmpty(values)) {
            // 是否有transform
            String[] transformList = values.split("\\)");
            if (transformList.length > 0) {
                for (String transformItem : transformList) {
                    if (TextUtils.isEmpty(transformItem.trim())) continue;
                    // The ')' removed by split is put back so that indexOf(")") below marks where
                    // the values end.
                    transformItem += ")";
                    String name = transformItem.substring(0, transformItem.indexOf("(")).replace(",", "").trim();
                    if (TextUtils.isEmpty(name)) continue;
                    String parametersStr = transformItem.substring(
                            transformItem.indexOf("(") + 1, transformItem.indexOf(")"));
                    if (TextUtils.isEmpty(parametersStr)) continue;
                    String[] parameters = parametersStr.split(" ");
                    if (parameters.length > 0) {
                        // Names are matched exactly and case-sensitively; an unlisted name leaves
                        // the matrix unchanged.
                        switch (name) {
                            case "matrix":
                                applyMatrix(transform, parameters);
                                break;
                            case "translate":
                                DebugLog.log("translate", "需要验证");
                                applyTranslate(transform, parameters);
                                break;
                            case "rotate":
                                DebugLog.log("rotate", "需要验证");
                                applyRotate(transform, parameters);
                                break;
                            case "skewX":
                                DebugLog.log("skewX", "需要验证");
                                applySkewX(transform, parameters);
                                break;
                            case "skewY":
                                DebugLog.log("skewY", "需要验证");
                                applySkewY(transform, parameters);
                                break;
                            case "scale":
                                DebugLog.log("scale", "需要验证");
                                applyScale(transform, parameters);
                                break;
                        }
                    }
                }
            }
        }
        return transform;
    }

    /**
     * Maps the coordinates through matrix in place and pairs them into points; the varargs array
     * is created by the call, so nothing outside is changed, and with no coordinates, as for Z,
     * the list stays empty.
     */
    private static PathSegment createSegment(Matrix matrix, String command, float... coordinates) {
        String command1 = command;
        PathSegment pathSegment = new PathSegment();
        final List<PointF> points = new LinkedList<>();
        pathSegment.command = command1;
        pathSegment.points = points;
        matrix.mapPoints(coordinates);
        for (int i = 0; i < coordinates.length >> 1; i++) {
            PointF point = new PointF();
            point.x = coordinates[i << 1];
            point.y = coordinates[(i << 1) + 1];
            points.add(point);
        }
        return pathSegment;
    }

    /**
     * Accepts commas and spaces alike as separators and maps each completed x,y pair through
     * transform as soon as it is read; a trailing lone x is dropped, and "0,0 10,0 10 10" gives
     * six floats. A missing or empty attribute returns null, while a whitespace-only one returns
     * an empty array.
     */
    public static float[] parsePoints(Matrix transform, String points) {
        if (!TextUtils.isEmpty(points)) {
            List<Float> numbers = new ArrayList<>();
            // 解析points, 交替访问列表中的元素
            String[] pointParam = points.replace(",", " ").split(" ");
            // 索引计数器
            int count = 0;
            // xys is reused for every pair and mapPoints overwrites it in place, which is why both
            // values are copied into numbers right away.
            float[] xys = new float[2];
            for (String point : pointParam) {
                if (!TextUtils.isEmpty(point.trim())) {
                    xys[count] = Float.valueOf(point.trim());
                    if (count == 0) {
                        // x
                        count++;
                    } else if (count == 1) {
                        //transform
                        transform.mapPoints(xys);
                        // x,y
                        numbers.add(xys[0]);
                        numbers.add(xys[1]);
                        count = 0;
                    }
                }
            }
            float[] arr = new float[numbers.size()];
            for (int i = 0; i < numbers.size(); i++) {
                arr[i] = numbers.get(i);
            }
            return arr;
        }
        return null;
    }

    /**
     * 椭圆转路径
     *
     * @param transform 变换
     * @param e         椭圆
     * @return 路径位置
     */
    public static List<PathSegment> ellipseToSegments(@NonNull Matrix transform, Rectangle e) {
        // Approximates the ellipse with four cubic Bézier quarter arcs, starting at the top (cx,
        // cy - ry) and running through the right, bottom and left points back to the top, then Z.
        // 0.5522848 is the standard control-point factor for a quarter circle, so each control
        // point lies rx or ry times it along the tangent. Every point passes through transform in
        // createSegment.
        final float _KAPPA = 0.5522848f;
        float cx = e.getStart().x;
        float cy = e.getStart().y;
        float rx = e.getEnd().x;
        float ry = e.getEnd().y;
        float x0 = cx - rx;
        float y0 = cy - ry;
        float x1 = cx + rx;
        float y1 = cy + ry;
        float dx = rx * _KAPPA;
        float dy = ry * _KAPPA;
        List<PathSegment> segments = new LinkedList<>();
        segments.add(createSegment(transform, "M", cx, y0));
        segments.add(createSegment(transform, "C", cx + dx, y0, x1, cy - dy, x1, cy));
        segments.add(createSegment(transform, "C", x1, cy + dy, cx + dx, y1, cx, y1));
        segments.add(createSegment(transform, "C", cx - dx, y1, x0, cy + dy, x0, cy));
        segments.add(createSegment(transform, "C", x0, cy - dy, cx - dx, y0, cx, y0));
        segments.add(createSegment(transform, "Z"));
        return segments;
    }

    /**
     * Public entry to findLabelCircle; the result is {x, y, side} in SVG units, or null.
     */
    public static float[] computeLabelCircle(Canvas canvas, Bitmap bitmap, Shape shape) {
        return SvgParser2.findLabelCircle(canvas, bitmap, shape);
    }

    /**
     * SVG's matrix(a b c d e f) is laid out row by row as [a c e; b d f; 0 0 1]. setValues
     * overwrites every entry of transform rather than concatenating with earlier items, and fewer
     * than six values leave it unchanged.
     */
    private static void applyMatrix(Matrix transform, String[] params) {
        if (params.length > 5) {
            transform.setValues(new float[]{
                    Float.valueOf(params[0].trim()), Float.valueOf(params[2].trim()), Float.valueOf(params[4].trim()),
                    Float.valueOf(params[1].trim()), Float.valueOf(params[3].trim()), Float.valueOf(params[5].trim()),
                    0, 0, 1
            });
        }
    }

    /**
     * 创建<b>路径</b>
     *
     * @param shapeIndex 当前shape的索引（按顺序）
     * @param fill       fill
     * @param segments   路径点
     * @return 路径
     */
    public static SvgPath createPath(int shapeIndex,
                                     Fill fill,
                                     List<PathSegment> segments) {
        // Tagged "xp"; the path and the point array are both built from the same segment list, and
        // no matrix is applied here.
        SvgPath p = new SvgPath();
        p.setTag("xp");
        p.setFill(fill);
        p.setIndex(shapeIndex);
        p.buildPath(segments);
        p.computePoints(segments);
        return p;
    }

    @Nullable
    public static List<PointF> getLabelPoints(float[] viewBox,
                                              List<Shape> shapes,
                                              boolean isRule) {
        // Collects the vertices of every shape with more than one point, except circles (tag "xc")
        // and shapes whose fill colour equals the palette's red or black, and hands them to
        // layoutLabels in that order. Without isRule a vertex with no label makes the counts
        // differ and null is returned, so callers get one label per vertex or nothing; with isRule
        // placeholders keep the counts equal.
        List<Float> pointFS = new ArrayList<>();
        for (Shape shape : shapes) {
            if (shape.getPoints().length > 2 && !("xc".equals(shape.getTag()))) {
                if (shape.getFill().getColor() != PaletteConfig.INSTANCE.getREDCOLOR()
                        && shape.getFill().getColor() != PaletteConfig.INSTANCE.getBLACKCOLOR()) {
                    float[] floats = shape.getPoints().clone();
                    for (float number : floats) {
                        pointFS.add(number);
                    }
                }
            }
        }
        List<PointF> allPointF = new ArrayList<>();
        // The flat x,y values are regrouped into points two at a time.
        for (int i = 0; i < pointFS.size(); i += 2) {
            allPointF.add(new PointF(pointFS.get(i), pointFS.get(i + 1)));
        }
        List<PointF> textPointF = layoutLabels(viewBox, allPointF, isRule);
        if (textPointF.size() != allPointF.size() && !isRule) {
            DebugLog.log("getDotTextPointF : textPointF and pointFS size diff", textPointF.size(), allPointF.size());
            return null;
        }
        return textPointF;
    }

    /**
     * Opens the file only to find the first svg element that yields a size through
     * parseViewBoxSize; an svg element without one is passed over and the search goes on.
     * try-with-resources closes the stream, and null means no svg element gave a size.
     */
    public static float[] readViewBoxSize(String filePath) throws Exception {
        try (InputStream inputStream = new FileInputStream(new File(filePath))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Tag names are lower-cased before comparison, so an upper-case SVG tag also
                // matches.
                if (XmlPullParser.START_TAG == event && "svg".equals(parser.getName().toLowerCase())) {
                    float[] viewbBoxEndPoint = parseViewBoxSize(parser);
                    if (viewbBoxEndPoint != null) {
                        return viewbBoxEndPoint;
                    }
                }
                event = parser.next();
            }
        }
        return null;
    }

    /**
     * Walks the document once and keeps each polygon, path, circle, ellipse and rect in document
     * order with consecutive indices. The svg element fits the document matrix to width by height
     * unless either is Float.MIN_VALUE, and that matrix reaches the polygon points and gradients
     * that come after it.
     */
    public static List<Shape> parseShapesSimple(@NonNull InputStream inputStream,
                                                float width,
                                                float height,
                                                List<String> log) throws Exception {

        List<Shape> shapes = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            Map<String, StyleAttributes> styles = null;
            Map<String, Fill> gradients = new Hashtable<>();
            int shapeIndex = 0;
            Matrix transform = new Matrix();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // style标签
                        if ("style".equals(parser.getName().toLowerCase())) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                if (!TextUtils.isEmpty(text)) {
                                    styles = parseCssClasses(text);
                                } else {
                                    styles = new Hashtable<>();
                                }
                            }
                        }
                        // polygon标签
                        else if ("polygon".equals(parser.getName().toLowerCase())) {
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Polygon polygon = createPolygon(shapeIndex, fill, points);
                            shapes.add(polygon);
                            shapeIndex++;
                        }
                        // polyline标签
                        else if ("polyline".equals(parser.getName().toLowerCase())) {
                            String pointsStr = parser.getAttributeValue(null, "points");
                            float[] points = parsePoints(transform, pointsStr);
                            if (points == null) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            createPolyline(shapeIndex, fill, points);
                        }
                        // line标签
                        else if ("line".equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");
                            if (TextUtils.isEmpty(x1)
                                    || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2)
                                    || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            createLine(shapeIndex, x1, y1, x2, y2, fill);
                        }
                        // path标签
                        else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String start = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(start)) {
                                break;
                            }
                            List<PathSegment> segments = parsePathData(start);
                            Fill fill = resolveStyle(styles, gradients, parser);
                            // The index is read before it is advanced, so each kept shape's index
                            // equals its position in shapes.
                            shapes.add(createPath(shapeIndex, fill, segments));
                            shapeIndex++;
                        }
                        // circle标签
                        else if ("circle".equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            if (TextUtils.isEmpty(cx)
                                    || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(r)
                                    || r.equals("0")) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Circle circle = createCircle(shapeIndex, cx, cy, r, fill);
                            shapes.add(circle);
                            shapeIndex++;
                        }
                        // ellipse标签
                        else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx)
                                    || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(rx)
                                    || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            Fill fill = resolveStyle(styles, gradients, parser);
                            Rectangle rect = createEllipse(shapeIndex, cx, cy, rx, ry, fill);
                            Shape e = rect, ts = null;
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (transformStr != null) {
                                ts = createPath(shapeIndex, fill, ellipseToSegments(parseTransform(transformStr), (Rectangle) e));
                            }
                            shapes.add(ts == null ? e : ts);
                            shapeIndex++;
                        }
                        // rect标签
                        else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, "x");
                            String y = parser.getAttributeValue(null, "y");
                            String rectWidth = parser.getAttributeValue(null, "width");
                            String rectHeight = parser.getAttributeValue(null, "height");
                            if (TextUtils.isEmpty(rectWidth) || TextUtils.isEmpty(rectHeight)) {
                                break;
                            }
                            if (TextUtils.isEmpty(x)) x = "0";
                            if (TextUtils.isEmpty(y)) y = "0";
                            float x1 = Float.valueOf(x);
                            float y1 = Float.valueOf(y);
                            float x2 = x1 + Float.valueOf(rectWidth);
                            float y2 = y1 + Float.valueOf(rectHeight);
                            // 4 points starting from upper left going clockwise
                            float[] rectPoints = new float[]{
                                    x1, y1,    // start (upper left)
                                    x2, y1,    // upper right
                                    x2, y2,    // lower right
                                    x1, y2     // lower left
                            };
                            Fill fill = resolveStyle(styles, gradients, parser);
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (!TextUtils.isEmpty(transformStr)) {
                                Matrix m = parseTransform(transformStr);
                                m.mapPoints(rectPoints);
                            }
                            Polygon polygon = createPolygon(shapeIndex, fill, rectPoints);
                            shapes.add(polygon);
                            shapeIndex++;
                        }
                        // linearGradient标签
                        else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(id)) {
                                Fill fill = parseLinearGradient(parser, transform);
                                gradients.put(id, fill);
                            }
                        }
                        // radialGradient标签
                        else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(id)) {
                                Fill fill = parseRadialGradient(parser, transform);
                                gradients.put(id, fill);
                            }
                        }
                        // svg标签
                        else if ("svg".equals(parser.getName().toLowerCase())) {
                            float[] viewBoxSize = parseViewBoxSize(parser);
                            if (viewBoxSize != null && width != Float.MIN_VALUE && height != Float.MIN_VALUE) {
                                MatrixUtils.fitMatrixToView(transform, viewBoxSize, width, height);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                event = parser.next();
            }
        } finally {
            inputStream.close();
        }
        return shapes;
    }

    /**
     * Expects one rule per line in the form .name{decl;decl}; the key is the text between the
     * first character and '{', so a space before '{' stays in the key. second takes the first
     * fill:# or stroke:# hex colour in declaration order, and third takes the id inside a
     * declaration starting with fill:url, between '#' and the last ')'. For
     * ".st0{stroke:#111;fill:url(#g1)}" the key is st0, second is #111 and third is g1, and
     * resolveStyleWithDefault then prefers the gradient.
     */
    public static Map<String, StyleAttributes> parseCssClasses(String cssStyleStr) {
        Map<String, StyleAttributes> styles = new HashMap<>();
        String[] items = cssStyleStr.split("\n");
        for (String classItem : items) {
            if (TextUtils.isEmpty(classItem.trim())) continue;
            StyleAttributes style = new StyleAttributes();

            classItem = classItem.trim();
            style.first = classItem.substring(1, classItem.indexOf("{"));
            String styleStr = classItem.substring(classItem.indexOf("{") + 1, classItem.indexOf("}"));
            for (String styleItem : styleStr.split(";")) {
                if (TextUtils.isEmpty(styleItem.trim())) continue;
                if (TextUtils.isEmpty(style.second)) {
                    if (Pattern.compile("fill:#[0-9a-fA-F]{3,8}").matcher(styleItem).find()) {
                        Pattern colorCodePattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                        Matcher matcher = colorCodePattern.matcher(styleItem);
                        if (matcher.find()) {
                            style.second = matcher.group(0).trim();
                            continue;
                        }
                    } else if (Pattern.compile("stroke:#[0-9a-fA-F]{3,8}").matcher(styleItem).find()) {
                        Pattern colorCodePattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                        Matcher matcher = colorCodePattern.matcher(styleItem);
                        if (matcher.find()) {
                            style.second = matcher.group(0).trim();
                            continue;
                        }
                    }
                }
                // Declarations are not trimmed, so a space after ';' keeps fill:url from matching
                // here.
                if (TextUtils.isEmpty(style.third) && styleItem.startsWith("fill:url")) {
                    style.third = styleItem.substring(
                            styleItem.indexOf("#") + 1, styleItem.lastIndexOf(")"));
                }
            }
            // A later rule with the same key replaces the earlier one.
            styles.put(style.first, style);
        }
        return styles;
    }

    /**
     * 为每个点寻找不与其他点和已放置文字重叠的编号文字位置
     *
     * @param viewBox   地图大小
     * @param textPoint 点集合
     * @param isRule    为true时，找不到位置的点以(Float.MIN_VALUE, Float.MIN_VALUE)占位
     * @return 文字位置集合
     */
    private static List<PointF> layoutLabels(float[] viewBox,
                                             List<PointF> textPoint,
                                             boolean isRule) {
        // 创建矩阵
        float correctlyHeight = Math.min(
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        // Labels are laid out in screen pixels: the viewBox is fitted into a square whose side is
        // the smaller screen dimension, then scaled about its centre by the palette's factor for
        // this point count, so text size and the 3-pixel gap are measured on screen.
        Matrix matrix = new Matrix();
        MatrixUtils.fitMatrixToView(
                matrix, viewBox, correctlyHeight, correctlyHeight);
        // 适合的比例尺
        float suitableScale = MatrixUtils.getMatrixValue(matrix, 0);
        // 缩放比例
        float strokeWidth = PaletteConfig.INSTANCE.getStrokeWidth(textPoint.size());
        // 缩放矩阵
        matrix.postScale(strokeWidth, strokeWidth,
                correctlyHeight / 2.f, correctlyHeight / 2.f);
        // 文字大小、点大小
        float textSize = (float) (Math.pow(0.75, PaletteConfig.INSTANCE.getBrushType(textPoint.size())) * 40) * suitableScale * strokeWidth;
        // Both sizes shrink by 0.75 per palette brush step: with brush type 2 the factor is
        // 0.5625, giving 22.5 for text and 13.5 for the dot before the fit scale and strokeWidth
        // multiply them.
        float circleDiameter = (float) (Math.pow(0.75, PaletteConfig.INSTANCE.getBrushType(textPoint.size())) * 24) * suitableScale * strokeWidth;
        // 变换点
        float[] floats = new float[textPoint.size() * 2];
        for (int i = 0; i < textPoint.size(); i++) {
            floats[i * 2] = textPoint.get(i).x;
            floats[i * 2 + 1] = textPoint.get(i).y;
        }
        // The vertices are mapped into that screen space; textPoint now holds the mapped copies
        // rather than the caller's points.
        matrix.mapPoints(floats);
        textPoint = new ArrayList<>();
        for (int i = 0; i < floats.length / 2; i++) {
            textPoint.add(new PointF(floats[i * 2], floats[i * 2 + 1]));
        }
        // 放文字
        TextPaint idPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // isLabelFree measures earlier labels with this same paint, so all label boxes are sized
        // at this text size.
        idPaint.setTextSize(textSize);
        RectF circleRect = new RectF();
        RectF tempRect = new RectF();
        Rect textBounds = new Rect();
        List<PointF> textPointF = new ArrayList<>();
        // 文字与圆之间的间隔
        int iconSpace = 3;
        // Carries the outcome of one side's scan into the next; it is reset to true before each
        // later side and after a vertex is given up on.
        boolean isOK = true;
        // Vertices are handled in order against the dots of all other vertices and the labels
        // already placed, so earlier vertices get first choice of position.
        for (int i = 0; i < textPoint.size(); i++) {
            // 计算大小为 circleDiameter 的圆的边界矩形
            circleRect.set(
                    textPoint.get(i).x - circleDiameter / 2.f,
                    textPoint.get(i).y - circleDiameter / 2.f,
                    textPoint.get(i).x + circleDiameter / 2.f,
                    textPoint.get(i).y + circleDiameter / 2.f
            );
            // 计算Id文字边界矩形
            idPaint.getTextBounds(
                    String.valueOf(i + 1), 0, String.valueOf(i + 1).length(), textBounds);
            // step 1 : 右侧，自上而下
            float rightX = circleRect.right + iconSpace + textBounds.width() / 2.f;
            // The right-hand scan moves the label down one pixel at a time from just above the dot
            // to just below it. Example: a 20-pixel dot at (100,100) with 10×12 text gives rightX
            // = 110 + 3 + 5 = 118 and rightY running from 75 to 113.
            int rightY = (int) circleRect.top - textBounds.height() - iconSpace;
            while (rightY <= circleRect.bottom + iconSpace) {
                tempRect.set(rightX - textBounds.width() / 2.f, rightY,
                        textBounds.width() / 2.f + rightX, rightY + textBounds.height());
                // 检测是否相交
                isOK = isPlacementFree(textPoint, tempRect, i, circleDiameter, iconSpace);
                if (isOK) {
                    isOK = isLabelFree(textPointF, tempRect, idPaint, 0);
                }
                if (isOK) {
                    // The stored point is the label's horizontal centre and bottom edge, the
                    // anchor isLabelFree rebuilds boxes from.
                    textPointF.add(new PointF(rightX, rightY + textBounds.height()));
                    break;
                }
                rightY++;
            }
            // step 2 : 下方，自右向左
            if (!isOK) {
                float belowY = circleRect.bottom + iconSpace;
                // Below the dot the scan moves right to left, one pixel per step, along a row 3
                // pixels under the dot.
                int belowX = (int) circleRect.right + textBounds.width() / 2 + iconSpace;
                isOK = true;
                while (belowX >= circleRect.left - textBounds.width() / 2.f - iconSpace) {
                    tempRect.set(belowX - textBounds.width() / 2.f, belowY,
                            textBounds.width() / 2.f + belowX, textBounds.height() + belowY);
                    // 检测是否相交
                    isOK = isPlacementFree(textPoint, tempRect, i, circleDiameter, iconSpace);
                    if (isOK) {
                        isOK = isLabelFree(textPointF, tempRect, idPaint, 0);
                    }
                    if (isOK) {
                        textPointF.add(new PointF(belowX, belowY + textBounds.height()));
                        break;
                    }
                    belowX--;
                }
                // step 3 : 左侧，自下而上
                if (!isOK) {
                    float leftX = circleRect.left - iconSpace - textBounds.width() / 2.f;
                    // On the left the scan moves upward, one pixel per step.
                    int leftY = (int) circleRect.bottom + iconSpace;
                    isOK = true;
                    while (leftY >= circleRect.top - iconSpace - textBounds.height()) {
                        tempRect.set(leftX - textBounds.width() / 2.f, leftY,
                                textBounds.width() / 2.f + leftX, textBounds.height() + leftY);
                        // 检测是否相交
                        isOK = isPlacementFree(textPoint, tempRect, i, circleDiameter, iconSpace);
                        if (isOK) {
                            isOK = isLabelFree(textPointF, tempRect, idPaint, 0);
                        }
                        if (isOK) {
                            textPointF.add(new PointF(leftX, leftY + textBounds.height()));
                            break;
                        }
                        leftY--;
                    }
                    // step 4 : 上方，自左向右
                    if (!isOK) {
                        float aboveY = circleRect.top - iconSpace - textBounds.height();
                        // Above the dot the scan moves left to right; this is the last side tried.
                        int aboveX = (int) circleRect.left - textBounds.width() / 2 - iconSpace;
                        isOK = true;
                        while (aboveX <= circleRect.right + textBounds.width() / 2.f + iconSpace) {
                            tempRect.set(aboveX - textBounds.width() / 2.f, aboveY,
                                    textBounds.width() / 2.f + aboveX, textBounds.height() + aboveY);
                            // 检测是否相交
                            isOK = isPlacementFree(textPoint, tempRect, i, circleDiameter, iconSpace);
                            if (isOK) {
                                isOK = isLabelFree(textPointF, tempRect, idPaint, 0);
                            }
                            if (isOK) {
                                textPointF.add(new PointF(aboveX, aboveY + textBounds.height()));
                                break;
                            }
                            aboveX++;
                        }
                        // 找不到可摆放的位置
                        if (!isOK) {
                            // With isRule a placeholder at Float.MIN_VALUE keeps one entry per
                            // vertex; without it nothing is added, the list comes out shorter and
                            // getLabelPoints returns null.
                            if (isRule) {
                                textPointF.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
                            } else {
                                DebugLog.log("getDotTextPosition  NO  isRule ", textPoint.size(), i);
                            }
                            isOK = true;
                        }
                    }
                }
            }
        }
        floats = new float[textPointF.size() * 2];
        for (int i = 0; i < textPointF.size(); i++) {
            floats[i * 2] = textPointF.get(i).x;
            floats[i * 2 + 1] = textPointF.get(i).y;
        }
        // Placed labels are mapped back into SVG coordinates with the inverse of the screen
        // matrix.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(floats);
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < textPointF.size(); i++) {
            // Placeholders are restored to exactly Float.MIN_VALUE, since the inverse mapping
            // would have moved them, so callers can still recognise them.
            if (textPointF.get(i).x == Float.MIN_VALUE &&
                    textPointF.get(i).y == Float.MIN_VALUE && isRule) {
                points.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
            } else {
                points.add(new PointF(floats[i * 2], floats[i * 2 + 1]));
            }
        }
        return points;
    }
}
