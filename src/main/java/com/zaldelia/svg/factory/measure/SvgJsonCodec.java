/*
 * Converts vector drawings between three forms: an SVG file, a compact JSON file, and an SVG copy
 * that carries a label position on each shape. The save methods parse an SVG through
 * SvgShapeParser and encode each shape's fill with encodeGradient, its kind under "st" and its
 * geometry under "ps", optionally with a "tc" label triple, then write the JSON to disk. decode
 * reverses this: it maps every coordinate through a caller-supplied Matrix and rebuilds Shape
 * objects keyed 0..n-1 in file order. convertSvgFile instead streams the XML, uses
 * computeLabelPlacement with an offscreen bitmap to pick a label point per shape, and writes those
 * points back as ewtx, ewty and ewtw attributes. Every method is static and no state is kept
 * between calls.
 */
package com.zaldelia.svg.factory.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import com.zaldelia.svg.factory.factory.parser.SvgShapeParser;
import com.zaldelia.svg.factory.path.ElementStyle;
import com.zaldelia.svg.factory.path.gradient.Gradient;
import com.zaldelia.svg.factory.path.gradient.LinearGradient2;
import com.zaldelia.svg.factory.path.gradient.RadialGradient2;
import com.zaldelia.svg.factory.shape.Circle;
import com.zaldelia.svg.factory.shape.Line;
import com.zaldelia.svg.factory.shape.Oval;
import com.zaldelia.svg.factory.shape.PathSegment;
import com.zaldelia.svg.factory.shape.Polygon;
import com.zaldelia.svg.factory.shape.Polyline;
import com.zaldelia.svg.factory.shape.Rect2;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.svg.factory.shape.SvgPath;
import com.zaldelia.utils.ActivityUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.GeometryUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Only static helpers; the JSON written by saveSvg and saveDotSvg is the format decodeJson and
 * decode read back.
 */
public class SvgJsonCodec {

    /**
     * Reads the whole file and decodes its "svg" entry with an identity Matrix, so coordinates
     * come back exactly as stored. Returns null for an empty path or when the root object has no
     * "svg" key. Text that is not a JSON object, or an "svg" entry without an integer "version",
     * makes JSONObject throw JSONException to the caller.
     */
    public static Map<Integer, Shape> decodeJson(String filePath) throws JSONException {
        // The check runs before the path is examined, so a call from the main thread throws
        // IllegalArgumentException even for an empty path.
        if (ActivityUtils.isMainThread()) {
            throw new IllegalArgumentException("You can't call this method on the main thread");
        }
        Map<Integer, Shape> svg = null;
        if (!TextUtils.isEmpty(filePath)) {
            String json = FileUtils.readFileAsString(filePath);
            JSONObject svgObject = new JSONObject(json);
            if (svgObject.has("svg")) {
                int version = svgObject.getInt("version");
                String svgJson = svgObject.getString("svg");
                svg = decode(version, svgJson, new Matrix());
            }

        }
        return svg;
    }

    /**
     * Dispatches on the format version recorded by the save methods; any version other than 1 or 2
     * returns null instead of throwing. bounds is applied to every decoded point, so a single
     * scale-and-translate matrix places the whole drawing in view space.
     */
    public static Map<Integer, Shape> decode(int version, String svgJson, Matrix bounds) {
        if (ActivityUtils.isMainThread()) {
            throw new IllegalArgumentException("You can't call this method on the main thread");
        }
        if (1 == version) {
            return decodeVersion1(svgJson, bounds);
        } else if (2 == version) {
            return decodeVersion2(svgJson, bounds);
        }
        return null;
    }

