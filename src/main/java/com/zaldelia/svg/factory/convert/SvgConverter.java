/*
 * Converts SVG files into a JSON shape description, reads that description back into Shape
 * objects, and rewrites SVG markup with extra per-shape attributes. Each JSON writer reads the
 * viewBox size through SvgParser2, parses the file into shapes, and stores each shape as an object
 * with a fill ("cr"), a tag ("st") and coordinates ("ps"), then writes the whole object to the
 * output path. The readers dispatch on the same tags to per-shape builders that map every
 * coordinate through a caller-supplied Matrix and rebuild the fill with parseFill, which reverses
 * fillToJson. Version 1 selects the older array format and version 2 the object format.
 * writeIosSvgFile streams XML from a pull parser into a serializer and, for each accepted shape,
 * adds a point computed on a bitmap sized from the viewBox.
 */
package com.zaldelia.svg.factory.convert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.Nullable;

import com.zaldelia.svg.factory.element.StyleAttributes;
import com.zaldelia.svg.factory.fill.Fill;
import com.zaldelia.svg.factory.fill.LinearGradient2;
import com.zaldelia.svg.factory.fill.RadialGradient2;
import com.zaldelia.svg.factory.shape.Circle;
import com.zaldelia.svg.factory.shape.Ellipse;
import com.zaldelia.svg.factory.shape.Line;
import com.zaldelia.svg.factory.shape.PathSegment;
import com.zaldelia.svg.factory.shape.Polygon;
import com.zaldelia.svg.factory.shape.Polyline;
import com.zaldelia.svg.factory.shape.Rectangle;
import com.zaldelia.svg.factory.shape.Shape;
import com.zaldelia.svg.factory.shape.SvgPath;
import com.zaldelia.svg.factory.factory.parser.SvgParser2;
import com.zaldelia.utils.DebugLog;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.GeometryUtils;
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

public class SvgConverter {
  /**
   * Dispatches on the format version; any version other than 1 or 2 returns false without reading
   * the source or touching the output file.
   */
  public static boolean writeSvgByVersion(int svgVersion, String svg, String filePath, List<String> tempStrings) {
    if (svgVersion == 1) {
      // The version-1 writer takes no list, so tempStrings is only used for version 2.
      return writeAndroidSvgA(svgVersion, svg, filePath);
    } else if (svgVersion == 2) {
      return writeAndroidSvgB(svgVersion, svg, filePath, tempStrings);
    }
    return false;
  }

  public static boolean writeAndroidDotSvg(int svgVersion, String svg, String filePath, List<String> tempStrings, boolean useSvgFilter) {
    // Delegates directly; the useSvgFilter flag is only passed on to SvgParser2.getLabelPoints at
    // the end of the checked writer.
    return writeAndroidDotSvgChecked(svgVersion, svg, filePath, tempStrings, useSvgFilter);
  }

