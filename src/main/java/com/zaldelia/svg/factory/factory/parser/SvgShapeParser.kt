/*
 * Reads an SVG stream with the Android pull parser and turns each supported shape element into a
 * Shape, returned in document order. A single pass keeps three pieces of state across elements:
 * the CSS class map from a style element, gradient fills keyed by id, and the fit matrix set when
 * the svg root is read. Each element is resolved when it is met, so a style, gradient or root that
 * appears after a shape has no effect on that shape. Each shape branch builds its geometry through
 * a private create helper. It then applies the optional stroke and anchor attributes through
 * applyOffset and maps the geometry through the fit matrix.
 */
package com.zaldelia.svg.factory.factory.parser

import android.graphics.Matrix
import android.graphics.PointF
import android.text.TextUtils
import android.util.Xml
import com.zaldelia.svg.factory.element.StyleAttributes
import com.zaldelia.svg.factory.fill.Fill
import com.zaldelia.svg.factory.shape.Circle
import com.zaldelia.svg.factory.shape.Line
import com.zaldelia.svg.factory.shape.PathSegment
import com.zaldelia.svg.factory.shape.Polygon
import com.zaldelia.svg.factory.shape.Polyline
import com.zaldelia.svg.factory.shape.Rectangle
import com.zaldelia.svg.factory.shape.Shape
import com.zaldelia.svg.factory.shape.SvgPath
import com.zaldelia.utils.MatrixUtils
import java.io.IOException
import java.io.InputStream
import java.util.Hashtable
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object SvgShapeParser {

    /**
     * 解析svg：[ips]文件流，[viewW]、[viewH]为适配的视图尺寸
     * 输出：svg中的图形列表
     */
    @kotlin.jvm.Throws(
        IOException::class,
        XmlPullParserException::class
    )
    /**
     * Walks events until END_DOCUMENT and acts only on START_TAG. Non-numeric coordinates surface
     * as NumberFormatException from toFloat, and parser errors propagate to the caller.
     */
    fun parse(ips: InputStream, viewW: Float, viewH: Float): List<Shape> {
        val list = ArrayList<Shape>()
        try {
            val parser = Xml.newPullParser()
            // The stream is decoded as UTF-8.
            parser.setInput(ips, "utf-8")
            var eventType: Int = parser.eventType
            /**
             * "linearGradient" fillId - Fill
             * "radialGradient" fillId - Fill
             */
            val type2Gradients: MutableMap<String, Fill> = Hashtable()
            // Stays null until a style element with text is read. A later style element replaces
            // the map rather than merging into it.
            var styleMap: Map<String, StyleAttributes>? = null
            //整体变换，初始值
            val totalMatrix = Matrix()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        var props: Fill? = null
                        // The tag is lowercased so that it can be compared with the lowercase
                        // constants. The mixed-case gradient constants use ignoreCase comparisons
                        // instead.
                        val tagNameLower: String = parser.name.lowercase(Locale.getDefault())
                        if (STYLE == tagNameLower) {
                            //styleMap解析
                            if (parser.next() == XmlPullParser.TEXT) {
                                val css: String? = parser.text
                                styleMap = if (!TextUtils.isEmpty(css)) {
                                    SvgParser2.parseCssClasses(css)
                                } else {
                                    Hashtable()
                                }
                            }
                        } else if (POLYGON == tagNameLower) {
                            val strPoints: String? = parser.getAttributeValue(null, "points")
                            // Points go through parsePoints together with the fit matrix, so no
                            // path.transform follows as it does for path, circle, ellipse and
                            // rect. A null result skips the element and its style.
                            val points: FloatArray? =
                                SvgParser2.parsePoints(totalMatrix, strPoints)
                            if (points != null) {
                                // resolveStyle reads the current element's attributes, so it must
                                // run while the parser still sits on this start tag. It is called
                                // only after the geometry has been accepted.
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                val polygon = createPolygon(props, points)
                                applyOffset(polygon, totalMatrix, parser)
                                list.add(polygon)
                            }
                        } else if (POLYLINE == tagNameLower) {
                            val strPoints: String? = parser.getAttributeValue(null, "points")
                            val points: FloatArray? =
                                SvgParser2.parsePoints(totalMatrix, strPoints)
                            if (points != null) {
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                val pl: Polyline = createPolyline(props, points)
                                applyOffset(pl, totalMatrix, parser)
                                list.add(pl)
                            }
                        } else if (LINE == tagNameLower) {
                            val x1: String? = parser.getAttributeValue(null, "x1")
                            val y1: String? = parser.getAttributeValue(null, "y1")
                            val x2: String? = parser.getAttributeValue(null, "x2")
                            val y2: String? = parser.getAttributeValue(null, "y2")
                            // All four coordinates are required, and an empty string counts as
                            // missing.
                            if (!TextUtils.isEmpty(x1)
                                && !TextUtils.isEmpty(y1)
                                && !TextUtils.isEmpty(x2)
                                && !TextUtils.isEmpty(y2)
                            ) {
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                val points: FloatArray = floatArrayOf(x1!!.toFloat(), y1!!.toFloat())
                                val mp2 = floatArrayOf(x2!!.toFloat(), y2!!.toFloat())
                                // Both ends are mapped before the Line is built. For example,
                                // x1="3" under a 2x scale becomes 6.0, which is passed on as the
                                // string "6.0" and parsed back by createLine.
                                totalMatrix.mapPoints(points)
                                totalMatrix.mapPoints(mp2)
                                val line: Line = createLine(
                                    points[0].toString(),
                                    points[1].toString(),
                                    mp2[0].toString(),
                                    mp2[1].toString(),
                                    props
                                )
                                applyOffset(line, totalMatrix, parser)
                                list.add(line)
                            }
                        } else if (PATH.equals(tagNameLower, ignoreCase = true)) {
                            val d: String? = parser.getAttributeValue(null, "d") //节点属性名为d，值为路径轨迹
                            if (!TextUtils.isEmpty(d)) {
                                // The path is built from these segments in local coordinates, and
                                // the fit matrix is applied to it only after applyOffset.
                                val segments: List<PathSegment> =
                                    SvgParser2.parsePathData(d!!)
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                val sp = createPath(props, segments)
                                applyOffset(sp, totalMatrix, parser)
                                // applyOffset maps its own anchor through the same matrix, so this
                                // transform covers only the path geometry.
                                sp.path.transform(totalMatrix)
                                list.add(sp)
                            }
                        } else if (CIRCLE == tagNameLower) {
                            //圆形节点
                            val cx: String? = parser.getAttributeValue(null, "cx") //<circle cx=,cy=,r=
                            val cy: String? = parser.getAttributeValue(null, "cy")
                            val r: String? = parser.getAttributeValue(null, "r")
                            // Only the exact string "0" is skipped for r; a value such as "0.0"
                            // reaches createCircle.
                            if (!TextUtils.isEmpty(cx)
                                && !TextUtils.isEmpty(cy)
                                && !TextUtils.isEmpty(r)
                                && "0" != r
                            ) {
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                val circle: Circle = createCircle(cx!!, cy!!, r!!, props)
                                applyOffset(circle, totalMatrix, parser)
                                circle.path.transform(totalMatrix)
                                list.add(circle)
                            }
                        } else if (ELLIPSE.equals(tagNameLower, ignoreCase = true)) {
                            //椭圆型节点
                            val cx: String? = parser.getAttributeValue(null, "cx")
                            val cy: String? = parser.getAttributeValue(null, "cy")
                            val rx: String? = parser.getAttributeValue(null, "rx")
                            val ry: String? = parser.getAttributeValue(null, "ry")
                            if (!TextUtils.isEmpty(cx)
                                && !TextUtils.isEmpty(cy)
                                && !TextUtils.isEmpty(rx)
                                && !TextUtils.isEmpty(ry)
                            ) {
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                // The ellipse is held as a Rectangle carrying the centre and
                                // radii.
                                val rectangle: Rectangle = createEllipse(cx!!, cy!!, rx!!, ry!!, props)
                                var shape: Shape = rectangle
                                val transform: String? = parser.getAttributeValue(null, "transform")
                                // Any non-null transform attribute, including an empty one, turns
                                // the ellipse into a path whose segments already carry the local
                                // transform. Without the attribute, the Rectangle itself is kept.
                                if (transform != null) {
                                    //带变换的椭圆转为路径
                                    val matrix: Matrix = SvgParser2.parseTransform(transform)
                                    val segments: List<PathSegment> =
                                        SvgParser2.ellipseToSegments(matrix, rectangle)
                                    shape = createPath(props, segments)
                                }
                                applyOffset(shape, totalMatrix, parser)
                                // The local transform is baked into the segments, so the fit
                                // matrix is applied last, outside the element's own transform.
                                shape.path.transform(totalMatrix)
                                list.add(shape)
                            }
                        } else if (RECT.equals(tagNameLower, ignoreCase = true)) {
                            //矩形节点
                            var x: String? = parser.getAttributeValue(null, "x")
                            var y: String? = parser.getAttributeValue(null, "y")
                            val width: String? = parser.getAttributeValue(null, "width")
                            val height: String? = parser.getAttributeValue(null, "height")
                            // Width and height are required, and a missing x or y defaults to "0".
                            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                if (TextUtils.isEmpty(x)) {
                                    x = "0"
                                }
                                if (TextUtils.isEmpty(y)) {
                                    y = "0"
                                }
                                val left: Float = x!!.toFloat()
                                val top: Float = y!!.toFloat()
                                val w: Float = width!!.toFloat()
                                val h: Float = height!!.toFloat()
                                // Corners run top-left, top-right, bottom-right, bottom-left. For
                                // example, x=10, y=5, width=4, height=3 gives (10,5), (14,5),
                                // (14,8), (10,8).
                                val p = floatArrayOf(
                                    left,
                                    top,
                                    left + w,
                                    top,
                                    left + w,
                                    top + h,
                                    left,
                                    top + h
                                )
                                props = SvgParser2.resolveStyle(styleMap, type2Gradients, parser)
                                val transform: String? = parser.getAttributeValue(null, "transform")
                                // The element's own transform is applied to the corner points
                                // before the polygon is built, so a rotated rect becomes a rotated
                                // quadrilateral. Unlike the ellipse branch, an empty transform is
                                // skipped here.
                                if (!TextUtils.isEmpty(transform)) {
                                    //位置偏移
                                    val matrix: Matrix = SvgParser2.parseTransform(transform)
                                    matrix.mapPoints(p)
                                }
                                val shape: Polygon = createPolygon(props, p)
                                applyOffset(shape, totalMatrix, parser)
                                // The fit matrix goes on after the local transform already applied
                                // to the points.
                                shape.path.transform(totalMatrix)
                                list.add(shape)
                            }
                        } else if (LINEAR_GRADIENT.equals(tagNameLower, true)) {
                            // Gradients without an id are not stored. The fill is parsed with the
                            // current fit matrix, so a gradient met before the svg root sees the
                            // identity matrix.
                            val fillId: String? = parser.getAttributeValue(null, ID)
                            if (!TextUtils.isEmpty(fillId)) {
                                props = SvgParser2.parseLinearGradient(parser, totalMatrix)
                                // The parsed fill must be non-null here, since the !! throws
                                // otherwise and Hashtable would reject a null value.
                                type2Gradients[fillId!!] = props!!
                            }
                        } else if (RADIAL_GRADIENT.equals(tagNameLower, true)) {
                            val fillId: String? = parser.getAttributeValue(null, ID)
                            if (!TextUtils.isEmpty(fillId)) {
                                props = SvgParser2.parseRadialGradient(parser, totalMatrix)
                                type2Gradients[fillId!!] = props!!
                            }
                        } else if (SVG == tagNameLower) {
                            //解析根节点
                            val viewBoxSize: FloatArray? =
                                SvgParser2.parseViewBoxSize(parser)
                            // The fit matrix is set only when a view box is found and both view
                            // sizes are numbers. Passing NaN for viewW or viewH keeps coordinates
                            // in view-box units.
                            if (viewBoxSize != null) {
                                if (!viewW.isNaN() && !viewH.isNaN()) {
                                    MatrixUtils.fitMatrixToView(totalMatrix, viewBoxSize, viewW, viewH)
                                }
                            }
                        }
                    }
                    else -> {}
                }
                // Runs for every event type, including the one already advanced to by the style
                // branch.
                eventType = parser.next()
            }
        } finally {
            // The caller's stream is closed by this method both on normal return and when parsing
            // throws.
            ips.close()
        }
        return list
    }

    /**
     * 读取ewtx、ewty、ewtw属性：
     * 三者都存在时，按矩阵缩放设置线宽，并将(ewtx, ewty)经矩阵变换后设为锚点
     */
    private fun applyOffset(shape: Shape, matrix: Matrix, parser: XmlPullParser) {
        // Reads attributes of the parser's current start tag, so it must be called before the
        // parser moves past the element. The matrix passed in is the fit matrix, not the element's
        // own transform.
        val x: String? = parser.getAttributeValue(null, "ewtx")
        val y: String? = parser.getAttributeValue(null, "ewty")
        val strokeWidth: String? = parser.getAttributeValue(null, "ewtw")
        //三个属性缺一不可
        if (!TextUtils.isEmpty(x) and !TextUtils.isEmpty(y) and !TextUtils.isEmpty(strokeWidth)) {
            // Only the Y scale entry is used. For example, ewtw="2" under a Y scale of 1.5 gives a
            // stroke width of 3.0, and the X scale plays no part.
            val scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y)
            //线宽按矩阵缩放
            shape.setStrokeWidth(strokeWidth!!.toFloat() * scale)
            val anchor = FloatArray(2) //锚点
            anchor[0] = x!!.toFloat()
            anchor[1] = y!!.toFloat()
            // The anchor is mapped by the full matrix, so (10,20) under scale 2 plus an
            // x-translate of 5 becomes (25,40).
            matrix.mapPoints(anchor)
            shape.setAnchor(PointF(anchor[0], anchor[1]))
        }
    }

    /**
     * All three strings are parsed with toFloat, so non-numeric text throws NumberFormatException.
     * The fill is passed on as resolved and may be null.
     */
    private fun createCircle(cx: String, cy: String, r: String, fill: Fill?): Circle {
        val circle = Circle()
        circle.setTag(ELEMENT_CIRCLE)
        circle.setFill(fill)
        circle.setCircle(cx.toFloat(), cy.toFloat(), r.toFloat())
        return circle
    }

    /**
     * setCorners receives the centre and radii unchanged, in the order cx, cy, rx, ry.
     */
    private fun createEllipse(
        cx: String,
        cy: String,
        rx: String,
        ry: String,
        fill: Fill?
    ): Rectangle {
        val ellipse = Rectangle()
        ellipse.setTag(ELEMENT_ELLIPSE)
        ellipse.setCorners(cx.toFloat(), cy.toFloat(), rx.toFloat(), ry.toFloat())
        ellipse.setFill(fill)
        return ellipse
    }

    /**
     * Shared by path elements and transformed ellipses, which therefore carry the same tag.
     */
    private fun createPath(fill: Fill?, segments: List<PathSegment>): SvgPath {
        val path = SvgPath()
        path.setTag(ELEMENT_PATH)
        path.setFill(fill)
        path.buildPath(segments)
        return path
    }

    /**
     * Shared by polygon and rect elements, which therefore carry the same tag. The points are flat
     * x,y pairs.
     */
    private fun createPolygon(fill: Fill?, points: FloatArray): Polygon {
        val polygon = Polygon()
        polygon.setTag(ELEMENT_POLYGON)
        polygon.setFill(fill)
        polygon.buildClosedPath(points)
        return polygon
    }

    /**
     * Unlike createPolygon, it calls buildPolyline rather than buildClosedPath.
     */
    private fun createPolyline(fill: Fill?, points: FloatArray): Polyline {
        val polyline = Polyline()
        polyline.setTag(ELEMENT_POLYLINE)
        polyline.setFill(fill)
        polyline.buildPolyline(points)
        return polyline
    }

    /**
     * Takes strings because the line branch hands over already-mapped coordinates formatted as
     * text.
     */
    private fun createLine(x1: String, y1: String, x2: String, y2: String, fill: Fill?): Line {
        val line = Line()
        line.setTag(ELEMENT_LINE)
        line.setLine(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())
        line.setFill(fill)
        return line
    }

    /**
     * Element names matched against the lowercased tag. linearGradient and radialGradient keep
     * mixed case and rely on ignoreCase comparisons.
     */
    private const val STYLE = "style"
    private const val PATH = "path"
    private const val POLYGON = "polygon"
    private const val POLYLINE = "polyline"
    private const val LINE = "line"
    private const val CIRCLE = "circle"
    private const val ELLIPSE = "ellipse"
    private const val RECT = "rect"
    private const val LINEAR_GRADIENT = "linearGradient"
    private const val RADIAL_GRADIENT = "radialGradient"
    private const val SVG = "svg"
    /**
     * Tag strings set on each created shape by the create helpers.
     */
    private const val ELEMENT_POLYLINE = "xpl"
    private const val ELEMENT_POLYGON = "xpg"
    private const val ELEMENT_LINE = "xl"
    private const val ELEMENT_CIRCLE = "xc"
    private const val ELEMENT_ELLIPSE = "xe"
    private const val ELEMENT_PATH = "xp"
    /**
     * Attribute whose value keys each gradient in the gradient map.
     */
    private const val ID = "id"
}