    /**
     * Version 1 holds only polygons. "svg" is the text of an array of strings, and each string is
     * itself the text of [integer, coordinate-array-text], which is the layout writeSvgVersion1
     * writes. The same integer serves as the solid fill colour and as the shape index.
     */
    @Deprecated
    private static Map<Integer, Shape> decodeVersion1(String svgJson, Matrix bounds) {
        Map<Integer, Shape> svg = null;
        try {
            // The map is created inside the try, so a JSONException partway through returns the
            // shapes decoded so far rather than null. LinkedHashMap keeps file order, and keys run
            // 0, 1, 2... because each key is the map size at the moment of insertion.
            svg = new LinkedHashMap<>();
            JSONArray svgObject = new JSONArray(svgJson);
            for (int i = 0; i < svgObject.length(); i++) {
                // Each element is JSON text, so it is parsed a second time. Element 0 is the
                // integer and element 1 is the coordinate array, also stored as text.
                JSONArray shapeArray = new JSONArray(svgObject.getString(i));
                Polygon shape = new Polygon();
                // The number is the map size before insertion, so it always equals the key this
                // shape is stored under.
                shape.setNumber(svg.size());
                final Gradient gradient = new Gradient();
                gradient.setColor(shapeArray.getInt(0));
                shape.setFill(gradient);
                shape.setIndex(shapeArray.getInt(0));
                JSONArray coordinates = new JSONArray(shapeArray.getString(1));
                float[] colorValues = new float[coordinates.length()];
                for (int j = 0; j < coordinates.length(); j++) {
                    colorValues[j] = (float) ((Double) coordinates.get(j)).doubleValue();
                }
                // Points are mapped in place before any of the calls below, so all of them receive
                // view-space values. For example, under a matrix that scales by 2, the stored pair
                // (3, 4) arrives as (6, 8).
                bounds.mapPoints(colorValues);
                shape.setCoordinates(colorValues);
                shape.computeEdges(colorValues);
                shape.buildPath(colorValues);
                shape.segmentList(colorValues);
                shape.points(colorValues);
                svg.put(svg.size(), shape);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return svg;
    }

    /**
     * Each version 2 entry is an object. "st" selects the shape kind, "ps" holds the geometry,
     * "cr" holds the fill object read by parseFill, and the optional "tc" holds a label triple [x,
     * y, width]. Geometry kept as Arrays.toString text such as "[1.0, 2.0]" is valid JSON, so new
     * JSONArray parses it directly.
     */
    private static Map<Integer, Shape> decodeVersion2(String svgJson, Matrix bounds) {
        Map<Integer, Shape> svg = null;
        try {
            svg = new LinkedHashMap<>();
            JSONArray svgObject = new JSONArray(svgJson);
            for (int i = 0; i < svgObject.length(); i++) {
                Shape shape;
                JSONObject shapeObject = svgObject.getJSONObject(i);
                // "ps", "cr" and "st" are required. If any of them is missing, a JSONException
                // ends decoding, and only the shapes before this entry are kept.
                JSONArray coordinates = new JSONArray(shapeObject.getString("ps"));
                JSONArray labelParam = null;
                if (shapeObject.has("tc")) {
                    labelParam = new JSONArray(shapeObject.getString("tc"));
                }
                JSONObject shaderObject = new JSONObject(shapeObject.getString("cr"));
                // An "st" value not listed here is skipped without a map entry. Keys stay
                // contiguous but stop matching positions in the JSON array: entries [xpg, unknown,
                // xc] yield keys 0 and 1, with the circle at key 1.
                if ("xpg".equals(shapeObject.getString("st"))) {
                    shape = createPolygon(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                } else if ("xp".equals(shapeObject.getString("st"))) {
                    shape = createPath(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                } else if ("xc".equals(shapeObject.getString("st"))) {
                    shape = createCircle(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                } else if ("xe".equals(shapeObject.getString("st"))) {
                    shape = createEllipse(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                } else if ("xr".equals(shapeObject.getString("st"))) {
                    shape = createRect(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                } else if ("xpl".equals(shapeObject.getString("st"))) {
                    shape = createPolyline(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                } else if ("xl".equals(shapeObject.getString("st"))) {
                    shape = createLine(bounds, svg.size(), shaderObject, coordinates, labelParam);
                    svg.put(svg.size(), shape);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught. Any other exception raised while building a shape,
            // such as an out-of-range array index or a bad colour string, reaches the caller.
            LogUtils.log("JSONException",e.getMessage());
        }
        return svg;
    }

    /**
     * The coordinates are a flat x,y list mapped in place through bounds and then turned into the
     * shape's path. No label position is set for this kind.
     */
    private static Polyline createPolyline(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        Polyline shape = new Polyline();
        shape.setTag("xpl");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        float[] colorValues = new float[coordinates.length()];
        for (int j = 0; j < coordinates.length(); j++) {
            colorValues[j] = (float) coordinates.getDouble(j);
        }
        bounds.mapPoints(colorValues);
        shape.setCoordinates(colorValues);
        shape.buildPath(colorValues);
        return shape;
    }

    /**
     * Needs at least four numbers, read as x1 y1 x2 y2 after mapping. Extra values are mapped but
     * ignored, and fewer than four make the array access throw.
     */
    private static Line createLine(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        Line shape = new Line();
        shape.setTag("xl");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        float[] colorValues = new float[coordinates.length()];
        for (int j = 0; j < coordinates.length(); j++) {
            colorValues[j] = (float) coordinates.getDouble(j);
        }
        bounds.mapPoints(colorValues);
        shape.setLine(colorValues[0], colorValues[1],colorValues[2], colorValues[3]);
        return shape;
    }

    /**
     * For "xr" the first pair is mapped as a point. The last two values are only multiplied by the
     * matrix's x and y scale entries, so rotation or skew in bounds does not reach them. Example:
     * (10, 20, 5, 3) under a uniform scale of 2 becomes (20, 40, 10, 6) before setOval.
     */
    private static Oval createRect(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        Oval shape = new Oval();
        shape.setTag("xr");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        float[] colorValues = new float[coordinates.length()];
        for (int j = 0; j < coordinates.length(); j++) {
            colorValues[j] = (float) coordinates.getDouble(j);
        }
        float[] center = new float[2];
        bounds.mapPoints(center, new float[]{colorValues[0], colorValues[1]});
        // Indices 0 and 4 are the x and y scale slots in Android's Matrix value order.
        float xs = MatrixUtils.getMatrixValue(bounds, 0);
        float ys = MatrixUtils.getMatrixValue(bounds, 4);
        shape.setOval(center[0],  center[1],colorValues[2]*xs,colorValues[3]*ys);
        applyLabelPosition(shape, bounds, labelParam);
        return shape;
    }

    /**
     * Same value layout and scaling as "xr": the first pair is mapped as a point and the last two
     * values are scaled. The result is passed to setRect on a Rect2.
     */
    private static Rect2 createEllipse(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        Rect2 shape = new Rect2();
        shape.setTag("xe");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        float[] colorValues = new float[coordinates.length()];
        for (int j = 0; j < coordinates.length(); j++) {
            colorValues[j] = (float) coordinates.getDouble(j);
        }
        float[] center = new float[2];
        bounds.mapPoints(center, new float[]{colorValues[0], colorValues[1]});
        float xs = MatrixUtils.getMatrixValue(bounds, 0);
        float ys = MatrixUtils.getMatrixValue(bounds, 4);
        shape.setRect(center[0],  center[1],colorValues[2]*xs,colorValues[3]*ys);
        applyLabelPosition(shape, bounds, labelParam);
        return shape;
    }

    /**
     * Three numbers: a point that is fully mapped, then a radius scaled by the x scale only. Under
     * a non-uniform matrix the radius follows the horizontal factor, so radius 5 with x scale 2
     * and y scale 3 becomes 10.
     */
    private static Circle createCircle(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        Circle shape = new Circle();
        shape.setTag("xc");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        float[] colorValues = new float[coordinates.length()];
        for (int j = 0; j < coordinates.length(); j++) {
            colorValues[j] = (float) coordinates.getDouble(j);
        }
        float[] center = new float[]{colorValues[0], colorValues[1]};
        bounds.mapPoints(center);
        float xs = MatrixUtils.getMatrixValue(bounds, 0);
        shape.setCircle(center[0],center[1],colorValues[2]*xs);
        applyLabelPosition(shape, bounds, labelParam);
        return shape;
    }

    /**
     * "ps" is an array of objects, each mapping an SVG path command letter to the text of its flat
     * number list. Ordinary points are mapped through bounds as they are read. Arc parameters are
     * kept raw first, and afterwards only the arc end point is mapped while the radii are scaled.
     */
    private static SvgPath createPath(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        SvgPath shape = new SvgPath();
        shape.setTag("xp");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        List<PathSegment> segmentList = new LinkedList<>();
        float [] transformPoint = new float[2];
        // oldX/oldY hold the previous segment's end point in untransformed file coordinates.
        // Relative commands add them before mapping, so each point goes through bounds exactly
        // once.
        float oldX = 0;
        float oldY = 0;
        float x = 0;
        float y = 0;
        for (int j = 0; j < coordinates.length(); j++) {
            JSONObject pathObject = coordinates.getJSONObject(j);
            Iterator pathKeys = pathObject.keys();
            PathSegment segment = new PathSegment();
            List<PointF> segmentPointList = new LinkedList<>();
            // Each key sets the command on the same segment object and adds it to segmentList, so
            // an object with a single key yields exactly one segment.
            while (pathKeys.hasNext()) {
                String key = (String) pathKeys.next();
                segment.points = segmentPointList;
                JSONArray segmentCoordinates = new JSONArray(pathObject.getString(key));
                //解析坐标顺序
                for (int i = 0; i < segmentCoordinates.length() >> 1; i++) {
                    x = (float) segmentCoordinates.getDouble(i * 2);
                    y = (float) segmentCoordinates.getDouble(i * 2 + 1);
                    // Arc numbers mix radii, a rotation, flags and an end point, so they are
                    // stored raw as pairs and fixed up after this loop instead of being mapped as
                    // points.
                    if ("A".equalsIgnoreCase(key)) {
                        segmentPointList.add(new PointF(x, y));
                    }else{
                        // For a lowercase command, every pair in this segment is offset by the
                        // same start point, because oldX/oldY change only after the whole segment
                        // is read. After an end at (10, 10), "l" with [5, 0] gives (15, 10).
                        if (Character.isLowerCase(key.charAt(0))) {
                            x += oldX;
                            y += oldY;
                        }
                        // H reuses the previous y and V the previous x, so only the other
                        // coordinate comes from the data.
                        if ("H".equalsIgnoreCase(key)) {
                            y = oldY;
                        }else if ("V".equalsIgnoreCase(key)) {
                            x = oldX;
                        }
                        // transformPoint is only scratch output. Each mapped result is copied into
                        // a new PointF, so reusing the array does not alter points already stored.
                        bounds.mapPoints(transformPoint, new float[]{x, y});
                        segmentPointList.add(new PointF(transformPoint[0], transformPoint[1]));
                    }
                }
                // With at least four pairs, SVG's arc order (rx ry rotation large-arc sweep x y)
                // puts the end x in the second value of pair 2 and the end y in the first value of
                // pair 3, counting from zero. A relative arc first adds the previous end point.
                // The end point is then mapped, written back into those two slots, and kept as x,
                // y for the next segment.
                if ("A".equalsIgnoreCase(key)) {
                    if (segmentPointList.size() > 3) {
                        if (Character.isLowerCase(key.charAt(0))){
                            transformPoint = new float[]{segmentPointList.get(2).y + oldX, segmentPointList.get(3).x + oldY};
                            x = transformPoint[0];
                            y = transformPoint[1];
                        } else {
                            transformPoint = new float[]{segmentPointList.get(2).y, segmentPointList.get(3).x};
                            x = transformPoint[0];
                            y = transformPoint[1];
                        }
                        bounds.mapPoints(transformPoint);
                        segmentPointList.get(2).y = transformPoint[0];
                        segmentPointList.get(3).x = transformPoint[1];
                        // Only the radii in pair 0 are scaled, by the x and y scale slots;
                        // rotation and flags stay as read. With fewer than four pairs nothing is
                        // mapped, and x, y remain the last raw pair read.
                        float xs = MatrixUtils.getMatrixValue(bounds, 0);
                        float ys = MatrixUtils.getMatrixValue(bounds, 4);
                        segmentPointList.get(0).x *= xs;
                        segmentPointList.get(0).y *= ys;
                    }
                }
                // Commands are stored in uppercase because their coordinates are already absolute
                // here; the relative case was resolved above.
                segment.command = key.toUpperCase();
                segmentList.add(segment);
                // These untransformed end values become the base for the next segment's relative
                // offsets.
                oldY = y;
                oldX = x;
            }
        }
        shape.setSegments(segmentList);
        shape.flatten(segmentList);
        applyLabelPosition(shape, bounds, labelParam);
        return shape;
    }

    /**
     * Same flat-coordinate handling as in version 1, except that the fill comes from "cr" and the
     * label point is applied when "tc" is present.
     */
    private static Polygon createPolygon(Matrix bounds, int number, JSONObject shaderObject, JSONArray coordinates, JSONArray labelParam) throws JSONException {
        Polygon shape = new Polygon();
        shape.setTag("xpg");
        shape.setNumber(number);
        shape.setFill(parseFill(bounds, shaderObject));
        float[] colorValues = new float[coordinates.length()];
        for (int j = 0; j < coordinates.length(); j++) {
            colorValues[j] = (float) coordinates.getDouble(j);
        }
        bounds.mapPoints(colorValues);
        shape.setCoordinates(colorValues);
        shape.buildPath(colorValues);
        shape.segmentList(colorValues);
        shape.points(colorValues);
        applyLabelPosition(shape, bounds, labelParam);
        return shape;
    }

    /**
     * "gm" selects the fill: 0 is solid, using the first colour in "gc"; 1 is linear; 2 is radial;
     * any other mode returns null. "gc" entries must be strings Color.parseColor accepts, such as
     * "#ff0000" or "#80ff0000" from colorToHex. An unrecognised string makes parseColor throw
     * IllegalArgumentException, which decodeVersion2 does not catch.
     */
    private static Gradient parseFill(Matrix bounds, JSONObject shaderObject) throws JSONException {
        int gradientMode = shaderObject.getInt("gm");
        int[] gradientColors;
        String gradientColorsString = shaderObject.getString("gc");
        JSONArray gradientColorsArray = new JSONArray(gradientColorsString);
        gradientColors = new int[gradientColorsArray.length()];
        for (int j = 0; j < gradientColorsArray.length(); j++) {
            gradientColors[j] = Color.parseColor(gradientColorsArray.getString(j));
        }
        Gradient fill = null;
        if (0 == gradientMode) {
            fill = new Gradient();
            fill.setColor(gradientColors[0]);
        } else if (1 == gradientMode) {
            // Linear "gp" is [x1, y1, x2, y2], the start and end points, and both are mapped
            // through bounds. "go" stop offsets are optional and stay null when absent.
            String gradientPointsString = shaderObject.getString("gp");
            JSONArray gradientPointsArray = new JSONArray(gradientPointsString);
            float[] pointValues = new float[gradientPointsArray.length()];
            for (int j = 0; j < gradientPointsArray.length(); j++) {
                pointValues[j] = (float) gradientPointsArray.getDouble(j);
            }
            bounds.mapPoints(pointValues);
            float[] gradientPositions = null;
            if (shaderObject.has("go")) {
                String gradientPositionsString = shaderObject.getString("go");
                JSONArray gradientPositionsArray = new JSONArray(gradientPositionsString);
                gradientPositions = new float[gradientPositionsArray.length()];
                for (int j = 0; j < gradientPositionsArray.length(); j++) {
                    gradientPositions[j] = (float) gradientPositionsArray.getDouble(j);
                }
            }
            fill = new LinearGradient2(new PointF(pointValues[0], pointValues[1]), new PointF(pointValues[2], pointValues[3]), gradientPositions, gradientColors);
        } else if (2 == gradientMode) {
            // Radial "gp" ends with the radius. The values before it are the centre, optionally
            // followed by a focal point, and only those are mapped, so the radius is not scaled by
            // bounds. [50, 50, 20] gives centre (50, 50), no focal point and radius 20. [50, 50,
            // 40, 40, 20] adds the focal point (40, 40).
            String gradientPointsString = shaderObject.getString("gp");
            JSONArray gradientPointsArray = new JSONArray(gradientPointsString);
            float[] pointValues = new float[gradientPointsArray.length() - 1];
            float pointValue = (float) gradientPointsArray.getDouble(gradientPointsArray.length() - 1);
            for (int j = 0; j < pointValues.length; j++) {
                pointValues[j] = (float) gradientPointsArray.getDouble(j);
            }
            bounds.mapPoints(pointValues);
            float[] gradientPositions = null;
            if (shaderObject.has("go")) {
                String gradientPositionsString = shaderObject.getString("go");
                JSONArray gradientPositionsArray = new JSONArray(gradientPositionsString);
                gradientPositions = new float[gradientPositionsArray.length()];
                for (int j = 0; j < gradientPositionsArray.length(); j++) {
                    gradientPositions[j] = (float) gradientPositionsArray.getDouble(j);
                }
            }
            if (pointValues.length > 2) {
                fill = new RadialGradient2(new PointF(pointValues[0], pointValues[1]), new PointF(pointValues[2], pointValues[3]), pointValue, gradientPositions, gradientColors);
            } else {
                fill = new RadialGradient2(new PointF(pointValues[0], pointValues[1]), null, pointValue, gradientPositions, gradientColors);
            }
        }
        return fill;
    }

    /**
     * "tc" is [x, y, width]. The point is mapped through bounds and becomes the shape's centre,
     * while the third value goes to setStrokeWidth unscaled. This matches the triple center.x,
     * center.y, getStrokeWidth() that the version 2 writers emit, so labels survive a save and
     * load.
     */
    private static void applyLabelPosition(Shape shape, Matrix bounds, JSONArray labelParam) throws JSONException {
        if (labelParam == null) return;
        float[] labelValues = new float[labelParam.length()];
        for (int j = 0; j < labelParam.length(); j++) {
            labelValues[j] = (float) labelParam.getDouble(j);
        }
        float[] center = new float[2];
        bounds.mapPoints(center, new float[]{labelValues[0], labelValues[1]});
        shape.setStrokeWidth(labelValues[2]);
        shape.setCenter( new PointF(center[0], center[1]));
    }

    /**
     * The result is pre-filled with the defaults, so a JSONException keeps whatever was already
     * parsed. "[3.5]" parses 3.5 and then fails on index 1, giving [3.5, defaultHeight]; text that
     * is not an array gives both defaults.
     */
    public static float[] parseFloatPair(String floatString, float defaultWidth, float defaultHeight) {
        float[] floats = new float[]{defaultWidth, defaultHeight};
        try {
            JSONArray floatArray = new JSONArray(floatString);
            floats[0] = (float) ((Double) floatArray.get(0)).doubleValue();
            floats[1] = (float) ((Double) floatArray.get(1)).doubleValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return floats;
    }

    /**
     * Returns null when the text is not a JSON array, and a zero-length array for "[]".
     */
    public static float[] parseFloatArray(String floatString) {
        float[] floats = null;
        try {
            JSONArray floatArray = new JSONArray(floatString);
            floats = new float[floatArray.length()];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = (float) ((Double) floatArray.get(i)).doubleValue();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return floats;
    }

    /**
     * Version 1 writes the polygon-only string layout. Version 2 writes per-shape objects with a
     * "tc" label on every shape. Any other version returns false without touching files, and ids
     * is used only by version 2.
     */
    public static boolean saveSvg(int version, String inFilePath, String outFilePath, List<String> ids) {
        boolean result = false;
        if (1 == version) {
            result = writeSvgVersion1(version, inFilePath, outFilePath);
        } else if (2 == version) {
            result = writeSvgVersion2WithTc(version, inFilePath, outFilePath, ids);
        }
        return result;
    }

    /**
     * Always writes the version 2 object layout plus a root "dot_text"; version is only recorded
     * in the output and does not choose a format.
     */
    public static boolean saveDotSvg(int version, String inFilePath, String outFilePath, List<String> ids) {
        boolean result = writeDotSvgVersion2(version, inFilePath, outFilePath, ids);
        return result;
    }

    /**
     * Writes {"name", "version", "boxSize", "svg"}, where "svg" is one string holding an array of
     * strings, each [index, coordinate text]; decodeVersion1 reads exactly this. Any exception is
     * logged and results in false, and the input stream is closed in every case.
     */
    @Deprecated
    private static boolean writeSvgVersion1(int version, String inFilePath, String outFilePath) {
        boolean result = false;
        InputStream inputStream = null;
        try {
            float[] boxSize = SvgShapeParser.parseSvgSize(inFilePath);
            File inFile = new File(inFilePath);
            inputStream = new FileInputStream(inFile);
            List<Shape> shapes = SvgShapeParser.parseShapes(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
            JSONObject jsonSvgObject = new JSONObject();
            JSONArray svgArray = new JSONArray();
            // The name is the output file name with ".svg" removed, so "maps/level.svg" gives
            // "level".
            jsonSvgObject.accumulate("name", new File(outFilePath).getName().replace(".svg", ""));
            jsonSvgObject.accumulate("version", version);
            // boxSize is stored as Arrays.toString text such as "[100.0, 80.0]", which
            // parseFloatPair or parseFloatArray can read back.
            jsonSvgObject.accumulate("boxSize", Arrays.toString(boxSize));
            for (Shape shape : shapes) {
                JSONArray shapeArray = new JSONArray();
                shapeArray.put(shape.getIndex());
                shapeArray.put(Arrays.toString(shape.getCoordinates()));
                svgArray.put(shapeArray.toString());
            }
            jsonSvgObject.accumulate("svg", svgArray.toString());
            result = FileUtils.writeStringToFile(true, outFilePath, jsonSvgObject.toString());
        } catch (Exception e) {
            LogUtils.log("createAndroidSvgToFile_A",e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * ids is handed to the parser and must be empty afterwards. Any entry left in it returns false
     * without writing, although the finally block still closes the stream. A null boxSize is
     * turned into an exception so it reaches the same catch and also yields false.
     */
    public static boolean writeSvgVersion2(int version, String inFilePath, String outFilePath, List<String> ids) {
        InputStream inputStream = null;
        try {
            float[] boxSize = SvgShapeParser.parseSvgSize(inFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            File inFile = new File(inFilePath);
            inputStream = new FileInputStream(inFile);
            List<Shape> inShapes = SvgShapeParser.parseShapesSimple(inputStream, Float.MIN_VALUE, Float.MIN_VALUE,ids);
            if (ids.size() > 0) {
                return false;
            }
            JSONObject jsonSvgObject = new JSONObject();
            JSONArray svgArray = new JSONArray();
            jsonSvgObject.accumulate("name", new File(outFilePath).getName().replace(".svg", ""));
            jsonSvgObject.accumulate("version", version);
            jsonSvgObject.accumulate("boxSize", Arrays.toString(boxSize));
            // Only the tags "xpg", "xp", "xc", "xe" and "xr" get a "ps" entry here; a shape with
            // any other tag is written with just "cr" and "st". No "tc" is written by this method.
            for (Shape shape : inShapes) {
                JSONObject svgObject = new JSONObject();
                svgObject.accumulate("cr", encodeGradient(shape.getFill()));
                svgObject.accumulate("st", shape.getTag());
                if ("xpg".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xp".equals(shape.getTag())) {
                    JSONArray pathObject = new JSONArray();
                    // Each path segment becomes a one-key object {command: "[x0, y0, x1, y1,
                    // ...]"}, the form createPath reads back. size() << 1 allots two floats per
                    // point.
                    for (PathSegment segment : ((SvgPath) shape).getSegments()) {
                        JSONObject segmentObject = new JSONObject();
                        float[] segmentPoints = new float[segment.points.size() << 1];
                        int segmentPointIndex = 0;
                        for (PointF point : segment.points) {
                            segmentPoints[segmentPointIndex * 2] = point.x;
                            segmentPoints[segmentPointIndex * 2 + 1] = point.y;
                            segmentPointIndex++;
                        }
                        segmentObject.accumulate(segment.command, Arrays.toString(segmentPoints));
                        pathObject.put(segmentObject);
                    }
                    svgObject.accumulate("ps", pathObject);
                } else if ("xc".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xe".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xr".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                }
                svgArray.put(svgObject);
            }
            // Unlike writeSvgVersion1, which stores the text of its array, this stores the array
            // object itself under "svg".
            jsonSvgObject.put("svg", svgArray);
            return FileUtils.writeStringToFile(true, outFilePath, jsonSvgObject.toString());
        } catch (Exception e) {
            LogUtils.log("createAndroidSvgToFile_B",e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Like writeSvgVersion2, but it parses with parseShapesWithGradients, also encodes "xpl" and
     * "xl" geometry, adds "tc" only for shapes that have a centre, and adds a root "dot_text".
     */
    private static boolean writeDotSvgVersion2(int version, String inFilePath, String outFilePath, List<String> ids) {
        InputStream inputStream = null;
        try {
            float[] boxSize = SvgShapeParser.parseSvgSize(inFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            File inFile = new File(inFilePath);
            inputStream = new FileInputStream(inFile);
            List<Shape> inShapes = SvgShapeParser.parseShapesWithGradients(inputStream, Float.MIN_VALUE, Float.MIN_VALUE,ids);
            if (ids.size() > 0) {
                return false;
            }
            // collectLabelPoints receives the box size and all parsed shapes, and a null result
            // aborts with false. The points are flattened to [x0, y0, x1, y1, ...] and stored as
            // text under "dot_text"; two points give four floats.
            List<PointF> points = SvgShapeParser.collectLabelPoints(boxSize, inShapes);
            if (points == null) {
                return false;
            }
            float[] pointPositions = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                pointPositions[i * 2] = points.get(i).x;
                pointPositions[i * 2 + 1] = points.get(i).y;
            }
            JSONObject jsonSvgObject = new JSONObject();
            JSONArray svgArray = new JSONArray();
            jsonSvgObject.accumulate("name", new File(outFilePath).getName().replace(".svg", ""));
            jsonSvgObject.accumulate("version", version);
            jsonSvgObject.accumulate("boxSize", Arrays.toString(boxSize));
            jsonSvgObject.accumulate("dot_text", Arrays.toString(pointPositions));
            for (Shape shape : inShapes) {
                JSONObject svgObject = new JSONObject();
                svgObject.accumulate("cr", encodeGradient(shape.getFill()));
                svgObject.accumulate("st", shape.getTag());
                if ("xpg".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xpl".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xl".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xp".equals(shape.getTag())) {
                    JSONArray pathObject = new JSONArray();
                    for (PathSegment segment : ((SvgPath) shape).getSegments()) {
                        JSONObject segmentObject = new JSONObject();
                        float[] segmentPoints = new float[segment.points.size() << 1];
                        int segmentPointIndex = 0;
                        for (PointF point : segment.points) {
                            segmentPoints[segmentPointIndex * 2] = point.x;
                            segmentPoints[segmentPointIndex * 2 + 1] = point.y;
                            segmentPointIndex++;
                        }
                        segmentObject.accumulate(segment.command, Arrays.toString(segmentPoints));
                        pathObject.put(segmentObject);
                    }
                    svgObject.accumulate("ps", pathObject);
                } else if ("xc".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xe".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xr".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                }
                // A shape with a null centre is written without "tc", and applyLabelPosition then
                // leaves its centre unset when the file is decoded.
                if (shape.getCenter() != null)
                    svgObject.accumulate("tc", Arrays.toString(new float[]{shape.getCenter().x, shape.getCenter().y, shape.getStrokeWidth()}));
                svgArray.put(svgObject);
            }
            jsonSvgObject.put("svg", svgArray);
            return FileUtils.writeStringToFile(true, outFilePath, jsonSvgObject.toString());
        } catch (Exception e) {
            LogUtils.log("createAndroidDotSvgToFile_B",e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same layout as writeSvgVersion2, but "tc" is written for every shape. A shape whose centre
     * is null throws NullPointerException, which the catch turns into false before anything is
     * written.
     */
    private static boolean writeSvgVersion2WithTc(int version, String inFilePath, String outFilePath, List<String> ids) {
        InputStream inputStream = null;
        try {
            float[] boxSize = SvgShapeParser.parseSvgSize(inFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            File inFile = new File(inFilePath);
            inputStream = new FileInputStream(inFile);
            List<Shape> shapes = SvgShapeParser.parseVisibleShapes(inputStream, Float.MIN_VALUE, Float.MIN_VALUE,ids);
            if (ids.size() > 0) {
                return false;
            }

            JSONObject jsonSvgObject = new JSONObject();
            JSONArray svgArray = new JSONArray();
            jsonSvgObject.accumulate("name", new File(outFilePath).getName().replace(".svg", ""));
            jsonSvgObject.accumulate("version", version);
            jsonSvgObject.accumulate("boxSize", Arrays.toString(boxSize));
            for (Shape shape : shapes) {
                JSONObject svgObject = new JSONObject();
                svgObject.accumulate("cr", encodeGradient(shape.getFill()));
                svgObject.accumulate("st", shape.getTag());
                if ("xpg".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xp".equals(shape.getTag())) {
                    JSONArray pathObject = new JSONArray();
                    for (PathSegment segment : ((SvgPath) shape).getSegments()) {
                        JSONObject segmentObject = new JSONObject();
                        float[] segmentPoints = new float[segment.points.size() << 1];
                        int segmentPointIndex = 0;
                        for (PointF point : segment.points) {
                            segmentPoints[segmentPointIndex * 2] = point.x;
                            segmentPoints[segmentPointIndex * 2 + 1] = point.y;
                            segmentPointIndex++;
                        }
                        segmentObject.accumulate(segment.command, Arrays.toString(segmentPoints));
                        pathObject.put(segmentObject);
                    }
                    svgObject.accumulate("ps", pathObject);
                } else if ("xc".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xe".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                } else if ("xr".equals(shape.getTag())) {
                    svgObject.accumulate("ps", Arrays.toString(shape.getCoordinates()));
                }
                svgObject.accumulate("tc", Arrays.toString(new float[]{shape.getCenter().x, shape.getCenter().y, shape.getStrokeWidth()}));
                svgArray.put(svgObject);
            }
            jsonSvgObject.put("svg", svgArray);
            return FileUtils.writeStringToFile(true, outFilePath, jsonSvgObject.toString());
        } catch (Exception e) {
            LogUtils.log("createAndroidSvgToFile_B",e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Formats an ARGB int as lowercase "#rrggbb", or as "#aarrggbb" when alpha is not 255.
     * 0xFF00FF00 gives "#00ff00", and 0x80FF0000 gives "#80ff0000". Color.parseColor in parseFill
     * accepts both forms, so colours round-trip.
     */
    private static String colorToHex(int color) throws Exception {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        int alpha = (color >> 24) & 0xff;
        StringBuilder finalHex = new StringBuilder();
        finalHex.append("#");
        if (alpha != 255) {
            String alphaHex = Integer.toHexString(alpha);
            if (alphaHex.length() != 2) {
                // Integer.toHexString drops leading zeros, so a channel below 16 is padded: 5
                // becomes "5" and then "05".
                alphaHex = "0" + alphaHex;
            }
            finalHex.append(alphaHex);
        }
        String redHex = Integer.toHexString(red);
        String greenHex = Integer.toHexString(green);
        String blueHex = Integer.toHexString(blue);
        if (redHex.length() != 2) {
            redHex = "0" + redHex;
        }
        finalHex.append(redHex);
        if (greenHex.length() != 2) {
            greenHex = "0" + greenHex;
        }
        finalHex.append(greenHex);
        if (blueHex.length() != 2) {
            blueHex = "0" + blueHex;
        }
        finalHex.append(blueHex);
        if (finalHex.length() < 7 || finalHex.length() > 9) {
            throw new Exception("color err  " + (255) + "  " + color + "  " + finalHex.toString() + "  " + alpha + "  " + red + "  " + green + "  " + blue);
        }
        return finalHex.toString();
    }

    /**
     * Writes "gm" as the fill type and "gc" as its colours, plus "gp" and an optional "go" for
     * types 1 and 2, matching what parseFill reads. Radial "gp" lists the centre, then the focal
     * point if there is one, then the radius, so the radius is always last. A type other than 0, 1
     * or 2 gets only "gm" and an empty "gc", and a null fill throws NullPointerException.
     */
    public static JSONObject encodeGradient(Gradient shaderObject) throws Exception {
        JSONObject fillObject = new JSONObject();
        fillObject.accumulate("gm", shaderObject.getType());
        JSONArray fillColors = new JSONArray();
        if (shaderObject.getType() == 0) {
            fillColors.put(colorToHex(shaderObject.getColor()));
        } else if (1 == shaderObject.getType()) {
            // Type 1 must be a LinearGradient2 and type 2 a RadialGradient2; any other class
            // reporting those types throws ClassCastException.
            LinearGradient2 gradientFill = (LinearGradient2) shaderObject;
            int[] colors = gradientFill.colors;
            String[] colorStringArray = new String[colors.length];
            for (int i = 0; i < colors.length; i++) {
                colorStringArray[i] = colorToHex(colors[i]);
            }
            for (String colorString : colorStringArray) {
                fillColors.put(colorString);
            }
            fillObject.accumulate("gp", Arrays.toString(new float[]{gradientFill.startPoint.x, gradientFill.startPoint.y, gradientFill.endPoint.x, gradientFill.endPoint.y}));
            if (gradientFill.offsets != null)
                fillObject.accumulate("go", Arrays.toString(gradientFill.offsets));
        } else if (2 == shaderObject.getType()) {
            RadialGradient2 gradientFill = (RadialGradient2) shaderObject;
            int[] colors = gradientFill.colors;
            String[] colorStringArray = new String[colors.length];
            for (int i = 0; i < colors.length; i++) {
                colorStringArray[i] = colorToHex(colors[i]);
            }
            for (String colorString : colorStringArray) {
                fillColors.put(colorString);
            }
            float[] points = null;
            if (gradientFill.focalPoint != null) {
                points = new float[]{gradientFill.center.x, gradientFill.center.y, gradientFill.focalPoint.x, gradientFill.focalPoint.y, gradientFill.radius};
            } else {
                points = new float[]{gradientFill.center.x, gradientFill.center.y, gradientFill.radius};
            }
            fillObject.accumulate("gp", Arrays.toString(points));
            if (gradientFill.offsets != null)
                fillObject.accumulate("go", Arrays.toString(gradientFill.offsets));
        }
        fillObject.accumulate("gc", fillColors);
        return fillObject;
    }

    /**
     * @param version           格式化的版本
     * @param inFilePath        非格式化的文件
     * @param outFilePath       格式以后的文件
     * @return true 转存成功且每个图形都写入了文字位置
     */
    public static boolean convertSvgFile(int version, String inFilePath, String outFilePath) {
        // Streams the input into the output: start tags are echoed with their attributes except in
        // the skipped cases below, and each END_TAG the loop reaches is echoed too. A shape's
        // label point is accepted only if it is not null and not inside any previously accepted
        // shape's path.
        InputStream input = null;
        FileOutputStream fos = null;
        Bitmap alphaBitmap = null;
        try {
            // The output file is opened right after the input and before any parsing, so it is
            // created or truncated even when parsing later fails.
            input = new FileInputStream(new File(inFilePath));
            //设置输出节点路径
            fos = new FileOutputStream(new File(outFilePath));
            //创建XmlSerializer
            XmlSerializer xmlSerializer = Xml.newSerializer();
            //设置输出方向为fos
            xmlSerializer.setOutput(fos, "UTF-8");
            //开始编写xml
            xmlSerializer.startDocument("UTF-8", true);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(input, "utf-8");
            int type = xmlPullParser.getEventType();
            // gradients and styles are filled only in version 1, where polygons look up their
            // paint through resolvePaint. shapes holds each accepted shape so later label points
            // can be tested against earlier outlines.
            Map<String, Gradient> gradients = new Hashtable<>();
            List<Shape> shapes = new ArrayList<>();
            Matrix transformation = new Matrix();
            Map<String, ElementStyle> styles = null;
            Canvas canvasAlpha = null;
            // Starts true and can only turn false. Several rejection cases below clear it, and it
            // becomes the return value.
            boolean isPositionCreated = true;
            //判断是否xml文件的文档
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // polyline and line are never copied. next() consumes the event after the
                        // start tag; for an empty element that event is its END_TAG, so neither
                        // tag reaches the output, and the loop's own next() moves past it.
                        if ("polyline".equals(xmlPullParser.getName().toLowerCase()) || "line".equals(xmlPullParser.getName().toLowerCase())) {
                            // name = polyline or line
                            xmlPullParser.next();
                        }else {
                            // Version 1 drops path, circle, ellipse and rect the same way and also
                            // clears the flag, so in that version only polygons can carry label
                            // positions.
                            if (1 == version) {
                                // name = path or circle or ellipse or rect
                                if ("path".equals(xmlPullParser.getName().toLowerCase()) || "circle".equals(xmlPullParser.getName().toLowerCase()) || "ellipse".equals(xmlPullParser.getName().toLowerCase()) || "rect".equals(xmlPullParser.getName().toLowerCase())) {
                                    xmlPullParser.next();
                                    isPositionCreated = false;
                                    break;
                                }
                            }
                            // version 1 keeps linearGradient and radialGradient out of the output
                            if (1 != version || !"linearGradient".equalsIgnoreCase(xmlPullParser.getName()) && !"radialGradient".equalsIgnoreCase(xmlPullParser.getName())) {
                                // A newline before each copied start tag keeps the output one
                                // element per line.
                                xmlSerializer.text("\n");
                                xmlSerializer.startTag(null, xmlPullParser.getName());
                            }
                            // name = style
                            if ("style".equals(xmlPullParser.getName().toLowerCase())) {
                                copyAttributes(xmlSerializer, xmlPullParser);
                                if (xmlPullParser.next() == XmlPullParser.TEXT) {
                                    String stylesContent = xmlPullParser.getText();
                                    xmlSerializer.text(stylesContent);
                                    if (1 == version) {
                                        if (!TextUtils.isEmpty(stylesContent)) {
                                            styles = SvgShapeParser.parseCssRules(stylesContent);
                                        } else {
                                            styles = new Hashtable<>();
                                        }
                                    }
                                }
                                break;
                            }
                            // When parsePointList returns null, the polygon tag stays in the
                            // output without attributes and the flag is not cleared.
                            if ("polygon".equals(xmlPullParser.getName().toLowerCase())) {
                                String points = xmlPullParser.getAttributeValue(null, "points");
                                float[] pointsList = SvgShapeParser.parsePointList(transformation, points);
                                if (pointsList != null) {
                                    // Version 1 labels a polygon only when its fill is absent or
                                    // solid and it has at most 24 numbers, because hasPointsAt(12,
                                    // ...) is true above 24. Any other polygon keeps its start tag
                                    // without attributes and clears the flag.
                                    if (1 == version) {
                                        Gradient gradient = SvgShapeParser.resolvePaint(styles, gradients, xmlPullParser);
                                        if ((gradient == null || 0 == gradient.getType()) && !hasPointsAt(12, pointsList)) {
                                            Polygon shape = SvgShapeParser.createPolygonShape(0, null, pointsList);
                                            // A rejected placement leaves the start tag without
                                            // attributes and clears the flag. An accepted one must
                                            // hold at least three values, written out as ewtx,
                                            // ewty and ewtw.
                                            float[] center = SvgShapeParser.computeLabelPlacement(canvasAlpha, alphaBitmap, shape);
                                            if (center != null && !containsPoint(shapes, center[0], center[1])) {
                                                shapes.add(shape);
                                                // write attributes
                                                copyAttributes(xmlSerializer, xmlPullParser);
                                                // write current text position
                                                writeTextPosition(xmlSerializer, center);
                                            } else {
                                                isPositionCreated = false;
                                            }
                                        } else {
                                            isPositionCreated = false;
                                        }
                                    } else {
                                        // Version 2 applies no fill or size filter, so every
                                        // polygon with parsed points is tried.
                                        Polygon shape = SvgShapeParser.createPolygonShape(0, null, pointsList);
                                        float[] center = SvgShapeParser.computeLabelPlacement(canvasAlpha, alphaBitmap, shape);
                                        if (center != null && !containsPoint(shapes, center[0], center[1])) {
                                            shapes.add(shape);
                                            // write attributes
                                            copyAttributes(xmlSerializer, xmlPullParser);
                                            // write current text position
                                            writeTextPosition(xmlSerializer, center);
                                        } else {
                                            isPositionCreated = false;
                                        }
                                    }
                                }
                            } else {
                                String name = xmlPullParser.getName();
                                // A path whose d is missing or empty is written as a bare tag, and
                                // the flag is not cleared.
                                if ("path".equalsIgnoreCase(name.toLowerCase())) {
                                    String d = xmlPullParser.getAttributeValue(null, "d");
                                    if (!TextUtils.isEmpty(d)) {
                                        SvgPath shape = SvgShapeParser.createPathShape(0, null, SvgShapeParser.parsePathData(d));
                                        float[] center = SvgShapeParser.computeLabelPlacement(canvasAlpha, alphaBitmap, shape);
                                        if (center != null && !containsPoint(shapes, center[0], center[1])) {
                                            shapes.add(shape);
                                            // write attributes
                                            copyAttributes(xmlSerializer, xmlPullParser);
                                            // write current text position
                                            writeTextPosition(xmlSerializer, center);
                                        } else {
                                            isPositionCreated = false;
                                        }
                                    }
                                } else if ("circle".equals(xmlPullParser.getName().toLowerCase())) {
                                    // cx, cy and r are all required. If any is missing or empty,
                                    // the tag is written without attributes and the flag is
                                    // unchanged.
                                    String cx = xmlPullParser.getAttributeValue(null, "cx");
                                    String cy = xmlPullParser.getAttributeValue(null, "cy");
                                    String r = xmlPullParser.getAttributeValue(null, "r");
                                    if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(r)) {
                                        Circle shape = SvgShapeParser.createCircleShape(0, cx, cy, r, null);
                                        float[] center = SvgShapeParser.computeLabelPlacement(canvasAlpha, alphaBitmap, shape);
                                        if (center != null && !containsPoint(shapes, center[0], center[1])) {
                                            shapes.add(shape);
                                            // write attributes
                                            copyAttributes(xmlSerializer, xmlPullParser);
                                            // write current text position
                                            writeTextPosition(xmlSerializer, center);
                                        } else {
                                            isPositionCreated = false;
                                        }
                                    }
                                } else if ("ellipse".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
                                    // All four of cx, cy, rx and ry are required, with the same
                                    // bare-tag outcome when one is missing.
                                    String cx = xmlPullParser.getAttributeValue(null, "cx");
                                    String cy = xmlPullParser.getAttributeValue(null, "cy");
                                    String rx = xmlPullParser.getAttributeValue(null, "rx");
                                    String ry = xmlPullParser.getAttributeValue(null, "ry");
                                    if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(rx) && !TextUtils.isEmpty(ry)) {
                                        // An ellipse with a transform is turned into path segments
                                        // through that matrix, so the label is placed on the
                                        // transformed outline. Without a transform it stays a
                                        // Rect2.
                                        Shape shape = SvgShapeParser.createEllipseShape(0, cx, cy, rx, ry, null);
                                        String transform = xmlPullParser.getAttributeValue(null, "transform");
                                        if (transform != null) {
                                            Matrix transform2 = SvgShapeParser.parseTransform(transform);
                                            List<PathSegment> segments = SvgShapeParser.ellipseToPathSegments(transform2, (Rect2) shape);
                                            shape = SvgShapeParser.createPathShape(0, null, segments);
                                        }
                                        float[] center = SvgShapeParser.computeLabelPlacement(canvasAlpha, alphaBitmap, shape);
                                        if (center != null && !containsPoint(shapes, center[0], center[1])) {
                                            shapes.add(shape);
                                            // write attributes
                                            copyAttributes(xmlSerializer, xmlPullParser);
                                            // write current text position
                                            writeTextPosition(xmlSerializer, center);
                                        } else {
                                            isPositionCreated = false;
                                        }
                                    }
                                } else if ("rect".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
                                    // x and y default to "0", but width and height are required.
                                    // The rectangle becomes a four-corner polygon so a transform
                                    // can move each corner: x=10, y=20, width=30, height=40 gives
                                    // (10,20), (40,20), (40,60), (10,60). A non-numeric value
                                    // throws NumberFormatException, which the catch below turns
                                    // into false.
                                    String x = xmlPullParser.getAttributeValue(null, "x");
                                    String y = xmlPullParser.getAttributeValue(null, "y");
                                    String width = xmlPullParser.getAttributeValue(null, "width");
                                    String height = xmlPullParser.getAttributeValue(null, "height");
                                    if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                        if (TextUtils.isEmpty(x)) {
                                            x = "0";
                                        }
                                        if (TextUtils.isEmpty(y)) {
                                            y = "0";
                                        }
                                        float posXFloat = Float.valueOf(x);
                                        float posYFloat = Float.valueOf(y);
                                        float widthFloat = Float.valueOf(width);
                                        float heightFloat = Float.valueOf(height);
                                        float[] pt = new float[8];
                                        pt[0] = posXFloat;
                                        pt[1] = posYFloat;
                                        pt[2] = posXFloat + widthFloat;
                                        pt[3] = posYFloat;
                                        pt[4] = posXFloat + widthFloat;
                                        pt[5] = posYFloat + heightFloat;
                                        pt[6] = posXFloat;
                                        pt[7] = posYFloat + heightFloat;
                                        String transform = xmlPullParser.getAttributeValue(null, "transform");
                                        if (!TextUtils.isEmpty(transform)) {
                                            Matrix transform1 = SvgShapeParser.parseTransform(transform);
                                            transform1.mapPoints(pt);
                                        }
                                        Polygon shape = SvgShapeParser.createPolygonShape(0, null, pt);
                                        float[] center = SvgShapeParser.computeLabelPlacement(canvasAlpha, alphaBitmap, shape);
                                        if (center != null && !containsPoint(shapes, center[0], center[1])) {
                                            shapes.add(shape);
                                            // write attributes
                                            copyAttributes(xmlSerializer, xmlPullParser);
                                            // write current text position
                                            writeTextPosition(xmlSerializer, center);
                                        } else {
                                            isPositionCreated = false;
                                        }
                                    }
                                } else if ("linearGradient".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
                                    // In version 1, gradient definitions are only collected by
                                    // non-empty id for resolvePaint; their start tag was not
                                    // written above, and no attributes are copied. Version 2
                                    // copies them like any other element.
                                    if (1 == version) {
                                        String id = xmlPullParser.getAttributeValue(null, "id");
                                        LinearGradient2 linearGradient = SvgShapeParser.parseLinearGradient(xmlPullParser, new Matrix());
                                        if (!TextUtils.isEmpty(id)) {
                                            gradients.put(id, linearGradient);
                                        }
                                    } else {
                                        // write attributes
                                        copyAttributes(xmlSerializer, xmlPullParser);
                                    }
                                } else if ("radialGradient".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
                                    if (1 == version) {
                                        String id = xmlPullParser.getAttributeValue(null, "id");
                                        RadialGradient2 radialGradient = SvgShapeParser.parseRadialGradient(xmlPullParser, new Matrix());
                                        if (!TextUtils.isEmpty(id)) {
                                            gradients.put(id, radialGradient);
                                        }
                                    } else {
                                        // write attributes
                                        copyAttributes(xmlSerializer, xmlPullParser);
                                    }
                                } else if ("svg".equals(xmlPullParser.getName().toLowerCase())) {
                                    // The namespace declarations are written explicitly, and
                                    // copyAttributes skips xmlns and xmlns:xlink, so each appears
                                    // only once.
                                    xmlSerializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                                    xmlSerializer.attribute(null, "xmlns:xlink", "http://www.w3.org/1999/xlink");
                                    // write attributes
                                    copyAttributes(xmlSerializer, xmlPullParser);
                                    // The placement bitmap is sized from the viewBox, with its
                                    // values truncated to whole pixels, and it exists only after
                                    // the svg tag has been read. Without a viewBox, canvasAlpha
                                    // and alphaBitmap stay null for every shape. RGB_565 uses two
                                    // bytes per pixel and has no alpha channel.
                                    float[] viewBoxSize = SvgShapeParser.parseViewBoxSize(xmlPullParser);
                                    if (viewBoxSize != null) {
                                        alphaBitmap = Bitmap.createBitmap((int) viewBoxSize[0], (int) viewBoxSize[1], Bitmap.Config.RGB_565);
                                        canvasAlpha = new Canvas(alphaBitmap);
                                    }
                                } else {
                                    // write attributes
                                    copyAttributes(xmlSerializer, xmlPullParser);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Each END_TAG reached here is echoed, followed by a newline.
                        xmlSerializer.endTag(null, xmlPullParser.getName());
                        xmlSerializer.text("\n");
                        break;
                }
                // Every case ends with this call, so branches that already called next() skip one
                // more event.
                type = xmlPullParser.next();
            }
            // The success path closes and flushes explicitly so the serializer's buffered output
            // reaches the file before returning. The finally block closes the streams again, and
            // it recycles the bitmap only if it has not already been recycled.
            input.close();
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            fos.flush();
            fos.close();
            if (alphaBitmap != null && !alphaBitmap.isRecycled()) {
                alphaBitmap.recycle();
            }
            // Returns true only if no branch above cleared the flag.
            return isPositionCreated;
        } catch (XmlPullParserException e) {
            LogUtils.log("XmlPullParserException createIosSvgToFile",inFilePath,e.getMessage(),e.toString());
        } catch (FileNotFoundException e) {
            LogUtils.log("FileNotFoundException createIosSvgToFile",inFilePath,e.getMessage(),e.toString());
        } catch (IOException e) {
            LogUtils.log("IOException createIosSvgToFile",inFilePath,e.getMessage(),e.toString());
        } catch (NumberFormatException e) {
            LogUtils.log("NumberFormatException createIosSvgToFile",inFilePath,e.getMessage(),e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (alphaBitmap != null && !alphaBitmap.isRecycled()) {
                alphaBitmap.recycle();
            }
        }
        return false;
    }

    /**
     * Scans the accepted shapes in order, so placing n shapes costs on the order of n squared path
     * tests. An empty list accepts any point.
     */
    private static boolean containsPoint(List<Shape> shapes, float x, float y) {
        for (Shape shape : shapes) {
            if (GeometryUtils.pathContains(shape.getPath(), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when points has more than length * 2 floats, that is, more than length x,y pairs; null
     * gives false. hasPointsAt(12, p) is true for 26 floats and false for 24.
     */
    public static boolean hasPointsAt(int length, float[] points) {
        return points != null && points.length > length * 2;
    }

    /**
     * center must hold at least three values. String.valueOf writes them in Java float form, such
     * as "12.5".
     */
    private static void writeTextPosition(XmlSerializer xmlSerializer, float[] center) throws IOException {
        xmlSerializer.attribute(null, "ewtx", String.valueOf(center[0]));
        xmlSerializer.attribute(null, "ewty", String.valueOf(center[1]));
        xmlSerializer.attribute(null, "ewtw", String.valueOf(center[2]));
    }

    /**
     * Existing ewtx, ewty and ewtw values are dropped, so converting an already converted file
     * replaces the old labels instead of duplicating them. xmlns, xlink and xmlns:xlink are
     * skipped as well, because the svg branch writes the namespace declarations itself.
     */
    private static void copyAttributes(XmlSerializer xmlSerializer, XmlPullParser xmlPullParser) throws IOException {
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            String name = xmlPullParser.getAttributeName(i);
            if ("ewtx".equals(name) || "ewty".equals(name) || "ewtw".equals(name) || "xmlns".equals(name) || "xlink".equals(name) || "xmlns:xlink".equals(name))
                continue;
            xmlSerializer.attribute(null, name, xmlPullParser.getAttributeValue(null, name));
        }
    }
}
