/*
 * Reads SVG markup with Android's XmlPullParser and turns drawable elements into Shape objects,
 * each filled through a Gradient that holds either a solid colour or a linear or radial gradient
 * declared earlier in the same document. The three gradient-aware parse methods share one event
 * loop: they remember the latest style block, store gradients by id, resolve each element's paint
 * with resolvePaint and build a shape with the matching create method, mapping point lists and
 * gradient coordinates through a Matrix that some of them fit to a target size at the svg element.
 * parseShapes is a narrower variant that reads only polygons, coloured from parseStyleColors.
 * parseVisibleShapes also draws every shape into an offscreen bitmap, searches for the largest
 * filled square for its label and keeps only shapes that have one. collectLabelPoints and
 * layoutLabels place numbered labels beside dots so that no label covers another label or another
 * dot.
 */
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

import com.zaldelia.svg.factory.path.ElementStyle;
import com.zaldelia.svg.factory.path.gradient.Gradient;
import com.zaldelia.svg.factory.path.gradient.GradientStop;
import com.zaldelia.svg.factory.path.gradient.LinearGradient2;
import com.zaldelia.svg.factory.path.gradient.RadialGradient2;
import com.zaldelia.svg.factory.shape.Circle;
import com.zaldelia.svg.factory.shape.PathSegment;
import com.zaldelia.svg.factory.shape.Polygon;
import com.zaldelia.svg.factory.shape.Polyline;
import com.zaldelia.svg.factory.shape.Rect2;
import com.zaldelia.svg.factory.shape.Line;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.svg.factory.shape.SvgPath;
import com.zaldelia.svg.factory.theme.SvgTheme;
import com.zaldelia.utils.GeometryUtils;
import com.zaldelia.utils.LogUtils;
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
 * Every member is static and the class declares no fields, so each call works only on its
 * arguments, its locals and the stream it is given.
 */
public class SvgShapeParser {

