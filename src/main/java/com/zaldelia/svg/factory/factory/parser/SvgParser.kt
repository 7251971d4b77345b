/*
 * Reads an SVG stream in one forward pass of an XmlPullParser and turns each supported element
 * into a Shape, in document order. The svg element fits rootMatrix from its viewBox to the target
 * size, style text supplies CSS rules, and gradient elements are stored by id. Later shapes read
 * all three as shared state, so each one affects only elements that follow it. Each shape gets its
 * paint from SvgShapeParser.resolvePaint, is built by a small factory and has extra ew* attributes
 * applied. It is then mapped through rootMatrix and added to the list.
 */
package com.zaldelia.svg.factory.factory.parser

import android.graphics.Matrix
import android.graphics.PointF
import android.text.TextUtils
import android.util.Xml
import com.zaldelia.svg.factory.path.gradient.Gradient
import com.zaldelia.svg.factory.shape.Circle
import com.zaldelia.svg.factory.shape.Line
import com.zaldelia.svg.factory.shape.PathSegment
import com.zaldelia.svg.factory.shape.Polygon
import com.zaldelia.svg.factory.shape.Polyline
import com.zaldelia.svg.factory.shape.Rect2
import com.zaldelia.svg.factory.shape.Shape
import com.zaldelia.svg.factory.shape.SvgPath
import com.zaldelia.utils.MatrixUtils
import java.io.IOException
import java.io.InputStream
import java.util.Hashtable
import java.util.Locale
import kotlin.jvm.internal.g
import kotlin.text.equals
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object SvgParser {

    /**
     * Returns shapes in document order and ignores unsupported elements. The stream is always
     * closed on exit, and IO or XML errors reach the caller after closing.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(ips: InputStream, targetWidth: Float, targetHeight: Float): MutableList<Shape> {
        val shapes = mutableListOf<Shape>()
        try {
            val parser = Xml.newPullParser()
            parser.setInput(ips, "utf-8")
            var event: Int
            event = parser.eventType
            // Stays null until a style element with text is seen, so shapes before it resolve
            // paint with null rules.
            var styleRules: MutableMap<String?, String>? = null
            // Gradients keyed by id. A fill can use only gradients whose element appeared earlier
            // in the stream.
            val gradients = Hashtable<String, Gradient?>()
            // Starts as identity, so shapes before the svg element are not scaled to the target
            // size.
            val rootMatrix = Matrix()
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        if ("style" == parser.name.lowercase(Locale.getDefault())) {
                            // Advances into the style's content, and only a TEXT event directly
                            // after the tag is read as CSS. Empty text yields an empty rule map
                            // rather than null.
                            event = parser.next()
                            if (event == XmlPullParser.TEXT) {
                                val css = parser.text
                                styleRules =
                                    if (TextUtils.isEmpty(css)) Hashtable() else SvgShapeParser.parseCssRules(
                                        css
                                    )
                            }
                        } else if ("polygon" == parser.name.lowercase(Locale.getDefault())) {
                            val pointsStr = parser.getAttributeValue(null, "points")
                            // parsePointList receives rootMatrix, so the points are not
                            // transformed again here. A null result skips the element.
                            SvgShapeParser.parsePointList(rootMatrix, pointsStr)?.let { points ->
                                val p = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                createPolygon(p, points).apply { applyExtraAttributes(this, rootMatrix, parser) }.let { shapes.add(it) }
                            }
                        } else if ("polyline" == parser.name.lowercase(Locale.getDefault())) {
                            val pointsStr = parser.getAttributeValue(null, "points")
                            SvgShapeParser.parsePointList(rootMatrix, pointsStr)?.let { points ->
                                val p = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                createPolyline(p, points).apply { applyExtraAttributes(this, rootMatrix, parser) }.let { shapes.add(it) }
                            }
                        } else if ("line" == parser.name.lowercase(Locale.getDefault())) {
                            val x1 = parser.getAttributeValue(null, "x1")
                            val y1 = parser.getAttributeValue(null, "y1")
                            val x2 = parser.getAttributeValue(null, "x2")
                            val y2 = parser.getAttributeValue(null, "y2")

                            // All four endpoints are required, and a missing one drops the line
                            // without notice. Non-numeric text throws NumberFormatException out of
                            // parse.
                            if (!TextUtils.isEmpty(x1) && !TextUtils.isEmpty(y1) && !TextUtils.isEmpty(x2) && !TextUtils.isEmpty(y2)) {
                                val p = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                // 对坐标应用矩阵变换
                                val p1 = floatArrayOf(x1!!.toFloat(), y1!!.toFloat())
                                val p2 = floatArrayOf(x2!!.toFloat(), y2!!.toFloat())
                                // The endpoints are mapped up front rather than by transforming a
                                // path afterwards. They are then passed to createLine as strings,
                                // which it parses back.
                                rootMatrix.mapPoints(p1)
                                rootMatrix.mapPoints(p2)

                                val line = createLine(p1[0].toString(), p1[1].toString(), p2[0].toString(), p2[1].toString(), p).apply { applyExtraAttributes(this, rootMatrix, parser) }
                                shapes.add(line)
                            }
                        } else if ("path".equals(parser.name.lowercase(Locale.getDefault()), ignoreCase = true)) {
                            val d = parser.getAttributeValue(null, "d")
                            if (!TextUtils.isEmpty(d)) {
                                val value = SvgShapeParser.parsePathData(d!!)
                                val p = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                // applyExtraAttributes runs before the path transform and maps its
                                // own center through rootMatrix, so the two do not compound.
                                val shape = createPath(p, value).apply {
                                    applyExtraAttributes(this, rootMatrix, parser)
                                    path.transform(rootMatrix)
                                }
                                shapes.add(shape)
                            }
                        } else if ("circle" == parser.name.lowercase(Locale.getDefault())) {
                            val cx = parser.getAttributeValue(null, "cx")
                            val cy = parser.getAttributeValue(null, "cy")
                            val r = parser.getAttributeValue(null, "r")

                            // Only the exact text 0 is excluded as a radius; text such as 0.0 is
                            // not caught by this check.
                            if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(r) && r != "0") {
                                val p = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                val circle = createCircle(cx!!, cy!!, r!!,p).apply {
                                    applyExtraAttributes(this, rootMatrix, parser)
                                    path.transform(rootMatrix)
                                }
                                shapes.add(circle)
                            }
                        } else if ("ellipse".equals(parser.name.lowercase(Locale.getDefault()), ignoreCase = true)) {
                            val cx = parser.getAttributeValue(null, "cx")
                            val cy = parser.getAttributeValue(null, "cy")
                            val rx = parser.getAttributeValue(null, "rx")
                            val ry = parser.getAttributeValue(null, "ry")
                            if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(rx) && !TextUtils.isEmpty(ry)) {
                                val p = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                // An ellipse without a transform stays a Rect2 built from centre
                                // and radii.
                                var shape: Shape = createEllipse(cx!!, cy!!, rx!!, ry!!,p)
                                val ellipseTransform = parser.getAttributeValue(null, "transform")
                                // With a transform, the ellipse becomes an SvgPath from
                                // ellipseToPathSegments, which is given the local matrix.
                                // rootMatrix is applied to that path afterwards.
                                if (ellipseTransform != null) {
                                    val t = SvgShapeParser.parseTransform(ellipseTransform)
                                    val specialPath = SvgShapeParser.ellipseToPathSegments(t, shape as Rect2)
                                    shape = createPath(p, specialPath)
                                }

                                shape.apply {
                                    applyExtraAttributes(this, rootMatrix, parser)
                                    path.transform(rootMatrix)
                                }
                                shapes.add(shape)
                            }
                        } else if ("rect".equals(parser.name.lowercase(Locale.getDefault()), ignoreCase = true)) {
                            val x = parser.getAttributeValue(null, "x")
                            val y = parser.getAttributeValue(null, "y")
                            val width = parser.getAttributeValue(null, "width")
                            val height = parser.getAttributeValue(null, "height")
                            // Width and height are required, while x and y default to 0.
                            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                val x2 = if (TextUtils.isEmpty(x)) "0" else x
                                val y2 = if (TextUtils.isEmpty(y)) "0" else y
                                val r_x = x2!!.toFloat()
                                val r_y = y2!!.toFloat()
                                val w = width!!.toFloat()
                                val h = height!!.toFloat()
                                // Corners run clockwise from top-left. For example, x=10, y=20,
                                // width 30 and height 40 give (10,20), (40,20), (40,60), (10,60).
                                val p = floatArrayOf(r_x, r_y, r_x + w, r_y, r_x + w, r_y + h, r_x, r_y + h)
                                val p2 = SvgShapeParser.resolvePaint(styleRules, gradients, parser)
                                val localTransform = parser.getAttributeValue(null, "transform")
                                // The rect's own transform moves the corners first, and rootMatrix
                                // then acts on the path, so the local transform sits inside the
                                // root fit.
                                if (!TextUtils.isEmpty(localTransform)) {
                                    val localMatrix = SvgShapeParser.parseTransform(localTransform)
                                    localMatrix.mapPoints(p)
                                }
                                val shape = createPolygon(p2, p).apply {
                                    applyExtraAttributes(this, rootMatrix, parser)
                                    path.transform(rootMatrix)
                                }
                                shapes.add(shape)
                            }
                        } else if ("linearGradient".equals(parser.name.lowercase(Locale.getDefault()), ignoreCase = true)) {
                            val id = parser.getAttributeValue(null, "id")
                            // Gradients are parsed with rootMatrix as it stands now, so a gradient
                            // declared before the svg element does not get the fit. A later
                            // gradient with the same id replaces the earlier one.
                            if (!TextUtils.isEmpty(id)) gradients[id] = SvgShapeParser.parseLinearGradient(parser,rootMatrix)
                        } else if ("radialGradient".equals(parser.name.lowercase(Locale.getDefault()), ignoreCase = true)) {
                            val id = parser.getAttributeValue(null, "id")
                            if (!TextUtils.isEmpty(id))gradients[id] = SvgShapeParser.parseRadialGradient(parser,rootMatrix)
                        }else if("svg" == parser.name.lowercase(Locale.getDefault())) {
                            // The fit happens only if parseViewBoxSize returns a size. When either
                            // target dimension equals the value it is compared against, rootMatrix
                            // is left as it is. Each svg element with a viewBox passes the same
                            // rootMatrix to centerFit.
                            SvgShapeParser.parseViewBoxSize(parser)?.let {
                                if (targetWidth == g.do_.do_() || targetHeight == g.do_.do_()) {
                                } else {
                                    MatrixUtils.centerFit(rootMatrix, it, targetWidth, targetHeight)
                                }
                            }
                        }
                    }
                }
                // Every branch moves on here, including style, which already advanced once, so the
                // consumed style text is not visited again.
                event = parser.next()
            }
        } finally {
            ips.close()
        }
        return shapes
    }

    /**
     * Applies only when ewtx, ewty and ewtw are all present. Stroke width is scaled by the
     * matrix's y scale alone: ewtw 2 with a y scale of 1.5 gives 3. The point (ewtx, ewty) is
     * mapped through rootMatrix and stored as the shape's center.
     */
    private fun applyExtraAttributes(shape: Shape, rootMatrix: Matrix, parser: XmlPullParser) {
        val ewtx = parser.getAttributeValue(null, "ewtx")
        val ewty = parser.getAttributeValue(null, "ewty")
        val ewtw = parser.getAttributeValue(null, "ewtw")
        if (!TextUtils.isEmpty(ewtx) and !TextUtils.isEmpty(ewty) and !TextUtils.isEmpty(ewtw)) {
            val scale = MatrixUtils.getMatrixValue(rootMatrix, Matrix.MSCALE_Y)
            shape.apply {
                strokeWidth = ewtw!!.toFloat() * scale
                val point = floatArrayOf(ewtx!!.toFloat(), ewty!!.toFloat())
                rootMatrix.mapPoints(point)
                center = PointF(point[0], point[1])
            }
        }
    }


    /**
     * Each factory stamps a distinct tag for its shape kind and sets the resolved Gradient as the
     * fill.
     */
    private fun createPolygon(p: Gradient, coordinates: FloatArray): Polygon =
        Polygon().apply {
            tag = "xpg"
            fill = p
            setCoordinates(coordinates)
        }
    private fun createPolyline(p: Gradient, coordinates: FloatArray): Polyline =
        Polyline().apply {
            tag = "xpl"
            fill = p
            setCoordinates(coordinates)
        }

    /**
     * Coordinates arrive as strings and are parsed with toFloat, which throws on non-numeric text.
     */
    private fun createLine(x1: String, y1: String, x2: String, y2: String,p:Gradient): Line {
        val line = Line()
        line.tag = "xl"
        line.setLine(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())
        line.fill = p
        return line
    }

    private fun createPath(p:Gradient,value: MutableList<PathSegment>): SvgPath {
        val shape = SvgPath()
        shape.tag = "xp"
        shape.fill = p
        shape.setSegments(value)
        return shape
    }

    /**
     * setRect is given cx, cy, rx and ry, in that order.
     */
    private fun createEllipse(cx: String, cy: String, rx: String, ry: String,p:Gradient): Rect2 {
        val shape = Rect2()
        shape.tag = "xe"
        shape.setRect(cx.toFloat(), cy.toFloat(), rx.toFloat(), ry.toFloat())
        shape.fill = p
        return shape
    }

    private fun createCircle(cx: String, cy: String, r: String,p:Gradient): Circle {
        val shape = Circle()
        shape.tag = "xc"
        shape.fill = p
        shape.setCircle(cx.toFloat(), cy.toFloat(), r.toFloat())
        return shape
    }

}
