/*
 * Places numeric labels beside a set of points so that labels of nearby points avoid facing each
 * other. layoutLabels measures the digits with the given Paint, wraps each point in an Anchor and
 * calls resolveOverlaps. That method first strips from each anchor every side that points toward a
 * close neighbour and settles the anchors that keep a side, then gives each remaining anchor one
 * side while marking the sides its neighbours must avoid. placeLabels then walks the settled
 * anchors in index order and turns each chosen side into a label position, with working state held
 * in instance fields between these steps.
 */
package com.ixtafen.zaldelia.dot.art.util;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.zaldelia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public class LabelLayout {
    /**
     * Cached enum values in declaration order LEFT, RIGHT, TOP, BOTTOM; chooseSide takes the first
     * unblocked side in this order.
     */
    private static final Side[] DIRECTIONS = Side.values();
    float padding;
    Random random = new Random();
    float[] digitWidths = new float[10];
    float[] digitHeights = new float[10];
    private float slotWidth;
    private float digitHeight;
    private float minGapX;
    private float minGapY;
    /**
     * Extra gap in pixels added beyond padding between a point and its label, in every direction.
     */
    private float offset = ScreenUtils.dpToPx(1.5f);
    /**
     * Anchors whose side set is final; placeLabels reads only this list.
     */
    private List<Anchor> placed = new ArrayList<>();
    /**
     * Anchors still waiting for a side; entries are removed from here as they are added to placed.
     */
    private List<Anchor> anchors;

    /**
     * Handles pairs that are close but not overlapping. When they share a row (vertical distance
     * up to minGapY), each loses the horizontal side facing the other; when they share a column,
     * only a loses its vertical side facing b. E.g. a 20px right of b on the same row: deltaX > 0,
     * so a drops LEFT and b drops RIGHT.
     */
    private void pruneSides(float deltaX, float deltaY, float distX, float distY, Anchor a, Anchor b) {
        if (distY <= minGapY) {
            if (deltaX > 0) {
                a.candidateSides.remove(Side.LEFT);
                b.candidateSides.remove(Side.RIGHT);
            } else {
                a.candidateSides.remove(Side.RIGHT);
                b.candidateSides.remove(Side.LEFT);
            }
        }

        if (distX <= minGapX) {
            if (deltaY > 0) {
                a.candidateSides.remove(Side.TOP);
            } else {
                a.candidateSides.remove(Side.BOTTOM);
            }
        }
    }

    /**
     * After anchor takes side, builds a box reaching from the anchor toward that side, always
     * 2*minGapX wide and 2*minGapY tall. Each waiting anchor strictly inside the box gets the
     * reverse side blocked, so its label will not point back at this label. E.g. anchor (100,50)
     * choosing RIGHT with minGapX 36 and minGapY 16 gives x in (100,172), y in (34,66); a
     * neighbour at (130,55) gets LEFT blocked.
     */
    private void blockNeighbours(Side side, Anchor anchor) {
        float minX, maxX, minY, maxY;

        switch (side) {
            case LEFT:
                maxX = anchor.position.x;
                minX = maxX - minGapX * 2;
                minY = anchor.position.y - minGapY;
                maxY = anchor.position.y + minGapY;
                break;
            case RIGHT:
                minX = anchor.position.x;
                maxX = minX + minGapX * 2;
                minY = anchor.position.y - minGapY;
                maxY = anchor.position.y + minGapY;
                break;
            case TOP:
                minX = anchor.position.x - minGapX;
                maxX = anchor.position.x + minGapX;
                maxY = anchor.position.y;
                minY = maxY - minGapY * 2;
                break;
            case BOTTOM:
                minX = anchor.position.x - minGapX;
                maxX = anchor.position.x + minGapX;
                minY = anchor.position.y;
                maxY = anchor.position.y + minGapY * 2;
                break;
            default:
                minX = maxX = minY = maxY = 0;
        }

        Anchor neighbour;

        // Bounds are exclusive, so a neighbour lying exactly on an edge is not blocked.
        for (int i = 0, n = anchors.size(); i < n; i++) {
            if (anchors.get(i) == anchor) continue;
            neighbour = anchors.get(i);
            if (neighbour.position.x <= minX || neighbour.position.y <= minY ||
                    neighbour.position.x >= maxX || neighbour.position.y >= maxY) continue;
            // Created lazily; chooseSide treats null the same as all sides blocked and picks at
            // random.
            if (neighbour.blockedSides == null)
                neighbour.blockedSides = EnumSet.noneOf(Side.class);
            neighbour.blockedSides.add(side.reverse());
        }
    }

    /**
     * Fills out at each placed anchor's index. Sorting by index first means the labels of the
     * preceding indices are already in out when an anchor is handled. With several candidate
     * sides, the side whose label lies farthest from those recent labels along its axis wins, and
     * ties keep the side seen first.
     */
    private void placeLabels(PointF[] out) {
        float offX = 0, offY = 0;
        Side side;
        float[] size = new float[2];

        Collections.sort(placed, new Comparator<Anchor>() {
            @Override
            public int compare(Anchor a, Anchor b) {
                return a.index - b.index;
            }
        });

        for (Anchor anchor : placed) {
            PointF label = new PointF();
            out[anchor.index] = label;
            measureLabel(anchor.index, size);

            float labelW = size[0];
            float labelH = size[1];

            if (anchor.candidateSides.size() > 0) {
                side = null;

                if (anchor.candidateSides.size() > 1) {
                    float totalDist = -1, distance;
                    // Only up to four preceding labels are compared; for index 0 the loop is
                    // empty, distance stays Float.MAX_VALUE and the first side in EnumSet order
                    // wins.
                    int start = Math.max(anchor.index - 4, 0);
                    for (Side allowedSide : anchor.candidateSides) {
                        float x, y;
                        switch (allowedSide) {
                            case LEFT:
                                // LEFT and RIGHT compare x only and TOP and BOTTOM compare y only,
                                // using the same padding factors as the offsets below but without
                                // offset.
                                x = anchor.position.x - (labelW / 2 + padding);
                                distance = Float.MAX_VALUE;
                                for (int i = start; i < anchor.index; i++)
                                    distance = Math.min(distance, Math.abs(out[i].x - x));
                                if (distance > totalDist) {
                                    totalDist = distance;
                                    side = Side.LEFT;
                                }
                                break;
                            case RIGHT:
                                x = anchor.position.x + labelW / 2 + padding * 1.5f;
                                distance = Float.MAX_VALUE;
                                for (int i = start; i < anchor.index; i++)
                                    distance = Math.min(distance, Math.abs(out[i].x - x));
                                if (distance > totalDist) {
                                    totalDist = distance;
                                    side = Side.RIGHT;
                                }
                                break;
                            case TOP:
                                y = anchor.position.y - padding * 1.2f;
                                distance = Float.MAX_VALUE;
                                for (int i = start; i < anchor.index; i++)
                                    distance = Math.min(distance, Math.abs(out[i].y - y));
                                if (distance > totalDist) {
                                    totalDist = distance;
                                    side = Side.TOP;
                                }
                                break;
                            case BOTTOM:
                                y = anchor.position.y + padding;
                                distance = Float.MAX_VALUE;
                                for (int i = start; i < anchor.index; i++)
                                    distance = Math.min(distance, Math.abs(out[i].y - y));
                                if (distance > totalDist) {
                                    totalDist = distance;
                                    side = Side.BOTTOM;
                                }
                                break;
                        }
                    }
                }

                // Covers an anchor with a single candidate side.
                if (side == null)
                    side = anchor.candidateSides.iterator().next();

                // Horizontal sides shift by half the label width plus padding (1.5 padding on the
                // right) and move down by half the label height. TOP rises by 1.2 padding and
                // BOTTOM drops by the full label height plus padding, and every case adds offset.
                switch (side) {
                    case LEFT:
                        offX = -(labelW / 2 + padding) - offset;
                        offY = labelH / 2;
                        break;
                    case RIGHT:
                        offX = labelW / 2 + padding * 1.5f + offset;
                        offY = labelH / 2;
                        break;
                    case TOP:
                        offX = 0;
                        offY = -padding * 1.2f - offset;
                        break;
                    case BOTTOM:
                        offX = 0;
                        offY = labelH + padding + offset;
                        break;
                }
            }
            label.x = anchor.position.x + offX;
            label.y = anchor.position.y + offY;
        }
    }

    /**
     * For anchors within one gap of each other on both axes, removes from each the horizontal and
     * vertical sides that face the other. Zero deltas count as a lying right of and below b, so
     * two anchors at the same point lose a's LEFT and TOP and b's RIGHT and BOTTOM.
     */
    private void separateSides(float deltaX, float deltaY, float distX, float distY, Anchor a, Anchor b) {
        if (deltaX >= 0) {
            a.candidateSides.remove(Side.LEFT);
            b.candidateSides.remove(Side.RIGHT);
        } else {
            a.candidateSides.remove(Side.RIGHT);
            b.candidateSides.remove(Side.LEFT);
        }
        if (deltaY >= 0) {
            a.candidateSides.remove(Side.TOP);
            b.candidateSides.remove(Side.BOTTOM);
        } else {
            a.candidateSides.remove(Side.BOTTOM);
            b.candidateSides.remove(Side.TOP);
        }
    }

    /**
     * The first pass compares each waiting anchor with every other waiting anchor and prunes
     * sides. An anchor left with any side moves to placed at once, and i is decremented because
     * the removal shifts the next anchor into slot i. Anchors that lost all four sides stay in
     * anchors for the second pass.
     */
    private void resolveOverlaps() {
        for (int i = 0; i < anchors.size(); i++) {
            Anchor a = anchors.get(i);

            for (int j = 0; j < anchors.size(); j++) {
                if (i == j)
                    continue;

                Anchor b = anchors.get(j);

                float deltaX = a.position.x - b.position.x;
                float deltaY = a.position.y - b.position.y;

                float distY = Math.abs(deltaY);
                float distX = Math.abs(deltaX);

                // Pairs farther apart than twice the gap on either axis do not affect each other.
                if (distX < minGapX * 2 && distY < minGapY * 2) {
                    if (distX < minGapX && distY < minGapY) {
                        separateSides(deltaX, deltaY, distX, distY, a, b);
                        // anchor overlap, remove side usage
                    } else {
                        pruneSides(deltaX, deltaY, distX, distY, a, b);
                    }
                }
            }

            if (!a.candidateSides.isEmpty()) {
                placed.add(a);
                anchors.remove(a);
                i--;
            }
        }

        // Second pass: each iteration settles anchors.get(0) through chooseSide, which removes it,
        // so the loop runs once per remaining anchor.
        int steps = 0;
        int maxSteps = anchors.size() * 2;
        while (anchors.size() > 0) {
            Anchor anchor = anchors.get(0);
            // chooseSide runs before blockNeighbours, so the anchor has already left anchors when
            // neighbours are scanned; with one anchor left there is no neighbour to block.
            if (anchors.size() > 1)
                blockNeighbours(chooseSide(anchor), anchor);
            else chooseSide(anchor);

            steps++;
            // After more than maxSteps iterations, every anchor still waiting gets one random side
            // and is appended to placed.
            if (steps > maxSteps && !anchors.isEmpty()) {
                for (Anchor a : anchors) {
                    a.candidateSides.add(DIRECTIONS[random.nextInt(DIRECTIONS.length)]);
                    placed.add(a);
                }
                break;
            }
        }
    }

    /**
     * The label shows index + 1, so the digits are counted for that number, and the width is that
     * share of the three-digit slot. E.g. index 41 shows 42, which has two digits, so the width is
     * 2/3 of slotWidth, i.e. twice the widest digit. The height is the tallest digit for every
     * label.
     */
    private void measureLabel(int index, float[] out) {
        index++;
        int digit = 0;
        do {
            index /= 10;
            digit++;
        } while (index > 0);
        out[0] = ((float) digit / 3) * slotWidth;
        out[1] = digitHeight;
    }

    /**
     * Reached only for anchors whose candidate sides are empty, so afterwards the anchor has
     * exactly one side. With no side blocked, or all four, the side is random; otherwise it is the
     * first unblocked side in DIRECTIONS order. The anchor moves to placed here.
     */
    private Side chooseSide(Anchor anchor) {
        Side result = null;
        if (anchor.blockedSides == null
                || anchor.blockedSides.size() == DIRECTIONS.length) {
            result = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        } else {
            for (Side allowedSide : DIRECTIONS) {
                if (!anchor.blockedSides.contains(allowedSide)) {
                    result = allowedSide;
                    break;
                }
            }
        }

        anchor.candidateSides.add(result);

        placed.add(anchor);
        anchors.remove(anchor);

        return result;
    }

    /**
     * points holds x,y pairs, and the result has the same length, with the label position for
     * point i at 2i and 2i+1. With an odd length the trailing value is ignored and its slot in the
     * result stays 0.
     */
    public float[] layoutLabels(float[] points, Paint paint, float padding) {
        String[] strings = "0,1,2,3,4,5,6,7,8,9".split(",");
        Rect rect = new Rect();
        slotWidth = 0;
        placed.clear();

        for (int i = 0; i < strings.length; i++) {
            paint.getTextBounds(strings[i], 0, 1, rect);
            digitWidths[i] = rect.width();
            digitHeights[i] = rect.height();
            // slotWidth and digitHeight keep the widest and tallest of the ten digits.
            slotWidth = Math.max(slotWidth, rect.width());
            digitHeight = Math.max(digitHeight, rect.height());
        }

        slotWidth *= 3; // pad all to size of largest label
        this.padding = padding;
        minGapY = digitHeight + padding;
        // The gaps equal the label extent plus the padding used in placeLabels. E.g. a widest
        // digit of 10px and padding 4 give slotWidth 30 and minGapX 36; a tallest digit of 12px
        // gives minGapY 16.
        minGapX = slotWidth + padding * 1.5f;

        int points_X2 = points.length / 2;

        anchors = new ArrayList<>(points_X2);

        for (int i = 0; i < points_X2; i++) {
            Anchor obj = new Anchor();
            obj.position = new PointF(points[i * 2], points[i * 2 + 1]);
            obj.index = i;
            anchors.add(obj);
        }

        resolveOverlaps();

        // Every index gets filled, because each anchor ends up in placed by one of the two passes.
        PointF[] out = new PointF[points_X2];
        placeLabels(out);

        float[] result = new float[points.length];
        for (int i = 0; i < points_X2; i++) {
            result[i * 2] = out[i].x;
            result[i * 2 + 1] = out[i].y;
        }
        return result;
    }

    /**
     * reverse gives the opposite side and is used to block the side of a neighbour that faces a
     * newly placed label.
     */
    enum Side {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        ;

        Side reverse() {
            switch (this) {
                case LEFT:
                    return RIGHT;
                case RIGHT:
                    return LEFT;
                case TOP:
                    return BOTTOM;
                case BOTTOM:
                    return TOP;
                default:
                    return RIGHT;
            }
        }
    }

    /**
     * index is the point's position among the input pairs. candidateSides starts with all four
     * sides and is narrowed by resolveOverlaps, while blockedSides stays null until
     * blockNeighbours marks a side.
     */
    private static class Anchor {
        public PointF position;
        public int index;
        public EnumSet<Side> blockedSides;
        public EnumSet<Side> candidateSides = EnumSet.noneOf(Side.class);

        public Anchor() {
            candidateSides.addAll(Arrays.asList(DIRECTIONS));

        }
    }
}