    /**
     * Only polygon elements become shapes here, coloured by class through the map from
     * parseStyleColors, and only once a style element has been read; polygons met before it are
     * skipped. Passing Float.MIN_VALUE for width or height turns off fitting, so points stay in
     * document units. The stream is closed on every exit, including a parse error thrown from the
     * loop.
     */
    public static List<Shape> parseShapes(InputStream inputStream, float width, float height) throws IOException, XmlPullParserException {

        List<Shape> shapes = new ArrayList<>();

        // 记录解析的事件类型
        int eventType;

        try {
            // 新建用于解析XML文件的变量
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入
            parser.setInput(inputStream, "utf-8");
            // 获取开始的事件类型
            eventType = parser.getEventType();

            // Points are mapped through this matrix as each polygon is read, so the fit set at the
            // svg element, normally the root, affects only polygons that come after it.
            Matrix matrix = new Matrix();
            // 用于存储color
            Map<String, Integer> map = null;

            // 直到文档结束循环停止
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        // The parser is stepped once to reach the style's content; next() reports
                        // CDATA sections as TEXT too, so a style wrapped in CDATA is read the same
                        // way, and the loop's own next() then moves past it.
                        if ("style".equals(parser.getName().toLowerCase())) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                map = parseStyleColors(parser.getText());
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {

                            if (map != null) {

                                // parsePointList returns null only when the points attribute is
                                // missing or empty, and such a polygon is dropped.
                                float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                                if (point == null) {
                                    break;
                                }

                                String classValue = parser.getAttributeValue(null, "class");

                                // 当前需要解析的class样式是否存在
                                // 如果不存在则直接设置为黑色样式
                                if (TextUtils.isEmpty(classValue) || map.get(classValue) == null) {
                                    // A missing class, or one the colour map does not know, falls
                                    // back to black; createDefaultPolygonShape sets no tag or
                                    // number, unlike the shapes of the other parse methods.
                                    shapes.add(createDefaultPolygonShape(Color.BLACK, point));
                                } else {
                                    shapes.add(createDefaultPolygonShape(map.get(classValue), point));
                                }

                            }

                        } else if (width != Float.MIN_VALUE && height != Float.MIN_VALUE) {

                            // This check sits behind the size test, so the svg element is
                            // inspected only when both target sizes were given; a null size from
                            // parseViewBoxSize leaves the identity matrix.
                            if ("svg".equals(parser.getName().toLowerCase())) {
                                float[] size = parseViewBoxSize(parser);
                                if (size != null) {
                                    MatrixUtils.centerFit(matrix, size, width, height);
                                }
                            }
                        }


                        break;
                    case XmlPullParser.END_TAG:

                        break;
                    default:
                        break;
                }
                // 获取下一个解析事件
                eventType = parser.next();
            }
            return shapes;
        } finally {
            inputStream.close();
        }
    }


    /**
     * 解析svg为shape,支持渐变色
     */
    public static List<Shape> parseShapesWithGradients(InputStream inputStream, float width, float height, List<String> rejectTypes) throws IOException, XmlPullParserException {

        // Turns polygons, polylines, lines, paths, circles, ellipses and rects into shapes,
        // resolving paint for each from class rules, stroke and fill, or a stored gradient. matrix
        // is never changed here, so point lists and gradient coordinates stay in document units,
        // while rect and ellipse transforms still apply to their own element. Each added shape
        // takes the next value of number, and elements skipped for missing attributes take none.
        // The stream is closed in every case.
        List<Shape> shapes = new ArrayList<>();

        // 记录解析的事件类型
        int eventType;

        // Filled as gradient elements are met and read by resolvePaint when a shape names one; a
        // Hashtable rejects null keys and values, which the id check before each put and the
        // non-null gradient returned keep out.
        Map<String, Gradient> gradients = new Hashtable<>();

        Matrix matrix = new Matrix();

        try {
            // 新建用于解析XML文件的变量
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入
            parser.setInput(inputStream, "utf-8");
            // 获取开始的事件类型
            eventType = parser.getEventType();
            // 用于存储css样式
            Map<String, ElementStyle> cssStyles = null;
            // 内容
            String CDATA;

            // 形状数量
            int number = 0;

            // 直到文档结束循环停止
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        if ("style".equals(parser.getName().toLowerCase())) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                // 解析CSS中的样式标识
                                CDATA = parser.getText();
                                // 如果不为null使用数据，否则为空Hashtable
                                cssStyles = !TextUtils.isEmpty(CDATA) ? parseCssRules(CDATA) : new Hashtable<>();
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {

                            // resolvePaint reads class, stroke and fill from the current start
                            // tag, so it must be called before the parser advances past this
                            // element.
                            float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                            if (point == null) {
                                break;
                            }

                            shapes.add(createPolygonShape(number, resolvePaint(cssStyles, gradients, parser), point));
                            number++;

                        } else if ("polyline".equals(parser.getName().toLowerCase())) {

                            float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                            if (point == null) {
                                break;
                            }

                            shapes.add(createPolylineShape(number, resolvePaint(cssStyles, gradients, parser), point));
                            number++;

                        } else if ("line".equals(parser.getName().toLowerCase())) {

                            // All four endpoints are required; createLineShape parses them with
                            // Float.valueOf, so a value with a unit such as 10px throws
                            // NumberFormatException and ends the parse.
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");

                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }

                            shapes.add(createLineShape(number, x1, y1, x2, y2, resolvePaint(cssStyles, gradients, parser)));
                            number++;

                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String path = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(path)) {
                                break;
                            }

                            // Path data is parsed as written; unlike point lists it is not mapped
                            // through matrix.
                            List<PathSegment> segments = parsePathData(path);

                            shapes.add(createPathShape(number, resolvePaint(cssStyles, gradients, parser), segments));
                            number++;

                        } else if ("circle".equals(parser.getName().toLowerCase())) {

                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");

                            // A radius written exactly as 0 is skipped; other forms of zero such
                            // as 0.0 are still built.
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(r) || r.equals("0") ) {
                                break;
                            }

                            shapes.add(createCircleShape(number, cx, cy, r, resolvePaint(cssStyles, gradients, parser)));
                            number++;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");

                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }

                            Gradient gradient = resolvePaint(cssStyles, gradients, parser);
                            Rect2 ellipse = createEllipseShape(number, cx, cy, rx, ry, gradient);
                            // A Rect2 holds only centre and radii and cannot express rotation or
                            // skew, so when a transform is present the ellipse is redrawn as four
                            // Bézier curves mapped through it and that path takes this number
                            // instead; an empty transform string gives the identity matrix.
                            String ellipseTransform = parser.getAttributeValue(null, "transform");
                            if (ellipseTransform != null) {
                                List<PathSegment> segments = ellipseToPathSegments(parseTransform(ellipseTransform), ellipse);
                                shapes.add(createPathShape(number, gradient, segments));
                            } else {
                                shapes.add(ellipse);
                            }
                            number++;

                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // 矩形
                            String indexXStr = parser.getAttributeValue(null, "x");
                            String indexYStr = parser.getAttributeValue(null, "y");
                            String widthStr = parser.getAttributeValue(null, "width");
                            String heightStr = parser.getAttributeValue(null, "height");

                            // Width and height are required while a missing x or y defaults to 0,
                            // as SVG does.
                            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                                break;
                            }

                            if (TextUtils.isEmpty(indexXStr)) {
                                indexXStr = "0";
                            }
                            if (TextUtils.isEmpty(indexYStr)) {
                                indexYStr = "0";
                            }

                            // Corners go clockwise on a y-down screen: x 10, y 20, width 30,
                            // height 40 give (10,20), (40,20), (40,60), (10,60).
                            float indexX = Float.valueOf(indexXStr);
                            float indexY = Float.valueOf(indexYStr);
                            float widthF = Float.valueOf(widthStr);
                            float heightF = Float.valueOf(heightStr);

                            float[] points = new float[8];
                            points[0] = indexX;
                            points[1] = indexY;
                            points[2] = indexX + widthF;
                            points[3] = indexY;
                            points[4] = indexX + widthF;
                            points[5] = indexY + heightF;
                            points[6] = indexX;
                            points[7] = indexY + heightF;

                            Gradient gradient = resolvePaint(cssStyles, gradients, parser);

                            String rectTransform = parser.getAttributeValue(null, "transform");

                            // Mapping the corners before the polygon is built keeps a rotated or
                            // skewed rect exact, since it remains a four-point polygon.
                            if (!TextUtils.isEmpty(rectTransform)) {
                                Matrix rectMatrix = parseTransform(rectTransform);
                                rectMatrix.mapPoints(points);
                            }

                            Polygon polygon = createPolygonShape(number, gradient, points);
                            shapes.add(polygon);
                            number++;

                        } else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            // parseLinearGradient consumes the stop children and leaves the parser
                            // on the gradient's end tag, so the loop resumes after the whole
                            // gradient. Without an id nothing is parsed, and the stops then reach
                            // this loop, where no branch matches them.
                            String key = parser.getAttributeValue(null, "id");

                            if (!TextUtils.isEmpty(key)) {
                                gradients.put(key, parseLinearGradient(parser, matrix));
                            }

                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String key = parser.getAttributeValue(null, "id");

                            if (!TextUtils.isEmpty(key)) {
                                gradients.put(key, parseRadialGradient(parser, matrix));
                            }

                        } else if ("svg".equals(parser.getName().toLowerCase())) {

                            // svg的大小在此不做适配

                        }

                        break;
                    case XmlPullParser.END_DOCUMENT:
                    case XmlPullParser.END_TAG:
                    case XmlPullParser.TEXT:
                    default:
                        break;
                }
                // 获取下一个解析事件
                eventType = parser.next();
            }
            return shapes;
        } finally {
            inputStream.close();
        }
    }


    /**
     * 获取svg中所有可见的路径
     */
    public static List<Shape> parseVisibleShapes(InputStream inputStream, float width, float height, List<String> rejectTypes) throws IOException, XmlPullParserException {
        // Handles the same elements as parseShapesSimple, but a polygon, path, circle, ellipse or
        // rect is kept only when placeShapeLabel finds a filled square with a side of at least 2
        // inside it; others are described in rejectTypes when that list is not null. Kept shapes
        // carry their label centre and square side, and number counts kept shapes only, so it has
        // no gaps.
        List<Shape> shapes = new ArrayList<>();

        // 主要变量初始化
        int eventType;
        Map<String, Gradient> gradients = new Hashtable<>();
        Matrix matrix = new Matrix();
        Map<String, ElementStyle> cssStyles = null;
        String CDATA;
        int number = 0;
        // Both stay null until the svg element supplies a size, so that element must come before
        // every shape that goes through placeShapeLabel.
        Bitmap symmetryBitmap = null;
        Canvas canvas = null;

        try {
            // 新建用于解析XML文件的变量
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入
            parser.setInput(inputStream, "utf-8");
            // 获取开始的事件类型
            eventType = parser.getEventType();

            // 直到文档结束循环停止
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        if ("style".equals(parser.getName().toLowerCase())) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                // 解析CSS中的样式标识
                                CDATA = parser.getText();
                                // 如果不为null使用数据，否则为空Hashtable
                                cssStyles = !TextUtils.isEmpty(CDATA) ? parseCssRules(CDATA) : new Hashtable<>();
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {

                            float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                            if (point == null) {
                                break;
                            }

                            Polygon shape = createPolygonShape(number, resolvePaint(cssStyles, gradients, parser), point);

                            // placeShapeLabel tests and updates the shape at once: on success the
                            // shape already holds its label centre and side.
                            if (placeShapeLabel(shape, canvas, symmetryBitmap)) {
                                shapes.add(shape);
                                number++;
                            } else {
                                // A rejected shape consumes no number, so the next kept shape
                                // takes the same value.
                                addRejectedShape("polygon", parser.getAttributeValue(null, "class"), shape, rejectTypes);
                            }

                        } else if ("polyline".equals(parser.getName().toLowerCase())) {

                            float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                            if (point == null) {
                                break;
                            }

                            createPolylineShape(number, resolvePaint(cssStyles, gradients, parser), point);

                        } else if ("line".equals(parser.getName().toLowerCase())) {

                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");

                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }

                            createLineShape(number, x1, y1, x2, y2, resolvePaint(cssStyles, gradients, parser));

                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String path = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(path)) {
                                break;
                            }

                            List<PathSegment> segments = parsePathData(path);

                            SvgPath svgPath = createPathShape(number, resolvePaint(cssStyles, gradients, parser), segments);

                            if (placeShapeLabel(svgPath, canvas, symmetryBitmap)) {
                                shapes.add(svgPath);
                                number++;
                            } else {
                                addRejectedShape("path", parser.getAttributeValue(null, "class"), svgPath, rejectTypes);
                            }

                        } else if ("circle".equals(parser.getName().toLowerCase())) {

                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");

                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }

                            Circle circle = createCircleShape(number, cx, cy, r, resolvePaint(cssStyles, gradients, parser));

                            // 圆形不可见时记录到拒绝列表
                            if (placeShapeLabel(circle, canvas, symmetryBitmap)) {
                                shapes.add(circle);
                                number++;
                            } else {
                                addRejectedShape("circle", parser.getAttributeValue(null, "class"), circle, rejectTypes);
                            }

                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");

                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }

                            Gradient gradient = resolvePaint(cssStyles, gradients, parser);

                            Shape ellipse = createEllipseShape(number, cx, cy, rx, ry, gradient);

                            String ellipseTransform = parser.getAttributeValue(null, "transform");
                            if (ellipseTransform != null) {
                                Matrix ellipseMatrix = parseTransform(ellipseTransform);
                                // The cast holds because ellipse is still the Rect2 from
                                // createEllipseShape when a transform is present.
                                List<PathSegment> segments = ellipseToPathSegments(ellipseMatrix, (Rect2) ellipse);
                                ellipse = createPathShape(number, gradient, segments);
                            }

                            if (placeShapeLabel(ellipse, canvas, symmetryBitmap)) {
                                shapes.add(ellipse);
                                number++;
                            } else {
                                addRejectedShape("ellipse", parser.getAttributeValue(null, "class"), ellipse, rejectTypes);
                            }

                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // 矩形
                            String indexXStr = parser.getAttributeValue(null, "x");
                            String indexYStr = parser.getAttributeValue(null, "y");
                            String widthStr = parser.getAttributeValue(null, "width");
                            String heightStr = parser.getAttributeValue(null, "height");

                            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                                break;
                            }

                            if (TextUtils.isEmpty(indexXStr)) {
                                indexXStr = "0";
                            }
                            if (TextUtils.isEmpty(indexYStr)) {
                                indexYStr = "0";
                            }

                            float indexX = Float.valueOf(indexXStr);
                            float indexY = Float.valueOf(indexYStr);
                            float widthF = Float.valueOf(widthStr);
                            float heightF = Float.valueOf(heightStr);

                            float[] points = new float[8];
                            points[0] = indexX;
                            points[1] = indexY;
                            points[2] = indexX + widthF;
                            points[3] = indexY;
                            points[4] = indexX + widthF;
                            points[5] = indexY + heightF;
                            points[6] = indexX;
                            points[7] = indexY + heightF;

                            Gradient gradient = resolvePaint(cssStyles, gradients, parser);

                            String rectTransform = parser.getAttributeValue(null, "transform");

                            if (!TextUtils.isEmpty(rectTransform)) {
                                Matrix rectMatrix = parseTransform(rectTransform);
                                rectMatrix.mapPoints(points);
                            }

                            Polygon polygon = createPolygonShape(number, gradient, points);

                            if (placeShapeLabel(polygon, canvas, symmetryBitmap)) {
                                shapes.add(polygon);
                                number++;
                            } else {
                                addRejectedShape("rect", parser.getAttributeValue(null, "class"), polygon, rejectTypes);
                            }

                        } else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String key = parser.getAttributeValue(null, "id");

                            if (!TextUtils.isEmpty(key)) {
                                gradients.put(key, parseLinearGradient(parser, matrix));
                            }

                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String key = parser.getAttributeValue(null, "id");

                            if (!TextUtils.isEmpty(key)) {
                                gradients.put(key, parseRadialGradient(parser, matrix));
                            }

                        } else if ("svg".equals(parser.getName().toLowerCase())) {

                            // 获取svg的大小
                            float[] size = parseViewBoxSize(parser);
                            if (size != null) {

                                // Sizes are truncated to whole pixels: a viewBox of 100.7 by 50.2
                                // gives a 100 by 50 bitmap, and a size below 1 makes createBitmap
                                // throw.
                                int width2 = (int) size[0];
                                int height2 = (int) size[1];
                                // RGB_565 uses two bytes per pixel; pure red keeps its full
                                // channel and zero in the others in that format, so pixels drawn
                                // in Color.RED read back equal to Color.RED in isPixelColor.
                                symmetryBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
                                // 传递到算法模块
                                canvas = new Canvas(symmetryBitmap);

                                if (width != Float.MIN_VALUE && height != Float.MIN_VALUE) {
                                    // The bitmap stays sized in document units while later point
                                    // lists go through the fitted matrix; measureLabelPlacement
                                    // rescales each shape to the bitmap, so the two need not share
                                    // units.
                                    MatrixUtils.centerFit(matrix, size, width, height);
                                }

                            }

                        }

                        break;
                    default:
                        break;
                }
                // 获取下一个解析事件
                eventType = parser.next();
            }
            // 释放bitmap的资源
            if (symmetryBitmap != null && !symmetryBitmap.isRecycled()) {
                symmetryBitmap.recycle();
            }

            return shapes;
        } finally {
            inputStream.close();
        }

    }


    /**
     * 解析svg为shape
     */
    public static List<Shape> parseShapesSimple(InputStream inputStream, float width, float height, List<String> rejectTypes) throws IOException, XmlPullParserException {

        // Handles the same elements as parseShapesWithGradients with the same paint rules, but the
        // svg element fits matrix to width and height when both differ from Float.MIN_VALUE, and
        // only polygons, paths, circles, ellipses and rects are added to the result. number rises
        // only for those added shapes. The stream is closed in every case.
        List<Shape> shapes = new ArrayList<>();

        // 记录解析的事件类型
        int eventType;

        Map<String, Gradient> gradients = new Hashtable<>();

        Matrix matrix = new Matrix();

        try {
            // 新建用于解析XML文件的变量
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入
            parser.setInput(inputStream, "utf-8");
            // 获取开始的事件类型
            eventType = parser.getEventType();
            // 用于存储css样式
            Map<String, ElementStyle> cssStyles = null;
            // 内容
            String CDATA;

            // 形状数量
            int number = 0;

            // 直到文档结束循环停止
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        if ("style".equals(parser.getName().toLowerCase())) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                // 解析CSS中的样式标识
                                CDATA = parser.getText();
                                // 如果不为null使用数据，否则为空Hashtable
                                cssStyles = !TextUtils.isEmpty(CDATA) ? parseCssRules(CDATA) : new Hashtable<>();
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {

                            float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                            if (point == null) {
                                break;
                            }

                            shapes.add(createPolygonShape(number, resolvePaint(cssStyles, gradients, parser), point));

                            number++;
                        } else if ("polyline".equals(parser.getName().toLowerCase())) {

                            float[] point = parsePointList(matrix, parser.getAttributeValue(null, "points"));

                            if (point == null) {
                                break;
                            }

                            createPolylineShape(number, resolvePaint(cssStyles, gradients, parser), point);

                        } else if ("line".equals(parser.getName().toLowerCase())) {

                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");

                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }

                            createLineShape(number, x1, y1, x2, y2, resolvePaint(cssStyles, gradients, parser));

                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String path = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(path)) {
                                break;
                            }

                            List<PathSegment> segments = parsePathData(path);

                            shapes.add(createPathShape(number, resolvePaint(cssStyles, gradients, parser), segments));

                            number++;

                        } else if ("circle".equals(parser.getName().toLowerCase())) {

                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");

                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(r) || r.equals("0") ) {
                                break;
                            }

                            shapes.add(createCircleShape(number, cx, cy, r, resolvePaint(cssStyles, gradients, parser)));

                            number++;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");

                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy)
                                    || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }

                            Gradient gradient = resolvePaint(cssStyles, gradients, parser);
                            Rect2 ellipse = createEllipseShape(number, cx, cy, rx, ry, gradient);
                            String ellipseTransform = parser.getAttributeValue(null, "transform");
                            if (ellipseTransform != null) {
                                List<PathSegment> segments = ellipseToPathSegments(parseTransform(ellipseTransform), ellipse);
                                shapes.add(createPathShape(number, gradient, segments));
                            } else {
                                shapes.add(ellipse);
                            }
                            number++;

                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // 矩形
                            String indexXStr = parser.getAttributeValue(null, "x");
                            String indexYStr = parser.getAttributeValue(null, "y");
                            String widthStr = parser.getAttributeValue(null, "width");
                            String heightStr = parser.getAttributeValue(null, "height");

                            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                                break;
                            }

                            if (TextUtils.isEmpty(indexXStr)) {
                                indexXStr = "0";
                            }
                            if (TextUtils.isEmpty(indexYStr)) {
                                indexYStr = "0";
                            }

                            float indexX = Float.valueOf(indexXStr);
                            float indexY = Float.valueOf(indexYStr);
                            float widthF = Float.valueOf(widthStr);
                            float heightF = Float.valueOf(heightStr);

                            float[] points = new float[8];
                            points[0] = indexX;
                            points[1] = indexY;
                            points[2] = indexX + widthF;
                            points[3] = indexY;
                            points[4] = indexX + widthF;
                            points[5] = indexY + heightF;
                            points[6] = indexX;
                            points[7] = indexY + heightF;

                            Gradient gradient = resolvePaint(cssStyles, gradients, parser);

                            String rectTransform = parser.getAttributeValue(null, "transform");

                            if (!TextUtils.isEmpty(rectTransform)) {
                                Matrix rectMatrix = parseTransform(rectTransform);
                                rectMatrix.mapPoints(points);
                            }

                            Polygon polygon = createPolygonShape(number, gradient, points);
                            shapes.add(polygon);
                            number++;

                        } else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String key = parser.getAttributeValue(null, "id");

                            if (!TextUtils.isEmpty(key)) {
                                gradients.put(key, parseLinearGradient(parser, matrix));
                            }

                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {

                            String key = parser.getAttributeValue(null, "id");

                            if (!TextUtils.isEmpty(key)) {
                                gradients.put(key, parseRadialGradient(parser, matrix));
                            }

                        } else if ("svg".equals(parser.getName().toLowerCase())) {

                            // 获取svg的大小
                            float[] size = parseViewBoxSize(parser);
                            if (size != null) {
                                // After this fit only point lists and gradient coordinates pass
                                // through matrix; path, circle, ellipse and rect values are used
                                // as written, apart from their own transforms.
                                if (width != Float.MIN_VALUE
                                        && height != Float.MIN_VALUE) {
                                    MatrixUtils.centerFit(matrix, size, width, height);
                                }
                            }

                        }

                        break;
                    case XmlPullParser.END_DOCUMENT:
                    case XmlPullParser.END_TAG:
                    case XmlPullParser.TEXT:
                    default:
                        break;
                }
                // 获取下一个解析事件
                eventType = parser.next();
            }
            return shapes;
        } finally {
            inputStream.close();
        }
    }


    /**
     * Appends one line per rejected shape holding its class, element name and coordinates
     * separated by two spaces, such as "st2  path  [1.0, 2.0]  "; a missing class prints as null
     * and a null list makes the call do nothing.
     */
    private static void addRejectedShape(String element, String tag, Shape shape, List<String> rejectTypes) {
        if (rejectTypes != null) {
            rejectTypes.add(tag
                    + "  " + element + "  "
                    + Arrays.toString(shape.getCoordinates())
                    + "  ");
        }
    }

    /**
     * Returns a closed path of one move, four cubic curves and a close, each point passed through
     * matrix. Example with centre (0,0), rx 10, ry 5: the control offsets are 5.52 and 2.76, the
     * path starts at (0,-5), and the first curve uses (5.52,-5) and (10,-2.76) to reach (10,0).
     */
    public static List<PathSegment> ellipseToPathSegments(Matrix matrix, Rect2 ellipse) {
        // 用三次贝塞尔曲线近似四分之一椭圆的控制点系数
        float MAGIC_NUMBER1 = 0.5522848f;
        // Reads the centre from start and the radii from end.
        float cx = ellipse.getStart().x, cy = ellipse.getStart().y;
        float rx = ellipse.getEnd().x;
        float ry = ellipse.getEnd().y;
        float left = cx - rx;
        float top = cy - ry;
        float right = cx + rx;
        float bottom = cy + ry;

        float cp1x = rx * MAGIC_NUMBER1;
        float cp1y = ry * MAGIC_NUMBER1;

        List<PathSegment> segments = new LinkedList<>();

        // Runs clockwise on a y-down screen from the top point to the right, bottom and left
        // points and back to the top.
        segments.add(createPathSegment(matrix, "M", cx, top));
        segments.add(createPathSegment(matrix, "C", cx + cp1x, top, right, cy - cp1y, right, cy));
        segments.add(createPathSegment(matrix, "C", right, cy + cp1y, cx + cp1x, bottom, cx, bottom));
        segments.add(createPathSegment(matrix, "C", cx - cp1x, bottom, left, cy + cp1y, left, cy));
        segments.add(createPathSegment(matrix, "C", left, cy - cp1y, cx - cp1x, top, cx, top));
        segments.add(createPathSegment(matrix, "Z"));

        return segments;
    }

    /**
     * mapPoints works in place on the varargs array, which is a fresh array at each call from
     * ellipseToPathSegments, and consecutive values then become PointF pairs; Z passes no values
     * and gets an empty list.
     */
    private static PathSegment createPathSegment(Matrix matrix, String command, float... points) {
        PathSegment segment = new PathSegment();
        List<PointF> pointFList = new LinkedList<>();
        segment.command = command;
        segment.points = pointFList;

        matrix.mapPoints(points);

        // points.length >> 1 is the pair count; a trailing odd value would be dropped.
        for (int i = 0; i < points.length >> 1; i++) {
            PointF pointF = new PointF();
            pointF.x = points[(i << 1)];
            pointF.y = points[(i << 1) + 1];
            pointFList.add(pointF);
        }
        return segment;
    }

    /**
     * Builds a Line tagged xl from four numeric strings; Float.valueOf throws on null or
     * non-numeric input, so callers check the attributes first.
     */
    public static Line createLineShape(int number, String x1, String y1, String x2, String y2, Gradient gradient) {
        Line shape = new Line();
        shape.setTag("xl");
        shape.setLine(Float.valueOf(x1), Float.valueOf(y1), Float.valueOf(x2), Float.valueOf(y2));
        shape.setFill(gradient);
        shape.setNumber(number);

        return shape;
    }

    /**
     * Builds a Rect2 tagged xe from centre and radius strings; the same Float.valueOf rules apply.
     */
    public static Rect2 createEllipseShape(int number, String cx, String cy,
                                                 String rx, String ry, Gradient gradient) {

        Rect2 rect2 = new Rect2();
        rect2.setTag("xe");
        rect2.setRect(Float.valueOf(cx), Float.valueOf(cy)
                , Float.valueOf(rx), Float.valueOf(ry));
        rect2.setFill(gradient);
        rect2.setNumber(number);

        return rect2;
    }

    /**
     * Builds a Polygon tagged xpg, passing the coordinate array to setCoordinates, buildSegments,
     * buildPath and computeEdges in that order, with the number set between them.
     */
    public static Polygon createPolygonShape(int number, Gradient gradient, float[] point) {
        Polygon shape = new Polygon();
        shape.setTag("xpg");
        shape.setFill(gradient);
        shape.setCoordinates(point);
        shape.buildSegments(point);
        shape.setNumber(number);
        shape.buildPath(point);
        shape.computeEdges(point);

        return shape;
    }

    /**
     * Same sequence as createPolygonShape, for a Polyline tagged xpl.
     */
    public static Polyline createPolylineShape(int number, Gradient gradient, float[] point) {
        Polyline shape = new Polyline();
        shape.setTag("xpl");
        shape.setFill(gradient);
        shape.setCoordinates(point);
        shape.buildSegments(point);
        shape.setNumber(number);
        shape.buildPath(point);
        shape.computeEdges(point);

        return shape;
    }

    /**
     * Reads a linearGradient whose start tag is current, collects one stop per child start tag,
     * maps both end points through gradientTransform and then parentMatrix, and returns a
     * LinearGradient2. The parser is left on the gradient's end tag, which is the state the
     * caller's loop expects before its own next().
     */
    public static Gradient parseLinearGradient(XmlPullParser parser, Matrix parentMatrix) throws IOException, XmlPullParserException {

        String startX = parser.getAttributeValue(null, "x1");
        String endX = parser.getAttributeValue(null, "x2");
        String startY = parser.getAttributeValue(null, "y1");
        String endY = parser.getAttributeValue(null, "y2");

        String gradientTransformations = parser.getAttributeValue(null, "gradientTransform");
        Matrix matrix = parseTransform(gradientTransformations);


        List<Float> offsets = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();

        // 读取stop标签，直到linearGradient结束标签为止
        int eventType = parser.nextTag();

        // nextTag skips whitespace but throws XmlPullParserException on other text, so only tags
        // may sit between the gradient and its stops; a self-closing gradient reaches its own end
        // tag at once and yields empty arrays.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Every start tag is read as a stop; parseGradientStop leaves any tag not named stop
            // as GradientStop creates it.
            if (eventType == XmlPullParser.START_TAG) {
                GradientStop stop = parseGradientStop(parser);
                offsets.add(stop.offset);
                colors.add(stop.color);
            }
            if (eventType == XmlPullParser.END_TAG && "linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                break;
            }

            // 获取下一个解析事件
            eventType = parser.nextTag();
        }

        float[] startPoints, endPoints;
        // All four coordinates must be plain numbers: a missing attribute or a percentage such as
        // 50% makes Float.valueOf throw.
        startPoints = new float[] {Float.valueOf(startX), Float.valueOf(startY)};
        endPoints = new float[] {Float.valueOf(endX), Float.valueOf(endY)};

        // gradientTransform acts first and parentMatrix second: x1 0 with translate(10 0) and a
        // parent scale of 2 ends at x 20.
        matrix.mapPoints(startPoints);
        matrix.mapPoints(endPoints);

        parentMatrix.mapPoints(startPoints);
        parentMatrix.mapPoints(endPoints);

        // One offset and one colour per stop, in document order, copied into the arrays the
        // gradient constructor takes.
        float[] realOffsets = new float[offsets.size()];
        int[] realColors = new int[colors.size()];

        for (int i = 0;i < offsets.size(); i++) {
            realOffsets[i] = offsets.get(i);
            realColors[i] = colors.get(i);
        }
        PointF startPointF = new PointF(startPoints[0], startPoints[1]);
        PointF endPointF = new PointF(endPoints[0], endPoints[1]);

        // 返回线性渐变
        return new LinearGradient2(startPointF, endPointF, realOffsets, realColors);
    }

    /**
     * Works like parseLinearGradient with cx and cy as centre, optional fx and fy as focal point
     * and r as radius; the centre and focal point go through gradientTransform and parentMatrix,
     * while r is used as read.
     */
    public static Gradient parseRadialGradient(XmlPullParser parser, Matrix parentMatrix) throws IOException, XmlPullParserException {

        String startX = parser.getAttributeValue(null, "cx");
        String startY = parser.getAttributeValue(null, "cy");

        // 焦点是指正在聚焦的点，例如太阳光聚焦的交点
        String focalPointX = parser.getAttributeValue(null, "fx");
        String focalPointY = parser.getAttributeValue(null, "fy");

        String scope = parser.getAttributeValue(null, "r");

        String gradientTransformations = parser.getAttributeValue(null, "gradientTransform");
        Matrix matrix = parseTransform(gradientTransformations);

        List<Float> offsets = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();

        // 读取stop标签，直到radialGradient结束标签为止
        int eventType = parser.nextTag();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                GradientStop stop = parseGradientStop(parser);
                offsets.add(stop.offset);
                colors.add(stop.color);
            }
            if (eventType == XmlPullParser.END_TAG && "radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                break;
            }
            // 获取下一个解析事件
            eventType = parser.nextTag();
        }

        float[] startPoints, focalPoint;
        startPoints = new float[] {Float.valueOf(startX), Float.valueOf(startY)};

        matrix.mapPoints(startPoints);

        parentMatrix.mapPoints(startPoints);

        // The focal point needs both fx and fy; otherwise RadialGradient2 receives null.
        PointF focalPointF = null;
        if (!TextUtils.isEmpty(focalPointX) && !TextUtils.isEmpty(focalPointY)) {
            focalPoint = new float[] {Float.valueOf(focalPointX), Float.valueOf(focalPointY)};
            matrix.mapPoints(focalPoint);
            parentMatrix.mapPoints(focalPoint);
            focalPointF = new PointF(focalPoint[0], focalPoint[1]);
        }

        float[] realOffsets = new float[offsets.size()];
        int[] realColors = new int[colors.size()];

        for (int i = 0;i < offsets.size(); i++) {
            realOffsets[i] = offsets.get(i);
            realColors[i] = colors.get(i);
        }
        PointF startPointF = new PointF(startPoints[0], startPoints[1]);

        // 返回径向渐变
        return new RadialGradient2(startPointF, focalPointF, Float.valueOf(scope), realOffsets, realColors);
    }

    /**
     * Builds a Matrix from an SVG transform list; null or empty input returns the identity.
     */
    public static Matrix parseTransform(String transform) {
        Matrix matrix = new Matrix();
        if (TextUtils.isEmpty(transform)) {
            return matrix;
        }
        // Splitting on ) and adding it back leaves one function per piece: "translate(10 0)
        // scale(2)" gives "translate(10 0)" and " scale(2)". Removing commas from the name lets
        // lists written as scale(2), rotate(30) match too.
        String[] transformations = transform.split("\\)");

        if (transformations.length > 0) {
            for (String transformation : transformations) {

                if (TextUtils.isEmpty(transformation.trim())) {
                    continue;
                }

                transformation += ")";

                String functionName = transformation.substring(0, transformation.indexOf("(")).replace(",", "").trim();

                if (TextUtils.isEmpty(functionName)) {
                    continue;
                }

                String translateValuesString = transformation.substring(transformation.indexOf("(") + 1, transformation.indexOf(")"));

                if (TextUtils.isEmpty(translateValuesString)) {
                    continue;
                }

                // Arguments are split on single spaces only, so they must be separated by exactly
                // one space; a comma or a doubled space leaves a value that Float.valueOf rejects.
                String[] translateValues = translateValuesString.split(" ");
                if (translateValues.length > 0) {
                    // Each function is pre-concatenated, so the rightmost one acts on points
                    // first, as SVG requires: translate(10 0) scale(2) maps (1,0) to (2,0) and
                    // then to (12,0). Unknown names are ignored.
                    switch (functionName) {
                        case "matrix":
                            applyMatrixValues(matrix, translateValues);
                            break;
                        case "translate":
                            LogUtils.log("translate","需要验证");
                            applyTranslate(matrix, translateValues);
                            break;
                        case "scale":
                            LogUtils.log("scale","需要验证");
                            applyScale(matrix, translateValues);
                            break;
                        case "rotate":
                            LogUtils.log("rotate","需要验证");
                            applyRotate(matrix, translateValues);
                            break;
                        case "skewX":
                            LogUtils.log("skewX","需要验证");
                            applySkewX(matrix, translateValues);
                            break;
                        case "skewY":
                            LogUtils.log("skewY","需要验证");
                            applySkewY(matrix, translateValues);
                            break;
                    }
                }
            }
        }
        return matrix;
    }

    /**
     * skewY(a) sets the vertical shear to tan of a degrees; skewY(45) gives a factor of 1, so a
     * point at x 1 moves down by 1.
     */
    private static void applySkewY(Matrix matrix, String[] translateValues) {
        matrix.preSkew(0f, (float) Math.tan(Math.toRadians(Float.valueOf(translateValues[0].trim()))));
    }

    /**
     * skewX(a) sets the horizontal shear to tan of a degrees; skewX(45) moves a point at y 2 right
     * by 2.
     */
    private static void applySkewX(Matrix matrix, String[] translateValues) {
        matrix.preSkew((float) Math.tan(Math.toRadians(Float.valueOf(translateValues[0].trim()))), 0f);
    }

    /**
     * One value rotates by that many degrees about the origin; three values rotate about the point
     * given by the second and third.
     */
    private static void applyRotate(Matrix matrix, String[] translateValues) {
        if (translateValues.length == 1) {
            matrix.preRotate(Float.valueOf(translateValues[0].trim()));
        } else {
            if (translateValues.length == 2) {
                LogUtils.log("Invalid transform list: ", Arrays.toString(translateValues));
            }
            matrix.preRotate(Float.valueOf(translateValues[0].trim()), Float.valueOf(translateValues[1].trim()), Float.valueOf(translateValues[2].trim()));
        }
    }

    /**
     * SVG gives a b c d e f column by column, while Android's nine values are row-major, so a, c,
     * e fill the first row and b, d, f the second: matrix(1 0 0 1 5 7) is a translation by (5,7).
     * Fewer than six values leave the matrix unchanged, and with six or more all nine entries are
     * written.
     */
    private static void applyMatrixValues(Matrix matrix, String[] translateValues) {
        if (translateValues.length > 5) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            matrixValues[0] = Float.valueOf(translateValues[0].trim());
            matrixValues[1] = Float.valueOf(translateValues[2].trim());
            matrixValues[2] = Float.valueOf(translateValues[4].trim());

            matrixValues[3] = Float.valueOf(translateValues[1].trim());
            matrixValues[4] = Float.valueOf(translateValues[3].trim());
            matrixValues[5] = Float.valueOf(translateValues[5].trim());

            matrixValues[6] = 0;
            matrixValues[7] = 0;
            matrixValues[8] = 1;
            matrix.setValues(matrixValues);
        }
    }

    /**
     * A single value moves along x only; translate(5) shifts by (5,0).
     */
    private static void applyTranslate(Matrix matrix, String[] translateValues) {
        if (translateValues.length == 1) {
            matrix.preTranslate(Float.valueOf(translateValues[0].trim()), 0);
        } else {
            matrix.preTranslate(Float.valueOf(translateValues[0].trim()), Float.valueOf(translateValues[1].trim()));
        }
    }

    /**
     * A single value scales both axes alike; scale(2) doubles x and y.
     */
    private static void applyScale(Matrix matrix, String[] translateValues) {
        if (translateValues.length == 1) {
            matrix.preScale(Float.valueOf(translateValues[0].trim()), Float.valueOf(translateValues[0].trim()));
        } else {
            matrix.preScale(Float.valueOf(translateValues[0].trim()), Float.valueOf(translateValues[1].trim()));
        }
    }

    /**
     * Reads the offset and the first #hex colour of a stop, taking the style attribute before
     * stop-color. The offset must be a plain number, so a percentage such as 50% throws.
     * Color.parseColor accepts six or eight digits, so after the three-digit expansion a match of
     * another length throws IllegalArgumentException; with no match the colour stays as
     * GradientStop creates it.
     */
    private static GradientStop parseGradientStop(XmlPullParser parser) {

        GradientStop gradientStop = new GradientStop();

        if ("stop".equalsIgnoreCase(parser.getName().toLowerCase())) {

            String offset = parser.getAttributeValue(null, "offset");

            gradientStop.offset = Float.valueOf(offset);

            String colorStr = parser.getAttributeValue(null, "style");
            if (TextUtils.isEmpty(colorStr)) {
                colorStr = parser.getAttributeValue(null, "stop-color");
            }

            if (!TextUtils.isEmpty(colorStr)) {
                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher matcher = pattern.matcher(colorStr);
                while (matcher.find()) {
                    String color = matcher.group(0).trim();
                    // A three-digit colour doubles each digit, so "#f00" becomes "#ff0000".
                    gradientStop.color = Color.parseColor(color.length() == 4 ? color.replaceAll("([0-9a-fA-F])", "$1$1") : color);
                    break;
                }
            }
        }

        return gradientStop;
    }

    /**
     * A known class that names a gradient id returns that gradient, or null if no gradient with
     * that id has been parsed yet, so gradients must come before the shapes that use them. A known
     * class with a color uses that color. Otherwise the element's stroke, unless none, wins over
     * its fill, and a missing fill or fill none becomes black.
     */
    public static Gradient resolvePaint(Map<String, ElementStyle> styleCache, Map<String, Gradient> gradients
                                              , XmlPullParser parser) {
        String classValue = parser.getAttributeValue(null, "class");
        // A null styleCache, before any style element, counts as having no class rules.
        ElementStyle ElementStyle = styleCache != null ? styleCache.get(classValue) : null;

        // 解析到的点没有任何的的样式以及渐变,直接返回
        if (TextUtils.isEmpty(classValue) || ElementStyle == null) {
            String colorStr = parser.getAttributeValue(null, "stroke");
            if (TextUtils.isEmpty(colorStr) || "none".equalsIgnoreCase(colorStr)) {
                colorStr = parser.getAttributeValue(null, "fill");
                if (TextUtils.isEmpty(colorStr) || "none".equalsIgnoreCase(colorStr)) {
                    colorStr = "#000000";
                }
            }
            return new Gradient(colorStr);
        }

        // 当前class有风格类型
        if (!TextUtils.isEmpty(ElementStyle.styleId)) {

            // A gradient id wins over any colour in the same rule; an id with no stored gradient
            // returns null, which the shape receives as its fill.
            return gradients.get(ElementStyle.styleId);

        } else {

            String fillColor;

            // styleValue is the first fill or stroke hex colour parseCssRules found in the rule.
            if (!TextUtils.isEmpty(ElementStyle.styleValue)) {

                fillColor = ElementStyle.styleValue;

            } else  {

                String colorStr = parser.getAttributeValue(null, "stroke");
                if (TextUtils.isEmpty(colorStr) || "none".equalsIgnoreCase(colorStr)) {
                    colorStr = parser.getAttributeValue(null, "fill");
                    if (TextUtils.isEmpty(colorStr) || "none".equalsIgnoreCase(colorStr)) {
                        colorStr = "#000000";
                    }
                }
                fillColor = colorStr;
            }

            return new Gradient(fillColor);
        }

    }


    /**
     * On success writes the label centre to the shape and stores the side of the found square
     * through setStrokeWidth; returns whether a square was found.
     */
    private static boolean placeShapeLabel(Shape shape, Canvas canvas, Bitmap symmetryBitmap) {
        float[] point = computeLabelPlacement(canvas, symmetryBitmap, shape);
        if (point != null) {
            shape.setCenter(new PointF(point[0], point[1]));
            shape.setStrokeWidth(point[2]);
            return true;
        }
        return false;
    }

    /**
     * Draws the shape alone into the shared bitmap and finds its largest filled square, returning
     * its centre and side in the shape's own units, or null. Example: on a 200 by 100 bitmap, a
     * shape with 40 by 40 bounds centred at (30,30) gets scale min(5, 2.5)·0.5 = 1.25, is moved to
     * centre (100,50) and drawn 50 by 50.
     */
    private static float[] measureLabelPlacement(Canvas canvas, Bitmap symmetryBitmap, Shape shape) {
        int pathColor = Color.RED;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(pathColor);
        paint.setStyle(Paint.Style.FILL);

        // 形状变换矩阵
        Matrix shapeMatrix = new Matrix();
        // 变换后的边界
        RectF tempRectF = new RectF();

        // 变换后的形状
        Path path = new Path();


        // 位图中心x,y坐标
        float centerX = (float) symmetryBitmap.getWidth() / 2;
        float centerY = (float) symmetryBitmap.getHeight() / 2;

        // 中心点要变换到位图中心
        shape.getPath().computeBounds(tempRectF, false);

        // 调整缩放比例
        float scale = Math.min((float) symmetryBitmap.getWidth() / tempRectF.width(),
                (float) symmetryBitmap.getHeight() / tempRectF.height()) * 0.5f;

        // 将边界中心点与位图中心点进行对设
        shapeMatrix.setTranslate(-tempRectF.centerX() + centerX, -tempRectF.centerY() + centerY);
        // 需传入轴心点
        shapeMatrix.postScale(scale, scale, centerX, centerY);
        // The translation is set first and the scale added after it about the bitmap centre, so
        // the bounds centre lands on the bitmap centre and stays there while the shape grows to
        // half the tighter fit.
        shape.getPath().transform(shapeMatrix, path);

        // CLEAR wipes the previous shape so only this one is tested; cleared pixels do not read
        // back as red.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(path, paint);

        // 寻找该形状中能绘制的最大矩形的点
        float[] point = findInscribedSquare(path, symmetryBitmap, pathColor);

        if (point == null) {
            return null;
        }

        //  点位还原
        // 还原矩阵
        shapeMatrix.setScale(1/scale, 1/scale, centerX, centerY);
        // The inverse undoes the scale about the bitmap centre and then the move, so in the
        // example the bitmap centre (100,50) returns to the shape centre (30,30); the side is
        // divided by scale too, turning 25 pixels into 20 shape units.
        shapeMatrix.postTranslate(tempRectF.centerX() - centerX, tempRectF.centerY() - centerY);

        float[] points = new float[2];
        shapeMatrix.mapPoints(points, new float[] {point[0], point[1]});

        // 将宽度/高度回归
        point[2] = point[2]/scale;

        // 判断点位是否在边界中
        if (!GeometryUtils.pathContains(shape.getPath(), points[0], points[1])) {

            // The found centre lies outside the original path, so the shape counts as having no
            // label spot.
            return null;
        }

        // 区域太小则舍弃
        if (point[2] < 2) {

            // Squares with a side under 2 shape units count as too small for a label.
            return null;
        }

        return new float[] {points[0], points[1], point[2]};
    }

    /**
     * 计算标签投放点
     */
    public static float[] computeLabelPlacement(Canvas canvas, Bitmap symmetryBitmap, Shape shape) {
        // Entry point for label placement; the bitmap and canvas must be the pair from
        // parseVisibleShapes, with the canvas drawing into that bitmap.
        return measureLabelPlacement(canvas, symmetryBitmap, shape);
    }


    /**
     * 获取textPointF列表
     */
    public static List<PointF> collectLabelPoints(float[] ImageWidth, List<Shape> shapes) {

        // 收集所有的点
        List<Float> points = new ArrayList<>();
        // Skips shapes whose fill colour equals the theme's red or black and those tagged xc, xp
        // or xe by the create methods here, then gathers the remaining coordinates as dots for
        // layoutLabels, which returns one label anchor per dot in the same order.
        for (Shape shape: shapes) {
            if (shape.getFill().getColor() == SvgTheme.INSTANCE.getRedColor()
                    || shape.getFill().getColor() == SvgTheme.INSTANCE.getBlackColor()
                    || "xc".equals(shape.getTag())
                    || "xp".equals(shape.getTag())
                    || "xe".equals(shape.getTag())) {

                continue;
            }

            // clone copies the array before reading, so the shape's own coordinates are not
            // touched.
            for (float coordinate: shape.getCoordinates().clone()) {
                points.add(coordinate);
            }
        }

        List<PointF> pointFS = new ArrayList<>();
        // Coordinates are read as x,y pairs across all gathered shapes; an odd total would run
        // past the end of the list.
        for (int i = 0; i < points.size(); i += 2) {
            pointFS.add(new PointF(points.get(i), points.get(i + 1)));
        }

        List<PointF> textPoints = layoutLabels(ImageWidth, pointFS);

        if (textPoints.size() != pointFS.size()) {
            LogUtils.log("getDotTextPointF : textPointF and pointFS size diff", textPoints.size(), pointFS.size());
        }

        return textPoints;
    }

    /**
     * 布局标签点位
     */
    private static List<PointF> layoutLabels(float[] ImageWidth, List<PointF> pointF) {

        // 暂时只根据屏幕来设定最大区域
        float mWidth = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        // The layout area is a square whose side is the shorter screen side, for example 1080 on a
        // 1080 by 2340 screen.
        float mHeight = mWidth;
        // level comes from the theme for this many points and scales the fitted layout about the
        // centre of the square.
        float level = SvgTheme.INSTANCE.getStrokeWidth(pointF.size());

        Matrix matrixTemp = new Matrix();
        MatrixUtils.centerFit(matrixTemp, ImageWidth, mWidth, mHeight);
        // Read before level is applied, this is the matrix entry at index 0, which Android's
        // Matrix uses for the x scale; the sizes below then multiply by level once.
        float saveValue = MatrixUtils.getMatrixValue(matrixTemp, 0);
        matrixTemp.postScale(level, level, mWidth / 2, mHeight / 2);

        // Each size level shrinks sizes by 0.75: with size level 2, saveValue 1 and level 1, text
        // is 0.5625·40 = 22.5 and the dot 0.5625·24 = 13.5.
        float textSize = (float) (Math.pow(.75, SvgTheme.INSTANCE.getSizeLevel(pointF.size())) * 40) * saveValue * level;
        float dotRadius = (float) (Math.pow(.75, SvgTheme.INSTANCE.getSizeLevel(pointF.size())) * 24) * saveValue * level;

        float[] realPoints = new float[pointF.size() * 2];

        for (int i = 0; i < pointF.size(); i++) {
            realPoints[(i << 1)] = pointF.get(i).x;
            realPoints[(i << 1) + 1] = pointF.get(i).y;
        }

        // All placement below works in layout pixels; the anchors are mapped back at the end.
        matrixTemp.mapPoints(realPoints);

        List<PointF> realPointFS = new ArrayList<>();

        for (int i = 0; i < pointF.size(); i++) {
            realPointFS.add(new PointF(realPoints[(i << 1)], realPoints[(i << 1) + 1]));
        }

        TextPaint textColor = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textColor.setTextSize(textSize);

        RectF dotRectF = new RectF();
        RectF textRectF = new RectF();
        Rect realTextRectF = new Rect();

        List<PointF> textPointF = new ArrayList<>();

        // padding is truncated to an int: a dot size of 13.5 gives padding 3 and strokePadding
        // 2.25.
        int padding = (int) (dotRadius / 4);
        float strokePadding = dotRadius / 6;

        // Shared by the four passes; each later pass runs only when every candidate of the one
        // before failed.
        boolean isRule = true;

        for (int i = 0; i < realPointFS.size(); i++) {

            // The dot box has a side of dotRadius, centred on the point.
            dotRectF.set(realPointFS.get(i).x - dotRadius / 2, realPointFS.get(i).y - dotRadius / 2,
                    realPointFS.get(i).x + dotRadius / 2, realPointFS.get(i).y + dotRadius / 2);

            // Labels show the 1-based position of the dot, so the i-th label reads i+1.
            String number = String.valueOf(i + 1);
            textColor.getTextBounds(number, 0, number.length(), realTextRectF);

            // 寻找标签能绘制的位置：先在点的右侧自上而下寻找
            float rightX = dotRectF.right + padding + realTextRectF.width() / 2f;
            // First pass, right of the dot, moving down one pixel at a time. Example: dot box 94
            // to 106 on both axes, text 14 by 10, padding 3: rightX = 106+3+7 = 116 and rightY
            // runs from 81 to 109.
            int rightY = (int) dotRectF.top - realTextRectF.height() - padding;
            while (rightY <= dotRectF.bottom + padding) {

                textRectF.set(rightX - realTextRectF.width() / 2f - strokePadding,
                        rightY - strokePadding,
                        rightX + realTextRectF.width() / 2f + strokePadding,
                        rightY + realTextRectF.height() + strokePadding);

                // A candidate must miss every other dot and every label already placed; label
                // boxes are tested only when the dots pass.
                isRule = isFreeFromDots(realPointFS, textRectF, i, dotRadius);

                if (isRule) {
                    isRule = isFreeFromLabels(textPointF, textRectF, textColor, strokePadding);
                }

                if (isRule) {

                    // The anchor stored is the horizontal centre of the text and the bottom of its
                    // box; isFreeFromLabels rebuilds the box from it.
                    textPointF.add(new PointF(rightX, rightY + realTextRectF.height()));

                    break;
                }

                rightY++;
            }

            // Second pass, below the dot, moving left one pixel at a time from past its right
            // edge; this and the later passes test the text box without strokePadding.
            if (!isRule) {

                // 再在点的下方自右向左寻找
                float belowY = dotRectF.bottom + padding;
                int belowX = (int) dotRectF.right + realTextRectF.width() / 2 + padding;
                isRule = true;

                while (belowX >= dotRectF.left - realTextRectF.width() / 2f - padding) {

                    textRectF.set(belowX - realTextRectF.width() / 2f,
                            belowY,
                            belowX + realTextRectF.width() / 2f, belowY + realTextRectF.height());

                    isRule = isFreeFromDots(realPointFS, textRectF, i, dotRadius);

                    if (isRule) {
                        isRule = isFreeFromLabels(textPointF, textRectF, textColor, strokePadding);
                    }

                    if (isRule) {

                        textPointF.add(new PointF(belowX, belowY + realTextRectF.height()));

                        break;
                    }
                    belowX--;
                }


                // Third pass, left of the dot, moving up one pixel at a time from below it.
                if (!isRule) {

                    // 再在点的左侧自下而上寻找
                    float leftX = dotRectF.left - padding - realTextRectF.width() / 2f;
                    int leftY = (int) dotRectF.bottom + padding;
                    isRule = true;
                    while (leftY >= dotRectF.top - padding - realTextRectF.height()) {

                        textRectF.set(leftX - realTextRectF.width() / 2f,
                                leftY,
                                leftX + realTextRectF.width() / 2f, leftY + realTextRectF.height());

                        isRule = isFreeFromDots(realPointFS, textRectF, i, dotRadius);

                        if (isRule) {
                            isRule = isFreeFromLabels(textPointF, textRectF, textColor, strokePadding);
                        }

                        if (isRule) {

                            textPointF.add(new PointF(leftX, leftY + realTextRectF.height()));

                            break;
                        }

                        leftY--;
                    }

                    // Last pass, above the dot, moving right one pixel at a time.
                    if (!isRule) {
                        // 最后在点的上方自左向右寻找
                        float aboveY = dotRectF.top - padding - realTextRectF.height();
                        int aboveX = (int) dotRectF.left - realTextRectF.width() / 2 - padding;
                        isRule = true;
                        while (aboveX <= dotRectF.right + realTextRectF.width() / 2f + padding) {

                            textRectF.set(aboveX - realTextRectF.width() / 2f,
                                    aboveY,
                                    aboveX + realTextRectF.width() / 2f, aboveY + realTextRectF.height());

                            isRule = isFreeFromDots(realPointFS, textRectF, i, dotRadius);

                            if (isRule) {
                                isRule = isFreeFromLabels(textPointF, textRectF, textColor, strokePadding);
                            }

                            if (isRule) {

                                textPointF.add(new PointF(aboveX, aboveY + realTextRectF.height()));

                                break;
                            }

                            aboveX++;
                        }

                        // When no spot is free, Float.MIN_VALUE at both coordinates marks the
                        // label as unplaced; every dot still gets exactly one entry, keeping label
                        // indices aligned with dot indices.
                        if (!isRule) {
                            LogUtils.log("getDotTextPosition  NO  isRule ", realPointFS.size(), i);
                            textPointF.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
                            isRule = true;
                        }
                    }
                }
            }
        }

        // 将点位回归成最小的比例
        float[] textRealPoints = new float[textPointF.size() * 2];

        // Anchors are flattened and mapped through the inverse of matrixTemp back to the units of
        // the input points.
        for (int i = 0; i < textPointF.size(); i++) {
            textRealPoints[(i << 1)] = textPointF.get(i).x;
            textRealPoints[(i << 1) + 1] = textPointF.get(i).y;
        }

        Matrix matrix = new Matrix();
        matrixTemp.invert(matrix);

        matrix.mapPoints(textRealPoints);

        List<PointF> textPointFS = new ArrayList<>();

        for (int i = 0; i < textPointF.size(); i++) {
            // Marked entries are restored after the inverse mapping, which would have moved them,
            // so callers can still test for the Float.MIN_VALUE pair.
            if (textPointF.get(i).x == Float.MIN_VALUE && textPointF.get(i).y == Float.MIN_VALUE) {
                textPointFS.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
                continue;
            }
            textPointFS.add(new PointF(textRealPoints[(i << 1)], textRealPoints[(i << 1) + 1]));
        }

        return textPointFS;
    }


    /**
     * 与已有标签不重叠
     */
    private static boolean isFreeFromLabels(List<PointF> textPointF, RectF textRectF, TextPaint textColor, float dotRadius) {

        // Rebuilds the box of each placed label from its anchor and the bounds of its number i+1,
        // which holds because layoutLabels adds one entry per dot in order. The value passed as
        // dotRadius is layoutLabels' strokePadding, so every existing box is widened by it on all
        // sides.
        RectF tempTextRectF = new RectF();
        Rect tempRealTextRectF = new Rect();

        for(int i = 0; i < textPointF.size(); i++) {

            String tempNumber = String.valueOf(i + 1);
            textColor.getTextBounds(tempNumber, 0, tempNumber.length(), tempRealTextRectF);

            tempTextRectF.set(textPointF.get(i).x - tempRealTextRectF.width() / 2f - dotRadius,
                    textPointF.get(i).y - tempRealTextRectF.height() - dotRadius,
                    textPointF.get(i).x + tempRealTextRectF.width() / 2f + dotRadius,
                    textPointF.get(i).y + dotRadius);

            if (overlaps(textRectF, tempTextRectF)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 与其他点不重叠
     */

    private static boolean isFreeFromDots(List<PointF> realPointFS, RectF textRectF, int index, float dotRadius) {
        // Tests the candidate against the box of every dot except the one being labelled, each box
        // having a side of dotRadius.
        RectF tempDotRectF = new RectF();
        for (int j = 0; j < realPointFS.size(); j++) {
            if (index == j) {
                continue;
            }
            tempDotRectF.set(realPointFS.get(j).x - dotRadius / 2,
                    realPointFS.get(j).y - dotRadius / 2,
                    realPointFS.get(j).x + dotRadius / 2,
                    realPointFS.get(j).y + dotRadius / 2);

            if (overlaps(textRectF, tempDotRectF)) {
                return false;
            }

        }
        return true;
    }

    // 检测区域重叠的函数
    private static boolean overlaps(RectF rect1, RectF rect2) {
        // When it returns true, RectF.intersect also shrinks rect1 to the overlap; callers set the
        // candidate box afresh before each test.
        return rect1.intersect(rect2) || rect1.contains(rect2) || rect1.contains(rect2);
    }




    // 找到image中该形状对应最大的矩形区域（图形内切）
    private static float[] findInscribedSquare(Path path, Bitmap bitmap, int color) {

        // Scans every pixel of the path's bounds clipped to the bitmap and, at each pixel of the
        // given colour, grows a square centred there one pixel at a time while its border and
        // interior stay that colour. Returns the centre and side of the largest square, or null
        // when none was recorded.
        RectF boundsRectF = new RectF();
        path.computeBounds(boundsRectF, false);

        int left = (int) boundsRectF.left;
        if (left < 0) left = 0;
        int right = (int) boundsRectF.right;
        if (right > bitmap.getWidth()) right = bitmap.getWidth();
        int top = (int) boundsRectF.top;
        if (top < 0) top = 0;
        int bottom = (int) boundsRectF.bottom;
        if (bottom > bitmap.getHeight()) bottom = bitmap.getHeight();

        RectF maxRectF = new RectF();
        RectF tempRectF = new RectF();

        float indexX = 0, indexY = 0;

        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // Growth starts one pixel past the best side so far, so a centre is only tried at
                // sizes that would beat it and smaller squares are not retested.
                if (isPixelColor(bitmap, x, y, color)) {
                    // 先放大
                    float tempWidth = maxRectF.width() + 1f;

                    // 判断是否超出位图
                    while (x - tempWidth / 2 >= 0
                            && y - tempWidth / 2 >= 0
                            && x + tempWidth / 2 <= bitmap.getWidth()
                            && y + tempWidth / 2 < bitmap.getHeight()) {

                        // Example: side 5 at (10,10) spans 7.5 to 12.5; after truncation the edge
                        // loops read columns 7 to 11 on rows 7 and 12, and rows 7 to 11 on columns
                        // 7 and 12.
                        tempRectF.set(x - tempWidth / 2, y - tempWidth / 2, x + tempWidth / 2, y + tempWidth / 2);

                        boolean isAdapter = true;

                        // Edges are checked before the full interior scan in isRegionFilled; a
                        // failed edge ends growth at this centre at once.
                        for (int j = (int) tempRectF.left; j < (int) tempRectF.right; j++) {
                            // 检查上边
                            isAdapter = isPixelColor(bitmap, j, (int) tempRectF.top, color);
                            // 检查下边
                            if (isAdapter) {
                                isAdapter = isPixelColor(bitmap, j, (int) tempRectF.bottom, color);
                            }
                            if (!isAdapter) {
                                break;
                            }
                        }

                        if (isAdapter) {
                            for (int j = (int) tempRectF.top; j < (int) tempRectF.bottom; j++) {
                                // 检查左边
                                isAdapter = isPixelColor(bitmap, (int) tempRectF.left, j, color);
                                // 检查右边
                                if (isAdapter) {
                                    isAdapter = isPixelColor(bitmap, (int) tempRectF.right, j, color);
                                }
                                if (!isAdapter) {
                                    break;
                                }
                            }
                        }

                        // 填充检测
                        if (isAdapter && isRegionFilled(bitmap, color, tempRectF)) {
                            maxRectF.set(tempRectF);
                            // 下次检查的宽度+1
                            tempWidth += 1f;
                            indexX = x;
                            indexY = y;
                        } else {// 到极限了，直接跳出循环...
                            // The first failing size stops growth here, so each centre is tried
                            // only up to its first failure.
                            break;
                        }
                    }
                }
            }
        }

        // indexX and indexY start at 0, so zero means no square was recorded; a square centred in
        // column 0 or row 0 is treated the same way.
        if (indexX == 0 || indexY == 0) {
            return null;
        }

        if (maxRectF.width() == 0) {
            return null;
        }

        // The side is returned in bitmap pixels; measureLabelPlacement converts it back to shape
        // units.
        return new float[] {indexX, indexY, maxRectF.width()};
    }

    /**
     * Steps through the rectangle in whole-pixel increments from its left and top, truncating each
     * position; any pixel of another colour fails the region.
     */
    private static boolean isRegionFilled(Bitmap bitmap, int targetColor, RectF rectF) {

        for (float x = rectF.left; x < rectF.right; x++) {
            for (float y = rectF.top; y < rectF.bottom; y++) {
                if (!isPixelColor(bitmap, (int) x, (int) y, targetColor)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares the full colour value exactly, so anti-aliased edge pixels mixed with the cleared
     * background do not count as inside.
     */
    private static boolean isPixelColor(Bitmap bitmap, int x, int y, int targetColor) {
        int pixelColor = bitmap.getPixel(x, y);
        return pixelColor == targetColor;
    }



    /**
     * Builds an SvgPath tagged xp that keeps the parsed segments and flattens them.
     */
    public static SvgPath createPathShape(int number, Gradient gradient, List<PathSegment> segments) {
        SvgPath path = new SvgPath();
        path.setTag("xp");
        path.setFill(gradient);
        path.setNumber(number);
        path.setSegments(segments);
        path.flatten(segments);
        return path;
    }
    /**
     * 初始化polygon返回形状
     */
    private static Polygon createDefaultPolygonShape(int color, float[] coordinates) {
        // Stores the colour through setIndex and sets only coordinates and segments; no tag,
        // number, fill, path or edges are set, unlike createPolygonShape.
        Polygon shape = new Polygon();
        shape.setIndex(color);
        shape.setCoordinates(coordinates);
        shape.buildSegments(coordinates);
        return shape;
    }


    /**
     * 转换path数据
     */
    public static List<PathSegment> parsePathData(String data) {

        // Scans the d string one character at a time. A command letter closes the segment of the
        // previous command by turning the collected numbers into points, while commas, spaces and
        // minus signs separate numbers, a minus also starting the next one. Letters keep their
        // case, so relative and absolute commands stay distinct. Example: "M10-20L30,40Z" yields M
        // (10,-20), L (30,40) and Z with no points.
        int length = data.length();

        List<PathSegment> segments = new LinkedList<>();

        // 记录是否编辑完了命令开始编辑数据
        String lastCommand = null;

        StringBuilder pointBuilder = new StringBuilder();
        List<PointF> points = null;

        for (int i = 0; i < length; i++) {

            // Each character is taken as a one-character string, so every test below is a string
            // comparison.
            String command = data.substring(i, i + 1);

            // 如果为字符
            if (isPathCommand(command)) {
                // 将数据加入到集合中
                if (!TextUtils.isEmpty(lastCommand)) {

                    // 如果字符为H则先插入一个垂直坐标
                    if ("H".equalsIgnoreCase(lastCommand)) {

                        // 末尾不是逗号则先补一个逗号
                        if (!",".equals(pointBuilder.substring(pointBuilder.length() - 1, pointBuilder.length()))) {
                            // H carries only x, so ",0" is added to form an x,y pair: "H50"
                            // becomes (50,0).
                            pointBuilder.append(",");
                        }

                        pointBuilder.append("0");
                    } else if ("V".equalsIgnoreCase(lastCommand)) {

                        // V carries only y, so "0," is put in front: "V30" becomes (0,30).
                        pointBuilder.insert(0, "0,");

                    } else if ("A".equalsIgnoreCase(lastCommand)) {
                        // A命令补全参数
                        // 末尾不是逗号则先补一个逗号
                        if (!",".equals(pointBuilder.substring(pointBuilder.length() - 1, pointBuilder.length()))) {
                            pointBuilder.append(",");
                        }

                        // An arc has seven values, so a trailing 0 makes the count even and all
                        // seven are kept as four pairs, the last pair holding the end y and the
                        // added 0.
                        pointBuilder.append("0");

                    }

                    // 加点
                    flushPathPoints(points, pointBuilder);

                    // 最后将点加入到集合之内
                    PathSegment segment = new PathSegment();
                    // The stored command is the letter as written, upper or lower case.
                    segment.command = lastCommand;
                    segment.points = points;
                    segments.add(segment);

                }
                // new points Array
                points = new LinkedList<>();

                // Z closes at once with an empty point list and clears lastCommand, so numbers
                // that follow are ignored until the next command letter.
                if ("Z".equalsIgnoreCase(command)) {

                    PathSegment segment = new PathSegment();
                    segment.command = command;
                    segment.points = new ArrayList<>(0);
                    segments.add(segment);

                    lastCommand = null;

                } else {
                    lastCommand = command;
                }

            } else {

                // Characters before the first command, or after a Z, are dropped because
                // lastCommand is empty.
                if (!TextUtils.isEmpty(lastCommand)) {

                    // 处理数据并加入到集合之中

                    if (",".equals(command) | "".equals(command.trim()) | "-".equals(command)) {

                        // A separator adds a single comma only when numbers are pending and the
                        // last character is not already a comma, so runs such as ", " collapse
                        // into one and no comma leads the buffer.
                        if (pointBuilder.toString().trim().length() > 0
                                && !",".equals(pointBuilder.substring(pointBuilder.length() - 1, pointBuilder.length()))) {
                            pointBuilder.append(",");
                        }
                        // 可能出现负号
                        if ("-".equals(command)) {
                            // The minus sign starts the next number after the comma, so "10-20"
                            // becomes "10,-20".
                            pointBuilder.append(command);
                        }
                    } else {

                        pointBuilder.append(command);
                    }


                    // 如果到底为命令的才进行整合

                    if (i == length - 1) {

                        // 如果字符为H则先插入一个垂直坐标
                        if ("H".equalsIgnoreCase(lastCommand)) {

                            // 末尾不是逗号则先补一个逗号
                            if (!",".equals(pointBuilder.substring(pointBuilder.length() - 1, pointBuilder.length()))) {
                                pointBuilder.append(",");
                            }

                            pointBuilder.append("0");
                        } else if ("V".equalsIgnoreCase(lastCommand)) {

                            pointBuilder.insert(0, "0,");

                        } else if ("A".equalsIgnoreCase(lastCommand)) {
                            // A命令补全参数

                            // 末尾不是逗号则先补一个逗号
                            if (!",".equals(pointBuilder.substring(pointBuilder.length() - 1, pointBuilder.length()))) {
                                pointBuilder.append(",");
                            }

                            pointBuilder.append("0");

                        }


                        // 加点
                        flushPathPoints(points, pointBuilder);

                        // 最后将点加入到集合之内
                        PathSegment segment = new PathSegment();
                        // At the last character the pending segment is closed the same way as when
                        // a new command arrives, since no further letter will close it.
                        segment.command = lastCommand;
                        segment.points = points;
                        segments.add(segment);

                    }

                }
            }
        }
        return segments;
    }

    /**
     * Removes a trailing comma, trims and empties the buffer, then splits on commas and reads the
     * values in pairs into points; a trailing odd value is dropped and a trimmed string that is
     * empty yields no points.
     */
    private static void flushPathPoints(List<PointF> points, StringBuilder pointBuilder) {

        if (",".equals(pointBuilder.substring(pointBuilder.length() - 1, pointBuilder.length()))) {
            pointBuilder.delete(pointBuilder.length() - 1, pointBuilder.length());
        }

        String pointsStr = pointBuilder.toString().trim();

        // 清空字串构造器
        pointBuilder.delete(0, pointBuilder.length());

        // Example: "10,-20,30" gives the pair (10,-20) and drops 30.
        String[] pointsAry = pointsStr.split(",");
        for (int j = 0; j < pointsAry.length >> 1; j++) {

            PointF point = new PointF();

            point.x = Float.valueOf(pointsAry[(j << 1)]);
            point.y = Float.valueOf(pointsAry[(j << 1) + 1]);

            points.add(point);
        }
    }

    /**
     * circle路径，circle的半径以及颜色矢量图
     */
    public static Circle createCircleShape(int number, String cx, String cy, String r, Gradient gradient) {
        // Builds a Circle tagged xc from centre and radius strings; Float.valueOf throws on
        // non-numeric values.
        Circle shape = new Circle();
        shape.setTag("xc");
        shape.setFill(gradient);
        shape.setNumber(number);
        shape.setCircle(Float.valueOf(cx), Float.valueOf(cy), Float.valueOf(r));
        return shape;
    }

    /**
     * 判断字符是否为路径命令
     */
    private static boolean isPathCommand(String command) {
        // True for the ten SVG path command letters in either case; any other character, such as
        // the e of an exponent, is treated as part of a number.
        return "M".equalsIgnoreCase(command) | "L".equalsIgnoreCase(command)
                | "H".equalsIgnoreCase(command) | "V".equalsIgnoreCase(command)
                | "C".equalsIgnoreCase(command) | "S".equalsIgnoreCase(command)
                | "Q".equalsIgnoreCase(command) | "T".equalsIgnoreCase(command)
                | "A".equalsIgnoreCase(command) | "Z".equalsIgnoreCase(command);
    }

    /**
     * 获取svg的宽高，优先使用viewBox，否则使用width与height
     */
    public static float[] parseViewBoxSize(XmlPullParser parser) {

        // viewBox takes precedence over width and height. Its numbers must be separated by spaces,
        // and repeated spaces are skipped. The size is the third and fourth values. Example: "0 0
        // 100 50" and "10 20 100 50" both give 100 by 50.
        String viewBoxStr = parser.getAttributeValue(null, "viewBox");
        String widthStr = parser.getAttributeValue(null, "width");
        String heightStr = parser.getAttributeValue(null, "height");

        float[] size = null;

        // 获取svg的大小
        if (!TextUtils.isEmpty(viewBoxStr)) {
            String[] viewBoxes = viewBoxStr.split(" ");

            List<Float> viewBoxList = new ArrayList<>(viewBoxes.length);

            for (String viewBox : viewBoxes) {
                if (TextUtils.isEmpty(viewBox)) {
                    continue;
                }
                viewBoxList.add(Float.valueOf(viewBox.trim()));
            }

            // A viewBox with fewer than four numbers leaves size null without falling back to
            // width and height.
            if (viewBoxList.size() > 3) {
                // The third and fourth values are the width and height; the first two are the origin.
                float realWidth = viewBoxList.get(2);
                float realHeight = viewBoxList.get(3);

                size = new float[] {realWidth, realHeight};

            }

        } else if(!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
            // width and height must be plain numbers; a unit such as 100px makes Float.valueOf
            // throw.
            size = new float[] {Float.valueOf(widthStr), Float.valueOf(heightStr)};
        }
        return size;
    }

    /**
     * 解析svg里面的点列
     */
    public static float[] parsePointList(Matrix parentMatrix, String points) {

        // Reads an SVG points list into a flat x,y array mapped through parentMatrix. Commas count
        // as spaces and blank tokens are skipped, so "0,0 10,0  10,10" gives [0,0,10,0,10,10]
        // under the identity. Only a null or empty string returns null; a string of blanks returns
        // an empty array.
        if (TextUtils.isEmpty(points)) {
            return null;
        }

        List<Float> values = new ArrayList<>();

        String[] pointList = points.replace(",", " ").split(" ");

        float[] pairs = new float[2];
        int offset = 0;

        for (String coordinate : pointList) {
            if (TextUtils.isEmpty(coordinate.trim())) {
                continue;
            }

            // offset alternates between 0 and 1 so pairs fills x then y; a trailing odd value
            // stays unused.
            pairs[offset] = Float.valueOf(coordinate.trim());

            if (offset == 0) {
                offset++;
            } else if (offset == 1) {
                // Each pair is mapped as soon as it is complete, reusing the two-element array,
                // which is why its values are copied into values at once.
                parentMatrix.mapPoints(pairs);
                values.add(pairs[0]);
                values.add(pairs[1]);
                offset = 0;
            }
        }

        float[] point = new float[values.size()];

        for (int i = 0; i < point.length; i++) {
            point[i] = values.get(i);
        }

        return point;
    }

    /**
     * 获取色彩列表
     */
    @Deprecated
    private static Map<String, Integer> parseStyleColors(String CDATA) {
        // 样式名到颜色的映射
        Map<String, Integer> colorMap = new HashMap<>();

        // Splits the style text on dots, so a class rule ".st0{fill:#FF0000}" becomes
        // "st0{fill:#FF0000}" and maps st0 to the first #hex colour found in it.
        String[] colors = CDATA.split("\\.");

        for (String colorStr : colors) {

            try {
                colorStr = colorStr.trim();

                if (TextUtils.isEmpty(colorStr) || !colorStr.contains("{")) {
                    continue;
                }

                // The class name is everything before the brace.
                String tag = colorStr.substring(0, colorStr.indexOf("{"));

                // 判断复合颜色正则,匹配复合颜色标识
                Pattern p = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher m = p.matcher(colorStr);
                if (m.find()) {
                    int color = Color.parseColor(m.group(0).trim());
                    colorMap.put(tag, color);
                }

            } catch (Exception e) {
                // A colour Color.parseColor rejects, such as a three-digit one, is logged and that
                // class is skipped.
                LogUtils.log("colorStr", colorStr, e.getMessage());
            }

        }

        return colorMap;
    }

    /**
     * Turns a style block into class name to ElementStyle entries, one rule per line. Example:
     * ".st1{fill:url(#grad1);stroke:#333}" gives styleName "st1", styleId "grad1" and styleValue
     * "#333". Each non-blank line must hold a whole rule with both braces, or substring throws.
     */
    public static Map<String, ElementStyle> parseCssRules(String CDATA) {

        Map<String, ElementStyle> elementStyleMap = new HashMap<>();

        String[] styleStrAry = CDATA.split("\n");

        for (String styleStr: styleStrAry) {
            if (TextUtils.isEmpty(styleStr.trim())){
                continue;
            }

            ElementStyle ElementStyle = new ElementStyle();
            // 取出风格标识名
            styleStr = styleStr.trim();

            // Character 0 is dropped as the leading dot and the name ends at the brace, so the
            // brace must follow the name directly for it to match a class attribute.
            String styleName = styleStr.substring(1, styleStr.indexOf("{"));

            ElementStyle.styleName = styleName;

            String styleValue = styleStr.substring(styleStr.indexOf("{") + 1, styleStr.indexOf("}"));

            String[] styleRules = styleValue.split(";");

            for (String styleRule: styleRules) {

                if (TextUtils.isEmpty(styleRule.trim())) {
                    continue;
                }

                // The first fill:# or stroke:# declaration sets styleValue, whichever comes first;
                // these patterns need no space after the colon.
                if (TextUtils.isEmpty(ElementStyle.styleValue)) {
                    if (Pattern.compile("fill:#[0-9a-fA-F]{3,8}").matcher(styleRule).find()) {

                        Pattern p = Pattern.compile("#[0-9a-fA-F]{3,8}");
                        Matcher m = p.matcher(styleRule);

                        while (m.find()) {
                            String fillValue = m.group(0).trim();
                            ElementStyle.styleValue = fillValue;
                            break;
                        }
                        continue;
                    } else if (Pattern.compile("stroke:#[0-9a-fA-F]{3,8}").matcher(styleRule).find()) {
                        Pattern p = Pattern.compile("#[0-9a-fA-F]{3,8}");
                        Matcher m = p.matcher(styleRule);

                        while (m.find()) {
                            String strokeValue = m.group(0).trim();
                            ElementStyle.styleValue = strokeValue;
                            break;
                        }
                        continue;
                    }
                }

                if (TextUtils.isEmpty(ElementStyle.styleId)) {
                    // fill:url(#id) yields the text between # and the last ), so
                    // "fill:url(#grad1)" gives grad1.
                    if (styleRule.startsWith("fill:url")) {
                        String fillValue = styleRule.substring(styleRule.indexOf("#") + 1, styleRule.lastIndexOf(")"));
                        ElementStyle.styleId = fillValue;
                        continue;
                    }
                }
            }
            // A later rule with the same name replaces the earlier one.
            elementStyleMap.put(ElementStyle.styleName, ElementStyle);
        }
        return elementStyleMap;
    }


    /**
     * Returns the size of the first svg element that has one, read through parseViewBoxSize from
     * the file at path, or null when none has; try-with-resources closes the file on every exit.
     */
    public static float[] parseSvgSize(String path) throws IOException, XmlPullParserException {

        // 记录解析的事件类型
        int eventType;

        try (InputStream inputStream = new FileInputStream(new File(path))) {

            // 新建用于解析XML文件的变量
            XmlPullParser pullParser = Xml.newPullParser();
            // 设置输入
            pullParser.setInput(inputStream, "utf-8");
            // 获取开始的事件类型
            eventType = pullParser.getEventType();

            // 直到文档结束循环停止
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        if ("svg".equals(pullParser.getName().toLowerCase())) {

                            // 获取svg的大小
                            float[] size = parseViewBoxSize(pullParser);

                            if (size != null) {
                                // Returns at the first sized svg element without reading the rest
                                // of the file.
                                return size;
                            }

                        }

                        break;
                    case XmlPullParser.END_DOCUMENT:
                    case XmlPullParser.END_TAG:
                    case XmlPullParser.TEXT:
                    default:
                        break;
                }
                // 获取下一个解析事件
                eventType = pullParser.next();
            }
            return null;
        }

    }
}