  // 与 writeAndroidSvgB 相同，但不保存 tc
  public static boolean writeAndroidSvg(int svgVersion, String svg, String filePath, List<String> text) {
    // The text list is filled by the parser. If it is non-empty afterwards, the method returns
    // false before anything is written, and the caller's list still holds the collected entries. A
    // null list fails at text.size(), and the catch below turns that into a false result.
    InputStream ins = null;
    try {
      // A missing viewBox is turned into an exception on purpose, so the shared catch logs it and
      // the method returns false instead of writing a file with no box size.
      float[] boxSize = SvgParser2.readViewBoxSize(svg);
      if(boxSize == null){
          throw new NullPointerException("boxSize is null!!");
      }
      ins = new FileInputStream(new File(svg));
      List<Shape> shapes = SvgParser2.parseShapesSimple(ins, Float.MIN_VALUE, Float.MIN_VALUE, text);
      if (text.size() > 0) return false;  // 有文字无法解析

      JSONObject ps = new JSONObject();
      JSONArray psJsonArray = new JSONArray();
      JSONObject jsonObject = null;

      // save name, version and box size
      String name = new File(filePath).getName().replace(".svg", "");
      // The name is the output file name with every ".svg" occurrence removed, so "leaf.svg"
      // becomes "leaf".
      ps.accumulate("name", name);
      ps.accumulate("version", svgVersion);
      // The box size is stored as the text Arrays.toString produces, for example "[100.0, 200.0]".
      // That text is also valid JSON array syntax, so parseFloatArray can read it back.
      ps.accumulate("boxSize", Arrays.toString(boxSize));

      // save all the shapes
      for (Shape shape : shapes) {
        jsonObject = new JSONObject();
        // fillToJson can throw for an unsupported fill, and any such exception abandons the whole
        // file rather than just this shape.
        jsonObject.accumulate("cr", fillToJson(shape.getFill()));
        jsonObject.accumulate("st", shape.getTag());

        // Only these five tags get a "ps" entry. A shape with any other tag is written with just
        // its fill and tag.
        if ("xpg".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xp".equals(shape.getTag())) {
          JSONArray pArray = new JSONArray();
          // The cast relies on every shape tagged "xp" being an SvgPath.
          for (PathSegment segment : ((SvgPath) shape).getSegments()) {
            JSONObject sObject = new JSONObject();
            // Each point takes two slots, so three points give a six-value array laid out as x0,
            // y0, x1, y1, x2, y2.
            float[] pointF = new float[segment.points.size() << 1];
            int count = 0;
            for (PointF p : segment.points) {
              pointF[count << 1] = p.x;
              pointF[(count << 1) + 1] = p.y;
              count++;
            }
            // Each segment becomes a one-key object mapping its command letter to its flat
            // coordinates. The surrounding array keeps the segment order, which parsePath needs to
            // track the current point.
            sObject.accumulate(segment.command, Arrays.toString(pointF));
            pArray.put(sObject);
          }
          // Paths store "ps" as a real JSON array of segment objects, while the other shapes store
          // a string of numbers. The reader fetches both with getString and reparses the text.
          jsonObject.accumulate("ps", pArray);
        } else if ("xc".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xe".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xr".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        }
        psJsonArray.put(jsonObject);
      }
      ps.put("svg", psJsonArray);
      boolean b = FileUtils.writeTextFile(true, filePath, ps.toString());
      return b;
    } catch (Exception e) {
      // Parsing, JSON, I/O and null failures all end here, so the method reports any of them only
      // as a false return plus a log entry.
      DebugLog.log("createAndroidSvgToFile_B", e.getMessage());
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * The ps argument is the text of the file's "svg" value, not the whole file. The returned map is
   * keyed by insertion index, and any version other than 1 or 2 yields null.
   */
  public static Map<Integer, Shape> parseShapesByVersion(int svgVersion, String ps, Matrix matrix) {
    if (svgVersion == 1) {
      return parseShapesFromArray(ps, matrix);
    } else if (svgVersion == 2) {
      return parseShapesFromJson(ps, matrix);
    } else {
      return null;
    }
  }

  /**
   * Returns null for an empty path or when the file has no "svg" key. The identity Matrix leaves
   * the stored coordinates unchanged. A missing or non-numeric "version" throws JSONException to
   * the caller.
   */
  public static Map<Integer, Shape> parseSvgJson(String path) throws JSONException {
    if (TextUtils.isEmpty(path)) return null;
    String str = FileUtils.readFileAsString(path);
    JSONObject jsonObject = new JSONObject(str);

    if (jsonObject.has("svg")) {
      return parseShapesByVersion(jsonObject.getInt("version"), jsonObject.getString("svg"), new Matrix());
    }
    return null;
  }

  /**
   * Starts from the defaults and overwrites them element by element. Text that is not a JSON array
   * leaves both defaults in place, and the exception is only printed, never rethrown. For example,
   * "[3, 4]" with defaults (0, 0) gives {3, 4}.
   */
  public static float[] parsePointOrDefault(String str, float x, float y) {
    float[] ret = {x, y};
    try {
      JSONArray jsonArray = new JSONArray(str);
      // An array with fewer than two elements keeps the defaults from that index on.
      ret[0] = (float) jsonArray.getDouble(0);
      ret[1] = (float) jsonArray.getDouble(1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Returns null only when the text itself is not a JSON array. If one element is not numeric, the
   * array already allocated is returned with the earlier values filled in and zeros after them.
   * For example, [1, "a"] gives {1.0, 0.0}.
   */
  @Nullable
  public static float[] parseFloatArray(String str) {
    float[] ret = null;
    try {
      JSONArray jsonArray = new JSONArray(str);
      int len = jsonArray.length();
      ret = new float[len];
      for (int i = 0; i < len; i++) {
        ret[i] = (float) jsonArray.getDouble(i);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * The current map size is used both as the shape's index and as its key. Keys therefore run 0,
   * 1, 2 in file order, and entries with an unknown tag are skipped without using up an index. On
   * a JSONException the shapes parsed so far are returned, not null.
   */
  private static Map<Integer, Shape> parseShapesFromJson(String json, Matrix matrix) {
    Map<Integer, Shape> shapes = null;
    try {
      shapes = new LinkedHashMap<Integer, Shape>();

      JSONArray jsonArray = new JSONArray(json);
      for (int j = 0; j < jsonArray.length(); j++) {
        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
        // Both "ps" and "cr" are read as text and parsed again, which accepts either a string of
        // numbers or an embedded JSON array.
        JSONArray ps = new JSONArray(jsonObject1.getString("ps"));
        JSONArray tc = null;
        // "tc" is optional, and when it is absent applyOffset leaves the shape's anchor and stroke
        // width untouched.
        if (jsonObject1.has("tc")) {
          tc = new JSONArray(jsonObject1.getString("tc"));
        }
        JSONObject cr = new JSONObject(jsonObject1.getString("cr"));

        if ("xpg".equals(jsonObject1.getString("st"))) {
          Polygon polygon = parsePolygon(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), polygon);
        } else if ("xp".equals(jsonObject1.getString("st"))) {
          SvgPath path = parsePath(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), path);
        } else if ("xc".equals(jsonObject1.getString("st"))) {
          Circle circle = parseCircle(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), circle);
        } else if ("xe".equals(jsonObject1.getString("st"))) {
          Rectangle ellipse = parseEllipse(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), ellipse);
        } else if ("xr".equals(jsonObject1.getString("st"))) {
          Ellipse rect = parseRect(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), rect);
        } else if ("xpl".equals(jsonObject1.getString("st"))) {
          // Among the writers shown, only writeAndroidDotSvgChecked stores coordinates for the
          // "xpl" and "xl" tags.
          Polyline polyline = parsePolyline(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), polyline);
        }
        else if ("xl".equals(jsonObject1.getString("st"))) {
          Line line = parseLine(matrix, shapes.size(), cr, ps, tc);
          shapes.put(shapes.size(), line);
        }
      }
    } catch (JSONException e) {
      DebugLog.log("JSONException", e.getMessage());
    }

    return shapes;
  }

  /**
   * Expects at least four values, x1, y1, x2, y2. Fewer values throw
   * ArrayIndexOutOfBoundsException, which is not a JSONException and so escapes the caller's
   * catch. Lines and polylines ignore tc.
   */
  private static Line parseLine(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    Line line = new Line();
    line.setTag("xl");
    line.setIndex(index);
    line.setFill(parseFill(matrix, cr));
    float[] points = new float[ps.length()];
    for (int i = 0; i < ps.length(); i++) {
      points[i] = (float) ps.getDouble(i);
    }
    // mapPoints treats the array as x, y pairs and rewrites it in place. Under a scale of 2, the
    // values [1, 2, 3, 4] become [2, 4, 6, 8].
    matrix.mapPoints(points);
    line.setLine(points[0], points[1], points[2], points[3]);
    return line;
  }

  private static Polyline parsePolyline(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    Polyline polyline = new Polyline();
    polyline.setTag("xpl");
    polyline.setIndex(index);
    polyline.setFill(parseFill(matrix, cr));
    float[] points = new float[ps.length()];
    for (int i = 0; i < ps.length(); i++) {
      points[i] = (float) ps.getDouble(i);
    }
    // The same mapped array is given to setPoints and then to buildPolyline, so both see device
    // coordinates.
    matrix.mapPoints(points);
    polyline.setPoints(points);
    polyline.buildPolyline(points);
    return polyline;
  }

  /**
   * ps holds a centre followed by two sizes. Only the centre goes through the full matrix; the
   * sizes are multiplied by the matrix scale entries alone, so rotation or skew does not change
   * them. With a pure scale of (2, 3), the values [5, 5, 4, 6] give centre (10, 15) and sizes 8
   * and 18.
   */
  private static Rectangle parseEllipse(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    Rectangle ellipse = new Rectangle();
    ellipse.setTag("xe");
    ellipse.setIndex(index);
    ellipse.setFill(parseFill(matrix, cr));
    float[] points = new float[ps.length()];
    for (int i = 0; i < ps.length(); i++) {
      points[i] = (float) ps.getDouble(i);
    }

    float[] cxy = new float[2];
    matrix.mapPoints(cxy, new float[]{points[0], points[1]});
    float sw = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
    float sh = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
    ellipse.setCorners(cxy[0], cxy[1], points[2] * sw, points[3] * sh);

    // The anchor is applied after the geometry, using the same matrix, so both end up in one
    // coordinate space.
    applyOffset(ellipse, matrix, tc);
    return ellipse;
  }

  /**
   * Follows exactly the same layout and scaling steps as parseEllipse: the centre is mapped
   * through the matrix, and the two sizes are multiplied by the x and y scale entries.
   */
  private static Ellipse parseRect(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    Ellipse rect = new Ellipse();
    rect.setTag("xr");
    rect.setIndex(index);
    rect.setFill(parseFill(matrix, cr));
    float[] points = new float[ps.length()];
    for (int i = 0; i < ps.length(); i++) {
      points[i] = (float) ps.getDouble(i);
    }

    float[] cxy = new float[2];
    matrix.mapPoints(cxy, new float[]{points[0], points[1]});
    float sw = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
    float sh = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
    rect.setCorners(cxy[0], cxy[1], points[2] * sw, points[3] * sh);

    applyOffset(rect, matrix, tc);
    return rect;
  }

  /**
   * ps is cx, cy, r. The radius is scaled by the x scale entry only, so under a scale of (2, 3) a
   * radius of 5 becomes 10 and the shape stays a circle.
   */
  private static Circle parseCircle(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    Circle circle = new Circle();
    circle.setTag("xc");
    circle.setIndex(index);
    circle.setFill(parseFill(matrix, cr));
    float[] points = new float[ps.length()];
    for (int i = 0; i < ps.length(); i++) {
      points[i] = (float) ps.getDouble(i);
    }

    float[] cxy = new float[]{points[0], points[1]};
    matrix.mapPoints(cxy);
    float r = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
    circle.setCircle(cxy[0], cxy[1], points[2] * r);

    applyOffset(circle, matrix, tc);
    return circle;
  }

  /**
   * Each ps entry maps one command letter to flat coordinate pairs. The method resolves relative
   * and H/V commands against a current point, which it keeps in source coordinates. All pairs
   * except arc parameters are then mapped through the matrix. Command letters are stored uppercase
   * because the coordinates are absolute by the time they are stored.
   */
  private static SvgPath parsePath(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    SvgPath path = new SvgPath();
    path.setTag("xp");
    path.setIndex(index);
    path.setFill(parseFill(matrix, cr));
    List<PathSegment> segments = new LinkedList<PathSegment>();
    // px and py hold the latest absolute point in source coordinates. cpx and cpy carry the
    // previous segment's end point into the next segment, so relative offsets add up before any
    // mapping. pt is a reused output buffer.
    float px = 0, py = 0, cpx = 0, cpy = 0;
    float[] pt = new float[2];
    for (int j = 0; j < ps.length(); j++) {
      JSONObject jsonObject = ps.getJSONObject(j);
      Iterator<String> keys = jsonObject.keys();
      PathSegment segment = new PathSegment();
      List<PointF> points = new LinkedList<PointF>();
      while (keys.hasNext()) {
        String key = keys.next();
        segment.points = points;
        JSONArray pArray = new JSONArray(jsonObject.getString(key));
        // pArray.length() >> 1 is the number of whole pairs, so a trailing odd value is ignored;
        // five values give two pairs.
        for (int i = 0; i < pArray.length() >> 1; i++) {
          px = (float) pArray.getDouble(i << 1);
          py = (float) pArray.getDouble((i << 1) + 1);
          // Arc parameters mix radii, flags and the end point, so they are kept raw here and fixed
          // up after the loop.
          if ("A".equalsIgnoreCase(key)) {  // 需要在最后处理这几个参数
            points.add(new PointF(px, py));
          } else{
            // 小写字母命令，转换为标准的
            if (Character.isLowerCase(key.charAt(0))) {
              // 转换为标准命令的字母
              px += cpx;
              py += cpy;
            }
            // H and V arrive as pairs, and the unused axis is pinned to the current point. After
            // (10, 20), "H" with [30, 0] gives (30, 20), and "h" with [5, 7] gives (15, 20).
            if ("H".equalsIgnoreCase(key)) {
              py = cpy;
            } else if ("V".equalsIgnoreCase(key)) {
              px = cpx;
            }
            matrix.mapPoints(pt, new float[]{px, py});
            // A new PointF copies the mapped values, so reusing pt on the next pair does not
            // change points already stored.
            points.add(new PointF(pt[0], pt[1]));
          }
        }
        // 如果命令为A，表示是弧线命令,所以要特殊处理
        if ("A".equalsIgnoreCase(key) && points.size() > 3) {
          // 处理相对命令
          if (Character.isLowerCase(key.charAt(0))) {
            // For a relative arc, the end point is offset by the current point before mapping.
            pt = new float[]{points.get(2).y + cpx, points.get(3).x + cpy};
          } else {
            pt = new float[]{points.get(2).y, points.get(3).x};
          }
          // px and py are set to the unmapped absolute end point, so the next segment's current
          // point is the arc end and not the last raw pair.
          px = pt[0];
          py = pt[1];
          matrix.mapPoints(pt);
          // 终点 x y
          points.get(2).y = pt[0];
          points.get(3).x = pt[1];

          // 缩放半径 rx ry
          float sw = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
          float sh = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);

          PointF p0 = points.get(0);
          p0.x *= sw;
          p0.y *= sh;
        }
        segment.command = key.toUpperCase();
        segments.add(segment);
        // The current point becomes the last absolute source point of this segment. For an arc
        // with enough pairs, that is its end point.
        cpx = px;
        cpy = py;
      }
    }
    // The segment list is built first and then reused to compute the shape's points, before the
    // anchor is set.
    path.buildPath(segments);
    path.computePoints(segments);
    applyOffset(path, matrix, tc);
    return path;
  }

  private static Polygon parsePolygon(Matrix matrix, int index, JSONObject cr, JSONArray ps, JSONArray tc) throws JSONException {
    Polygon polygon = new Polygon();
    polygon.setTag("xpg");
    polygon.setIndex(index);
    polygon.setFill(parseFill(matrix, cr));

    float[] points = new float[ps.length()];
    for (int i = 0; i < ps.length(); i++) {
      points[i] = (float) ps.getDouble(i);
    }
    // The flat pairs are mapped once, in place, and every builder call that follows receives the
    // same mapped array.
    matrix.mapPoints(points);
    polygon.setPoints(points);
    polygon.buildClosedPath(points);
    polygon.computeEdgeCoords(points);
    polygon.buildEdges(points);
    applyOffset(polygon, matrix, tc);
    return polygon;
  }

  private static void applyOffset(Shape shape, Matrix matrix, JSONArray tc) throws JSONException {
    // Without "tc" the shape keeps whatever anchor and stroke width it was constructed with.
    if (tc == null) return;
    // tc holds anchor x, anchor y and stroke width, so at least three values are required. The
    // anchor goes through the matrix but the width does not: with a scale of 2, [5, 5, 2] gives
    // anchor (10, 10) and width 2.
    float[] points = new float[tc.length()];
    for (int i = 0; i < tc.length(); i++) {
      points[i] = (float) tc.getDouble(i);
    }
    float[] cxy = new float[2];
    matrix.mapPoints(cxy, new float[]{points[0], points[1]});
    shape.setStrokeWidth(points[2]);
    shape.setAnchor(new PointF(cxy[0], cxy[1]));
  }

  /**
   * Version-1 writer. Each shape becomes a two-element array of its item id and its points text,
   * and each of these arrays is stored as a string. The whole list is then stored as one string
   * under "svg". The box size is not checked, so a missing viewBox is written as "null".
   * parseShapesFromArray is the matching reader.
   */
  @Deprecated
  private static boolean writeAndroidSvgA(int svgVersion, String svg, String filePath) {
    InputStream ins = null;
    try {
      float[] boxSize = SvgParser2.readViewBoxSize(svg);
      ins = new FileInputStream(new File(svg));
      List<Shape> shapes = SvgParser2.parseShapesWithColors(ins, Float.MIN_VALUE, Float.MIN_VALUE);

      JSONObject ps = new JSONObject();
      JSONArray psJsonArray = new JSONArray();
      String name = new File(filePath).getName().replace(".svg", "");
      ps.accumulate("name", name);
      ps.accumulate("version", svgVersion);
      ps.accumulate("boxSize", Arrays.toString(boxSize));

      JSONArray jsonArray = null;
      for (Shape shape : shapes) {
        jsonArray = new JSONArray();
        jsonArray.put(shape.getItemId());
        jsonArray.put(Arrays.toString(shape.getPoints()));
        psJsonArray.put(jsonArray.toString());
      }
      ps.accumulate("svg", psJsonArray.toString());
      boolean b = FileUtils.writeTextFile(true, filePath, ps.toString());
      return b;
    } catch (Exception e) {
      DebugLog.log("createAndroidSvgToFile_A", e.getMessage());
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * Produces the same layout as writeAndroidSvg, but parses with parseShapesRendered and adds a
   * "tc" entry for every shape.
   */
  private static boolean writeAndroidSvgB(int svgVersion, String svg, String filePath, List<String> text) {
    InputStream ins = null;
    try {
      float[] boxSize = SvgParser2.readViewBoxSize(svg);
      if(boxSize == null){
          throw new NullPointerException("boxSize is null!!");
      }
      ins = new FileInputStream(new File(svg));
      List<Shape> shapes = SvgParser2.parseShapesRendered(ins, Float.MIN_VALUE, Float.MIN_VALUE,text);
      if (text.size() > 0) return false;  // 有文字无法解析

      JSONObject ps = new JSONObject();
      JSONArray psJsonArray = new JSONArray();
      JSONObject jsonObject = null;

      // save name, version and box size
      String name = new File(filePath).getName().replace(".svg", "");
      ps.accumulate("name", name);
      ps.accumulate("version", svgVersion);
      ps.accumulate("boxSize", Arrays.toString(boxSize));

      // save all the shapes
      for (Shape shape : shapes) {
        jsonObject = new JSONObject();
        jsonObject.accumulate("cr", fillToJson(shape.getFill()));
        jsonObject.accumulate("st", shape.getTag());

        if ("xpg".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xp".equals(shape.getTag())) {
          JSONArray pArray = new JSONArray();
          for (PathSegment segment : ((SvgPath) shape).getSegments()) {
            JSONObject sObject = new JSONObject();
            float[] pointF = new float[segment.points.size() << 1];
            int count = 0;
            for (PointF p : segment.points) {
              pointF[count << 1] = p.x;
              pointF[(count << 1) + 1] = p.y;
              count++;
            }
            sObject.accumulate(segment.command, Arrays.toString(pointF));
            pArray.put(sObject);
          }
          jsonObject.accumulate("ps", pArray);
        } else if ("xc".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xe".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xr".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        }

        // "tc" is anchor x, anchor y and stroke width, the order applyOffset reads back. A shape
        // without an anchor throws here, and the catch turns that into a false result.
        jsonObject.accumulate("tc", Arrays.toString(new float[]{shape.getAnchor().x,shape.getAnchor().y,shape.getStrokeWidth()}));
        psJsonArray.put(jsonObject);
      }
      ps.put("svg", psJsonArray);
      boolean b = FileUtils.writeTextFile(true, filePath, ps.toString());
      return b;
    } catch (Exception e) {
      DebugLog.log("createAndroidSvgToFile_B", e.getMessage());
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * Writes the same object layout as writeAndroidSvg, plus coordinates for the "xpl" and "xl"
   * tags. It then parses its own output back into shapes to compute label points. If
   * SvgParser2.getLabelPoints returns null, nothing is written and the method returns false.
   */
  private static boolean writeAndroidDotSvgChecked(int svgVersion, String svg, String filePath, List<String> text, boolean useSvgFilter) {
    InputStream ins = null;
    try {
      float[] boxSize = SvgParser2.readViewBoxSize(svg);
      if(boxSize == null){
        throw new NullPointerException("boxSize is null!!");
      }
      ins = new FileInputStream(new File(svg));
      List<Shape> shapes = SvgParser2.parseShapesDebug(ins, Float.MIN_VALUE, Float.MIN_VALUE, text);
      if (text.size() > 0) return false;  // 有文字无法解析

      JSONObject ps = new JSONObject();
      JSONArray psJsonArray = new JSONArray();
      JSONObject jsonObject = null;

      // save name, version and box size
      String name = new File(filePath).getName().replace(".svg", "");
      ps.accumulate("name", name);
      ps.accumulate("version", svgVersion);
      ps.accumulate("boxSize", Arrays.toString(boxSize));

      // save all the shapes
      for (Shape shape : shapes) {
        jsonObject = new JSONObject();
        jsonObject.accumulate("cr", fillToJson(shape.getFill()));
        jsonObject.accumulate("st", shape.getTag());

        if ("xpg".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xpl".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xl".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xp".equals(shape.getTag())) {
          JSONArray pArray = new JSONArray();
          for (PathSegment segment : ((SvgPath) shape).getSegments()) {
            JSONObject sObject = new JSONObject();
            float[] pointF = new float[segment.points.size() << 1];
            int count = 0;
            for (PointF p : segment.points) {
              pointF[count << 1] = p.x;
              pointF[(count << 1) + 1] = p.y;
              count++;
            }
            sObject.accumulate(segment.command, Arrays.toString(pointF));
            pArray.put(sObject);
          }
          jsonObject.accumulate("ps", pArray);
        } else if ("xc".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xe".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        } else if ("xr".equals(shape.getTag())) {
          jsonObject.accumulate("ps", Arrays.toString(shape.getPoints()));
        }
        psJsonArray.put(jsonObject);
      }
      ps.put("svg", psJsonArray);

      // Reparsing the serialized array with the identity matrix gives Shape objects in the stored
      // coordinates. No "tc" is written here, so the reparsed shapes get no anchor from it.
      Map<Integer, Shape> hm = parseShapesByVersion(2,psJsonArray.toString(),new Matrix());

      List<PointF> dotPointList = SvgParser2.getLabelPoints(boxSize, new ArrayList<>(hm.values()),useSvgFilter);
      if(dotPointList == null) return false;
      // The label points are flattened to pairs: (1, 2) and (3, 4) are stored as "[1.0, 2.0, 3.0,
      // 4.0]".
      float[] dpt = new float[dotPointList.size() * 2];
      for (int i = 0; i < dotPointList.size(); i++) {
        dpt[2 * i] = dotPointList.get(i).x;
        dpt[2 * i + 1] = dotPointList.get(i).y;
      }
      ps.accumulate("dot_text", Arrays.toString(dpt));

      boolean b = FileUtils.writeTextFile(true, filePath, ps.toString());
      return b;
    } catch (Exception e) {
      DebugLog.log("createAndroidDotSvgToFile_B", e.getMessage());
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * 点数组中的点是否多于 count 个
   */
  public static boolean hasEnoughPoints(int count, float[] pts) {
    // pts holds x, y pairs, so more than count*2 values means more than count points. With count
    // 12, 24 values give false and 26 values give true; null gives false.
    return pts == null ? false : pts.length > count * 2;
  }

  /**
   * 是否已有图形包含了该点
   */
  private static boolean containsPoint(List<Shape> shapes, float x, float y) {
    // Stops at the first shape whose path contains the point, as judged by
    // GeometryUtils.containsPoint. An empty list gives false.
    boolean flagContainsDot = false;
    for (Shape shape : shapes) {
      if (GeometryUtils.containsPoint(shape.getPath(), x, y)) {
        flagContainsDot = true;
        break;
      }
    }
    return flagContainsDot;
  }

  /**
   * Reads the version-1 text. Each element is a string holding the item id and a points string.
   * The id is used both as the fill colour and as the item id, and every entry becomes a Polygon.
   * On a JSONException the shapes read so far are returned.
   */
  @Deprecated
  private static Map<Integer, Shape> parseShapesFromArray(String json, Matrix matrix) {
    Map<Integer, Shape> shapes = null;
    try {
      shapes = new LinkedHashMap<Integer, Shape>();

      JSONArray jsonArray = new JSONArray(json);
      for (int j = 0; j < jsonArray.length(); j++) {
        JSONArray arr2 = new JSONArray(jsonArray.getString(j));
        Polygon polygon = new Polygon();
        polygon.setIndex(shapes.size());
        Fill fill = new Fill();
        fill.setColor(arr2.getInt(0));
        polygon.setFill(fill);
        polygon.setItemId(arr2.getInt(0));

        JSONArray arr3 = new JSONArray(arr2.getString(1));
        float[] points = new float[arr3.length()];
        for (int n = 0; n < arr3.length(); n++) {
          points[n] = (float) arr3.getDouble(n);
        }
        matrix.mapPoints(points);
        polygon.setPoints(points);
        polygon.setPointsCentered(points);
        polygon.buildClosedPath(points);
        polygon.computeEdgeCoords(points);
        polygon.buildEdges(points);
        shapes.put(shapes.size(), polygon);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return shapes;
  }

  /**
   * Copies the SVG element by element into newFile and returns true only if no element was dropped
   * and every shape got an accepted label point. Under version 1, gradients are parsed instead of
   * copied, and their fills are used to judge polygons. Parser, file, I/O and number errors return
   * false. Other runtime exceptions propagate after the finally block closes the streams and
   * recycles the bitmap.
   */
  public static boolean writeIosSvgFile(int iosVersion, String svgFile, String newFile) {
    InputStream ins = null;
    FileOutputStream fos = null;
    Bitmap bitmap = null;
    try {
      ins = new FileInputStream(new File(svgFile));
      File xmlfilePull = new File(newFile);
      fos = new FileOutputStream(xmlfilePull);
      XmlSerializer serializeToXml = Xml.newSerializer();
      serializeToXml.setOutput(fos, "UTF-8");
      serializeToXml.startDocument("UTF-8", true);

      XmlPullParser xmlPullParser = Xml.newPullParser();
      xmlPullParser.setInput(ins, "utf-8");
      int eventType = xmlPullParser.getEventType();

      String attributes;
      Map<String, Fill> gradients = new Hashtable<String, Fill>();
      Map<String, StyleAttributes> classStyles = null;
      List<Shape> shapeList = new ArrayList<Shape>();
      float[] pts = null, relativePoints = null;
      Canvas canvas = null;
      Matrix matrix = new Matrix();
      // Cleared whenever an element is dropped or its label point cannot be placed. Parsing
      // continues either way, so the file is still fully written.
      boolean flagHadCorrectDots = true;

      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_TAG:
            // Polyline and line elements are skipped together with the event that follows. For a
            // self-closing element, that following event is its end tag, so neither a start nor an
            // end tag is written.
            if ("polyline".equals(xmlPullParser.getName().toLowerCase()) ||
                    "line".equals(xmlPullParser.getName().toLowerCase())) {
              // 跳过该元素的下一个事件
              xmlPullParser.next();
              break;
            }

            // Under version 1, these four element kinds are also skipped the same way, and the
            // result is marked as incomplete.
            if ((iosVersion == 1) &&
                    ("path".equals(xmlPullParser.getName().toLowerCase()) ||
                            "circle".equals(xmlPullParser.getName().toLowerCase()) ||
                            "ellipse".equals(xmlPullParser.getName().toLowerCase()) ||
                            "rect".equals(xmlPullParser.getName().toLowerCase()))
            ) {
              flagHadCorrectDots = false;
              xmlPullParser.next();
              break;
            }

            // A start tag is written for everything except version-1 gradients, whose content is
            // consumed by the gradient parsers further down.
            if ((iosVersion != 1) || (
                    !"linearGradient".equalsIgnoreCase(xmlPullParser.getName()) &&
                            !"radialGradient".equalsIgnoreCase(xmlPullParser.getName())
            )) {
              serializeToXml.text("\n");
              serializeToXml.startTag(null, xmlPullParser.getName());
            }

            // The style text is copied through unchanged. Under version 1 it is also parsed into
            // CSS class styles, which resolveStyle later uses to find a polygon's fill. Until a
            // style element has been seen, classStyles stays null.
            if ("style".equals(xmlPullParser.getName().toLowerCase())) {
              copyAttributes(serializeToXml, xmlPullParser);
              eventType = xmlPullParser.next();
              if (eventType == XmlPullParser.TEXT) {
                attributes = xmlPullParser.getText();
                serializeToXml.text(attributes);
                if (iosVersion == 1) {
                  if (!TextUtils.isEmpty(attributes)) {
                    classStyles = SvgParser2.parseCssClasses(attributes);
                  } else {
                    classStyles = new Hashtable<String, StyleAttributes>();
                  }
                }
              }
            } else if ("polygon".equals(xmlPullParser.getName().toLowerCase())) {
              // matrix is never changed in this method, so the polygon points are used as written
              // in the file.
              pts = SvgParser2.parsePoints(matrix, xmlPullParser.getAttributeValue(null, "points"));
              if (pts != null) {
                if (iosVersion == 1) {
                  Fill fill = SvgParser2.resolveStyle(classStyles, gradients, xmlPullParser);
                  // Under version 1, a polygon is rejected when its resolved fill is not a solid
                  // colour (type other than 0) or when it has more than 12 points.
                  if (((fill != null) && (fill.getType() != 0)) ||
                          hasEnoughPoints(12, pts)) {
                    flagHadCorrectDots = false;
                    break;
                  }
                }
                Polygon polygon = SvgParser2.createPolygon(0, null, pts);
                // computeLabelCircle receives whatever canvas and bitmap the svg element created;
                // both stay null until that element has been read. The result must hold at least
                // three values for writeBoxAttributes.
                relativePoints = SvgParser2.computeLabelCircle(canvas, bitmap, polygon);
                // A shape is accepted only if its label point is outside every shape accepted
                // before it. Accepted shapes are collected so that later shapes are tested against
                // them, and attributes are copied only on acceptance.
                if (relativePoints != null &&
                        !containsPoint(shapeList, relativePoints[0], relativePoints[1])) {
                  shapeList.add(polygon);
                  copyAttributes(serializeToXml, xmlPullParser);
                  writeBoxAttributes(serializeToXml, relativePoints);

                } else {
                  flagHadCorrectDots = false;
                }
              }
            } else if ("path".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
              attributes = xmlPullParser.getAttributeValue(null, "d");
              // A path without data gets no attributes and does not change the result flag.
              if (TextUtils.isEmpty(attributes)) break;
              SvgPath svgPath = SvgParser2.createPath(0, null, SvgParser2.parsePathData(attributes));
              relativePoints = SvgParser2.computeLabelCircle(canvas, bitmap, svgPath);
              if (relativePoints != null &&
                      !containsPoint(shapeList, relativePoints[0], relativePoints[1])) {
                shapeList.add(svgPath);
                copyAttributes(serializeToXml, xmlPullParser);
                writeBoxAttributes(serializeToXml, relativePoints);
              } else {
                flagHadCorrectDots = false;
              }
            } else if ("circle".equals(xmlPullParser.getName().toLowerCase())) {
              String val1 = xmlPullParser.getAttributeValue(null, "cx");
              String val2 = xmlPullParser.getAttributeValue(null, "cy");
              String val3 = xmlPullParser.getAttributeValue(null, "r");
              // A circle needs cx, cy and r to be non-empty. Otherwise it is written without
              // attributes and the flag is left unchanged.
              if (TextUtils.isEmpty(val1) || TextUtils.isEmpty(val2) || TextUtils.isEmpty(val3))
                break;
              Circle circle = SvgParser2.createCircle(0, val1, val2, val3, null);
              relativePoints = SvgParser2.computeLabelCircle(canvas, bitmap, circle);
              if (relativePoints != null &&
                      !containsPoint(shapeList, relativePoints[0], relativePoints[1])) {
                shapeList.add(circle);
                copyAttributes(serializeToXml, xmlPullParser);
                writeBoxAttributes(serializeToXml, relativePoints);
              } else {
                flagHadCorrectDots = false;
              }
            } else if ("ellipse".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
              String x = xmlPullParser.getAttributeValue(null, "cx");
              String y = xmlPullParser.getAttributeValue(null, "cy");
              String rx = xmlPullParser.getAttributeValue(null, "rx");
              String ry = xmlPullParser.getAttributeValue(null, "ry");
              if (TextUtils.isEmpty(x) || TextUtils.isEmpty(y) ||
                      TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) break;
              Shape shape = SvgParser2.createEllipse(0, x, y, rx, ry, null);
              String transformations = xmlPullParser.getAttributeValue(null, "transform");
              // A transformed ellipse is rebuilt as a path from segments, so the transform is
              // applied to its outline. The cast relies on createEllipse returning a Rectangle.
              if (transformations != null) {
                Matrix m2 = SvgParser2.parseTransform(transformations);
                shape = SvgParser2.createPath(0, null,
                        SvgParser2.ellipseToSegments(m2, (Rectangle) shape));
              }
              relativePoints = SvgParser2.computeLabelCircle(canvas, bitmap, shape);
              if (relativePoints != null &&
                      !containsPoint(shapeList, relativePoints[0], relativePoints[1])) {
                shapeList.add(shape);
                copyAttributes(serializeToXml, xmlPullParser);
                writeBoxAttributes(serializeToXml, relativePoints);
              } else {
                flagHadCorrectDots = false;
              }
            } else if ("rect".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
              // x and y default to 0, while width and height are required. An unparsable number
              // throws NumberFormatException, which ends the whole conversion with false.
              float x = 0, y = 0, w, h;
              String xTmp = xmlPullParser.getAttributeValue(null, "x");
              String yTmp = xmlPullParser.getAttributeValue(null, "y");
              String wTmp = xmlPullParser.getAttributeValue(null, "width");
              String hTmp = xmlPullParser.getAttributeValue(null, "height");
              if (TextUtils.isEmpty(wTmp) || TextUtils.isEmpty(hTmp)) break;
              if (!TextUtils.isEmpty(xTmp)) x = Float.valueOf(xTmp);
              if (!TextUtils.isEmpty(yTmp)) y = Float.valueOf(yTmp);
              w = Float.valueOf(wTmp);
              h = Float.valueOf(hTmp);
              // The corners run (x, y), (x+w, y), (x+w, y+h), (x, y+h). For x=1, y=2, w=3, h=4
              // that gives [1, 2, 4, 2, 4, 6, 1, 6].
              pts = new float[8];
              pts[0] = x;
              pts[1] = y;
              pts[2] = x + w;
              pts[3] = y;
              pts[4] = x + w;
              pts[5] = y + h;
              pts[6] = x;
              pts[7] = y + h;
              String transformations = xmlPullParser.getAttributeValue(null, "transform");
              // The transform is applied to the four corners before the polygon is built, so a
              // rotated rect stays a four-point polygon.
              if (!TextUtils.isEmpty(transformations)) {
                Matrix m2 = SvgParser2.parseTransform(transformations);
                m2.mapPoints(pts);
              }
              Polygon polygon = SvgParser2.createPolygon(0, null, pts);
              relativePoints = SvgParser2.computeLabelCircle(canvas, bitmap, polygon);
              if (relativePoints != null &&
                      !containsPoint(shapeList, relativePoints[0], relativePoints[1])) {
                shapeList.add(polygon);
                copyAttributes(serializeToXml, xmlPullParser);
                writeBoxAttributes(serializeToXml, relativePoints);
              } else {
                flagHadCorrectDots = false;
              }
            } else if ("linearGradient".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
              // Under version 1, gradients are kept by id for resolveStyle and are not written.
              // Otherwise their attributes are copied and their child elements pass through the
              // normal branches.
              if (iosVersion == 1) {
                String key = xmlPullParser.getAttributeValue(null, "id");
                // Parsed even without an id, so that its stops and end tag are read, not written.
                Fill gradient = SvgParser2.parseLinearGradient(xmlPullParser, new Matrix());
                if (!TextUtils.isEmpty(key)) {
                  gradients.put(key, gradient);
                }
              } else {
                copyAttributes(serializeToXml, xmlPullParser);
              }
            } else if ("radialGradient".equalsIgnoreCase(xmlPullParser.getName().toLowerCase())) {
              if (iosVersion == 1) {
                String key = xmlPullParser.getAttributeValue(null, "id");
                Fill gradient = SvgParser2.parseRadialGradient(xmlPullParser, new Matrix());
                if (!TextUtils.isEmpty(key)) {
                  gradients.put(key, gradient);
                }
              } else {
                copyAttributes(serializeToXml, xmlPullParser);
              }
            } else if ("svg".equals(xmlPullParser.getName().toLowerCase())) {
              // 写入命名空间声明
              serializeToXml.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
              serializeToXml.attribute(null, "xmlns:xlink", "http://www.w3.org/1999/xlink");
              // The namespace attributes are written above, and copyAttributes skips attributes
              // named exactly "xmlns" or "xlink".
              copyAttributes(serializeToXml, xmlPullParser);
              pts = SvgParser2.parseViewBoxSize(xmlPullParser);
              if (pts != null) {
                // The viewBox size is truncated to whole pixels, so 100.7 becomes 100. A size that
                // truncates to zero or less makes createBitmap throw IllegalArgumentException,
                // which the catch blocks here do not handle.
                bitmap = Bitmap.createBitmap((int) pts[0], (int) pts[1], Bitmap.Config.RGB_565);
                canvas = new Canvas(bitmap);
              }
            } else {
              copyAttributes(serializeToXml, xmlPullParser);
            }
            break;
          case XmlPullParser.END_TAG:
            // Every end tag the parser reports is written, followed by a newline to match the one
            // written before each start tag.
            serializeToXml.endTag(null, xmlPullParser.getName());
            serializeToXml.text("\n");
            break;
        }
        eventType = xmlPullParser.next();
      }
      // The input is closed here on success and closed again in finally; closing an already closed
      // FileInputStream has no effect.
      ins.close();

      serializeToXml.endDocument();
      serializeToXml.flush();
      fos.flush();
      fos.close();

      // Recycling here frees the bitmap on success. The isRecycled check in finally avoids
      // recycling it a second time.
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
      return flagHadCorrectDots;
    } catch (XmlPullParserException e) {
      DebugLog.log("XmlPullParserException createIosSvgToFile", svgFile, e.getMessage(), e.toString());
    } catch (FileNotFoundException e) {
      DebugLog.log("FileNotFoundException createIosSvgToFile", svgFile, e.getMessage(), e.toString());
    } catch (IOException e) {
      DebugLog.log("IOException createIosSvgToFile", svgFile, e.getMessage(), e.toString());
    } catch (NumberFormatException e) {
      DebugLog.log("NumberFormatException createIosSvgToFile", svgFile, e.getMessage(), e.toString());
    } finally {
      if (ins != null) {
        try {
          ins.close();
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
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
    return false;
  }

  private static void writeBoxAttributes(XmlSerializer serializer, float[] box) throws IOException {
    // Writes the first three values of the computed label result as strings, so box must hold at
    // least three elements.
    serializer.attribute(null, "ewtx", String.valueOf(box[0]));
    serializer.attribute(null, "ewty", String.valueOf(box[1]));
    serializer.attribute(null, "ewtw", String.valueOf(box[2]));
  }

  private static void copyAttributes(XmlSerializer xmlSerializer, XmlPullParser xmlPullParser) throws IOException {
    // Copies every attribute except the three that writeBoxAttributes writes and the two namespace
    // names, so a file converted twice does not repeat them. Each value is looked up by attribute
    // name rather than by index.
    int size = xmlPullParser.getAttributeCount();
    String attributeUrl;
    for (int i = 0; i < size; i++) {
      attributeUrl = xmlPullParser.getAttributeName(i);
      if ("ewtx".equals(attributeUrl) || "ewty".equals(attributeUrl) ||
              "ewtw".equals(attributeUrl) || "xmlns".equals(attributeUrl) ||
              "xlink".equals(attributeUrl)) {
        continue;
      }
      attributeUrl = xmlPullParser.getAttributeValue(null, attributeUrl);
      xmlSerializer.attribute(null, xmlPullParser.getAttributeName(i), attributeUrl);
    }
  }

  private static String toHexColor(int color) throws Exception {
    // The mask after each shift is needed because >> sign-extends colours whose alpha is 0x80 or
    // more. Shift binds tighter than &, so each line extracts a single byte.
    int a = color >> 24 & 0xFF;
    int r = color >> 16 & 0xFF;
    int g = color >> 8 & 0xFF;
    int b = color & 0xFF;
    StringBuilder sb = new StringBuilder();
    sb.append("#");
    // Alpha is written only when the colour is not opaque, giving "#rrggbb" or "#aarrggbb".
    // 0xFF3366CC becomes "#3366cc", and 0x80FF0000 becomes "#80ff0000"; both forms are accepted by
    // Color.parseColor.
    if (a != 255) {
      String ha = Integer.toHexString(a);
      sb.append(ha.length() != 2 ? "0" + ha : ha);
    }
    String hr = Integer.toHexString(r);
    String hg = Integer.toHexString(g);
    String hb = Integer.toHexString(b);
    // Single hex digits are padded, so a component of 5 is written as "05".
    sb.append(hr.length() != 2 ? "0" + hr : hr);
    sb.append(hg.length() != 2 ? "0" + hg : hg);
    sb.append(hb.length() != 2 ? "0" + hb : hb);
    int len = sb.length();
    if (len < 7 || len > 9) {
      throw new Exception("color err  255  " + color + "  " + sb.toString() + "  "+a+"  "+r+"  "+g+"  "+b);
    }
    return sb.toString();
  }

  private static Fill parseFill(Matrix matrix, JSONObject jObject) throws JSONException {
    // Reverses fillToJson. "gc" is a list of colour strings that Color.parseColor decodes, and it
    // throws IllegalArgumentException on an unknown format. A solid fill uses only the first
    // colour, and any unknown mode returns null.
    int gradientMode = jObject.getInt("gm");
    String gc = jObject.getString("gc");
    JSONArray jArray = new JSONArray(gc);
    int[] color = new int[jArray.length()];
    for (int i = 0; i < jArray.length(); i++) {
      String col = jArray.getString(i);
      color[i] = Color.parseColor(col);
    }

    // 0 纯色，1 线性渐变，2 径向渐变
    if (gradientMode == 0) {
      Fill fill = new Fill();
      fill.setColor(color[0]);
      return fill;
    } else if (1 == gradientMode) {
      String gp = jObject.getString("gp");
      JSONArray jgp = new JSONArray(gp);
      float[] gps = new float[jgp.length()];
      for (int i = 0; i < jgp.length(); i++) {
        gps[i] = (float) jgp.getDouble(i);
      }
      // The gradient end points go through the same matrix as the shape, so the gradient follows
      // the shape on screen.
      matrix.mapPoints(gps);

      float[] offset = null;
      if (jObject.has("go")) {
        String go = jObject.getString("go");
        JSONArray jgo = new JSONArray(go);
        offset = new float[jgo.length()];
        for (int i = 0; i < jgo.length(); i++) {
          offset[i] = (float) jgo.getDouble(i);
        }
      }
      LinearGradient2 linearGradient = new LinearGradient2(
              new PointF(gps[0], gps[1]), new PointF(gps[2], gps[3]), offset, color);
      return linearGradient;
    } else if (2 == gradientMode) {
      String gp = jObject.getString("gp");
      JSONArray jgp = new JSONArray(gp);
      // The last value is the radius and the rest are the centre, optionally followed by a focal
      // point. [cx, cy, r] leaves two points, so the focal point is null. [cx, cy, fx, fy, r]
      // leaves four points. The radius is not scaled by the matrix.
      float[] gps = new float[jgp.length() - 1];
      float r = (float) jgp.getDouble(jgp.length() - 1);
      for (int i = 0; i < gps.length; i++) {
        gps[i] = (float) jgp.getDouble(i);
      }
      matrix.mapPoints(gps);

      float[] offset = null;
      if (jObject.has("go")) {
        String go = jObject.getString("go");
        JSONArray jgo = new JSONArray(go);
        offset = new float[jgo.length()];
        for (int i = 0; i < jgo.length(); i++) {
          offset[i] = (float) jgo.getDouble(i);
        }
      }

      RadialGradient2 radialGradient;
      if (gps.length > 2) {
        radialGradient = new RadialGradient2(
                new PointF(gps[0], gps[1]), new PointF(gps[2], gps[3]), r, offset, color);
      } else {
        radialGradient = new RadialGradient2(
                new PointF(gps[0], gps[1]), null, r, offset, color);
      }
      return radialGradient;
    }
    return null;
  }

  public static JSONObject fillToJson(Fill fill) throws Exception {
    // Throws for a null fill and passes on any toHexColor failure. A type outside 0 to 2 produces
    // only "gm" and an empty "gc".
    JSONObject jsonObject = new JSONObject();
    jsonObject.accumulate("gm", fill.getType());

    JSONArray jsonArray = new JSONArray();
    if (fill.getType() == 0) {
      jsonArray.put(toHexColor(fill.getColor()));
    } else if (1 == fill.getType()) {
      LinearGradient2 linearGradient2 = (LinearGradient2) fill;
      String[] colors = new String[linearGradient2.colors.length];
      for (int i = 0; i < linearGradient2.colors.length; i++) {
        colors[i] = toHexColor(linearGradient2.colors[i]);
      }

      for (String color : colors) {
        jsonArray.put(color);
      }

      float[] pts = new float[]{linearGradient2.start.x, linearGradient2.start.y, linearGradient2.end.x, linearGradient2.end.y};
      jsonObject.accumulate("gp", Arrays.toString(pts));
      // Offsets are written only when present, which matches parseFill treating "go" as optional.
      if (linearGradient2.offsets != null) {
        jsonObject.accumulate("go", Arrays.toString(linearGradient2.offsets));
      }
    } else if (2 == fill.getType()) {
      RadialGradient2 radialGradient = (RadialGradient2) fill;
      String[] colors = new String[radialGradient.colors.length];
      for (int i = 0; i < radialGradient.colors.length; i++) {
        colors[i] = toHexColor(radialGradient.colors[i]);
      }

      for (String color : colors) {
        jsonArray.put(color);
      }

      // With a focal point, five values are stored; without one, three. parseFill uses this count
      // to decide whether to read a focal point.
      if (radialGradient.focal != null) {
        float[] pts = new float[]{
                radialGradient.center.x, radialGradient.center.y,
                radialGradient.focal.x, radialGradient.focal.y, radialGradient.radius};
        jsonObject.accumulate("gp", Arrays.toString(pts));
      } else {
        float[] pts = new float[]{radialGradient.center.x, radialGradient.center.y, radialGradient.radius};
        jsonObject.accumulate("gp", Arrays.toString(pts));
      }
      if (radialGradient.offsets != null) {
        jsonObject.accumulate("go", Arrays.toString(radialGradient.offsets));
      }
    }
    // "gc" is added last as a real JSON array; parseFill reads it back with getString and parses
    // the text again.
    jsonObject.accumulate("gc", jsonArray);
    return jsonObject;
  }
}
