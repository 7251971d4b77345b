/*
 * Places each dot's number label (the text is index + 1) so that it avoids neighbouring dots.
 * layout sizes a label box from the Paint's digit bounds and wraps each (x, y) pair in a Label.
 * resolveConflicts then drops, for each label, the directions that would point into a nearby dot.
 * Labels left with no direction get one from pickDirection, and markBlockedRegion blocks the
 * matching side of the pending labels in its path. computePositions turns each label's direction
 * into an offset from its dot. The box sizes and the pending and placed lists are shared instance
 * state that layout resets, so layout must come before the other methods.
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

public class TextPositionCalculator {

    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * Written by layout. boxWidth and boxHeight are the footprint used in every proximity test.
     */
    private float textHeight, digitWidth, boxHeight, boxWidth;
    /**
     * Holds layout's gap argument. This is separate from the gap field below, which only
     * computePositions reads.
     */
    float spacing;
    // 标签与点之间的额外间隙
    private float gap = ScreenUtils.dpToPx(1.5f);

    /**
     * Labels whose direction is not settled yet, while placed holds the settled ones. Each label
     * moves from pending to placed once.
     */
    private List<Label> pending;
    private List<Label> placed = new ArrayList<>();
    /**
     * allowedDirections starts with all four directions and only shrinks until a fallback pick
     * adds one back. blockedDirections stays null until markBlockedRegion blocks something.
     */
    private static class Label {
        public PointF position;
        public int index;
        public EnumSet<Direction> blockedDirections;
        public EnumSet<Direction> allowedDirections = EnumSet.noneOf(Direction.class);

        public Label() {
            allowedDirections.addAll(Arrays.asList(DIRECTIONS));
        }
    }

    Random random = new Random();

    float[] digitWidths = new float[10];

    float[] digitHeights = new float[10];

    /**
     * Returns the label positions for the given dots so that their labels do not overlap.
     */
    public float[] layout(float[] xy, Paint paint, float gap) {
        // Measures each digit on its own so the widest digit and tallest glyph size the box.
        String[] split = "0,1,2,3,4,5,6,7,8,9".split(",");

        Rect bounds = new Rect();
        digitWidth = 0;
        textHeight = 0;

        for(int i = 0; i < split.length; i++) {
            paint.getTextBounds(split[i], 0, 1, bounds);
            digitWidths[i] = bounds.width();
            digitHeights[i] = bounds.height();
            digitWidth = Math.max(digitWidth, bounds.width());
            textHeight = Math.max(textHeight, bounds.height());
        }

        // Three times the widest digit, so the box fits a three-digit label. For example, a widest
        // digit of 10 and gap 4 give digitWidth 30 and boxWidth 36.
        digitWidth *= 3;
        spacing = gap;
        boxHeight = textHeight + gap;
        boxWidth = digitWidth + 1.5f * gap;

        // An odd trailing value in xy is ignored, and its slot in result2 stays 0.
        int count = xy.length / 2;
        pending = new ArrayList<>(count);
        placed.clear();
        // 构建标签对象
        for (int i = 0; i < count; i++) {
            Label label = new Label();
            label.position = new PointF(xy[i * 2], xy[i * 2 + 1]);
            label.index = i;
            pending.add(label);
        }

        // Must run before computePositions, because only labels moved into placed receive a
        // position.
        resolveConflicts();

        PointF[] result = new PointF[count];
        computePositions(result);

        float[] result2 = new float[xy.length];
        for (int i = 0; i < result.length; i++) {
            result2[i*2]   =  result[i].x;
            result2[i*2+1] =  result[i].y;
        }

        return result2;
    }

    // 为每个标签确定方向
    private void resolveConflicts() {
        // j walks only the labels still pending, so a label moved to placed is not compared again
        // when later labels are checked. Its removals on those labels have already been applied.
        for (int i = 0; i < pending.size(); i++) {
            Label l1 = pending.get(i);
            for (int j = 0; j < pending.size(); j++) {
                if (i == j) {
                    continue;
                }
                Label l2 = pending.get(j);

                float dx = l1.position.x - l2.position.x;
                float dy = l1.position.y - l2.position.y;

                float adx = Math.abs(dx);
                float ady = Math.abs(dy);

                // 过滤处不可能出现交叉情况的标签
                if (adx >= 2 * boxWidth || ady >= 2 * boxHeight) {
                    continue;
                }

                // Both gaps are under one box, so the dots share a box-sized area.
                if (adx < boxWidth && ady < boxHeight) {
                    // There is definitely overlap. Clear directions on both labels

                    clearOverlapDirections(dx, dy, adx, ady, l1, l2);

                } else {
                    clearPartialOverlap(dx, dy, adx, ady, l1, l2);
                }
            }

            // Any surviving direction settles the label. The i-- makes up for the removal shifting
            // the list.
            if (!l1.allowedDirections.isEmpty()) {
                placed.add(l1);
                pending.remove(l1);
                i--;
            }
        }


        // pickDirection removes one label per pass, so this loop runs at most once per remaining
        // label.
        int loopSafeguard = pending.size() * 2; // bound the number of iterations
        int i = 0;
        // 剩下的标签逐个选取方向
        while (!pending.isEmpty()) {
            Label label = pending.get(0);

            // The last label has no pending neighbour to block, so it skips markBlockedRegion.
            if (pending.size() > 1) {
                Direction direction = pickDirection(label);
                markBlockedRegion(direction, label);
            } else {
                pickDirection(label);
            }

            if (++i <= loopSafeguard || pending.isEmpty()) {
                continue;
            }
            // 超过次数上限时剩余标签随机选取方向
            for (Label l : pending) {
                l.allowedDirections.add(DIRECTIONS[random.nextInt(DIRECTIONS.length)]);
                placed.add(l);
            }
            break;
        }
    }

    // 挑选未占用的方向,没有限制时随机挑选
    private Direction pickDirection(Label label) {
        // Only labels whose allowedDirections emptied reach here, so the added direction becomes
        // the label's only one.
        Direction direction = null;
        if (label.blockedDirections == null || label.blockedDirections.size() == DIRECTIONS.length) {
            // All directions are blocked, or the point has a very clean neighborhood. Aim for randomness.
            direction = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        } else {
            // Takes the first unblocked direction in LEFT, RIGHT, TOP, BOTTOM order.
            for (Direction d : DIRECTIONS) {
                if (!label.blockedDirections.contains(d)) {
                    direction = d;
                    break;
                }
            }
        }

        label.allowedDirections.add(direction);
        placed.add(label);
        pending.remove(label);

        return direction;
    }

    // 标记方向占用区域
    private void markBlockedRegion(Direction dir, Label label) {
        // Builds a rectangle reaching two boxes from the dot toward dir. For RIGHT at (100, 50)
        // with box 36 by 20, it spans x 100 to 172 and y 30 to 70.
        float left = 0, right = 0, top = 0, bottom = 0;

        switch (dir) {
            case RIGHT:
                left = label.position.x;
                top = label.position.y - boxHeight;
                right = label.position.x + 2 * boxWidth;
                bottom = label.position.y + boxHeight;
                break;

            case LEFT:
                left = label.position.x - 2 * boxWidth;
                top = label.position.y - boxHeight;
                right = label.position.x;
                bottom = label.position.y + boxHeight;
                break;

            case BOTTOM:
                left = label.position.x - boxWidth;
                top = label.position.y;
                right = label.position.x + boxWidth;
                bottom = label.position.y + 2 * boxHeight;
                break;

            case TOP:
                left = label.position.x - boxWidth;
                top = label.position.y - 2 * boxHeight;
                right = label.position.x + boxWidth;
                bottom = label.position.y;
                break;
        }

        for (int i = 0; i < pending.size(); i++) {
            if (pending.get(i) == label) {
                continue;
            }

            Label other = pending.get(i);

            // All four edges are exclusive, so a dot lying exactly on an edge is not blocked.
            if (other.position.x <= left || other.position.y <= top) {
                continue;
            }

            if (other.position.x < right && other.position.y < bottom) {
                if (other.blockedDirections == null) {
                    other.blockedDirections = EnumSet.noneOf(Direction.class);
                }

                // Blocks the reverse side, so a pending dot to the right can no longer aim LEFT
                // back at this label.
                other.blockedDirections.add(dir.reverse());
            }
        }
    }

    private void computePositions(PointF [] result) {
        float[] textBbox = new float[2];

        // Compare only against the few preceding labels
        final int MAX_DELTA = 4;

        // Sorting by index ensures that, when a label is handled, result already holds the
        // positions of every lower index read in the scoring below.
        Collections.sort(placed, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByIndex((Label) o1, (Label) o2);
            }

            public int compareByIndex(Label l1, Label l2) {
                return l1.index - l2.index;
            }
        });

        float dx = 0, dy = 0;
        float contentWidth, contentHeight;
        for (Label l : placed) {
            PointF textPosition = new PointF();

            result[l.index] = textPosition;
            measureLabel(l.index, textBbox);
            contentWidth = textBbox[0];
            contentHeight = textBbox[1];

            if (l.allowedDirections.size() > 0) {
                Direction preferred = null;

                if (l.allowedDirections.size() > 1) {
                    // Each allowed direction is scored by its smallest one-axis distance to the up
                    // to four preceding label positions, and the largest score wins. Because the
                    // comparison is strict, ties keep the earlier direction in enum order. When
                    // l.index is 0, no earlier label exists, d2 stays Float.MAX_VALUE and the
                    // first allowed direction wins.
                    int firstIndex = Math.max(l.index - MAX_DELTA, 0);
                    float spread = -1;
                    for (Direction d : l.allowedDirections) {
                        float d2 = Float.MAX_VALUE;

                        switch (d) {
                            case LEFT:
                                float leftX = l.position.x - (contentWidth / 2 + spacing);
                                for (int i = firstIndex; i < l.index; i++) {
                                    d2 = Math.min(d2, Math.abs(result[i].x - leftX));
                                }

                                if (d2 > spread) {
                                    spread = d2;
                                    preferred = Direction.LEFT;
                                }

                                break;

                            case RIGHT:
                                float rightX = l.position.x + contentWidth / 2 + spacing * 1.5f;
                                for (int i = firstIndex; i < l.index; i++) {
                                    d2 = Math.min(d2, Math.abs(result[i].x - rightX));
                                }

                                if (d2 > spread) {
                                    spread = d2;
                                    preferred = Direction.RIGHT;
                                }

                                break;

                            case BOTTOM:
                                float bottomY = l.position.y + spacing;
                                for (int i = firstIndex; i < l.index; i++) {
                                    d2 = Math.min(d2, Math.abs(result[i].y - bottomY));
                                }

                                if (d2 > spread) {
                                    spread = d2;
                                    preferred = Direction.BOTTOM;
                                }

                                break;

                            case TOP:

                                float topY = l.position.y - 1.2f * spacing;
                                for (int i = firstIndex; i < l.index; i++) {
                                    d2 = Math.min(d2, Math.abs(result[i].y - topY));
                                }

                                if (d2 > spread) {
                                    spread = d2;
                                    preferred = Direction.TOP;
                                }
                        }
                    }
                }

                // With exactly one allowed direction the scoring is skipped, so preferred is set
                // here.
                if (preferred == null) {
                    preferred = l.allowedDirections.iterator().next();
                }

                // For example, with contentWidth 20, spacing 4 and gap 3, LEFT gives dx -17, RIGHT
                // gives 19, and TOP gives dy -7.8.
                switch (preferred) {
                    case LEFT:
                        dx = -(contentWidth / 2 + spacing) - gap; // 内容宽度的一半加间距,再加额外间隙
                        break;

                    case RIGHT:
                        dx = contentWidth / 2 + spacing * 1.5f + gap;
                        break;

                    case TOP:
                        dy = -(1.2f * spacing) - gap;
                        break;

                    case BOTTOM:
                        dy = (contentHeight + spacing) + gap;
                        break;
                }

                // dx and dy are declared outside the loop, so each branch must overwrite both to
                // avoid reusing the previous label's value.
                if (preferred == Direction.LEFT || preferred == Direction.RIGHT) {
                    dy = contentHeight / 2 ;
                }

                if (preferred == Direction.TOP || preferred == Direction.BOTTOM) {
                    dx = 0;
                }
            }

            textPosition.x = l.position.x + dx;
            textPosition.y = l.position.y + dy;
        }
    }


    enum Direction {
        LEFT, RIGHT, TOP, BOTTOM;

        Direction reverse() {
            switch (this) {
                case RIGHT:
                    return LEFT;

                case LEFT:
                    return RIGHT;

                case BOTTOM:
                    return TOP;

                case TOP:
                    return BOTTOM;

                default:
                    return RIGHT;
            }
        }
    }

    private void clearOverlapDirections(float dx, float dy, float adx, float ady, Label l1, Label l2) {
        // Screen y grows downward, so dy >= 0 means l1 sits at or below l2. l1 then loses TOP
        // (aiming at l2) and l2 loses BOTTOM. Because the pair is also visited in swapped order,
        // two coincident dots lose all four directions.
        if (dx >= 0) {
            l1.allowedDirections.remove(Direction.LEFT);
            l2.allowedDirections.remove(Direction.RIGHT);
        } else {
            l1.allowedDirections.remove(Direction.RIGHT);
            l2.allowedDirections.remove(Direction.LEFT);
        }

        if (dy >= 0) {
            l1.allowedDirections.remove(Direction.TOP);
            l2.allowedDirections.remove(Direction.BOTTOM);
        } else {
            l1.allowedDirections.remove(Direction.BOTTOM);
            l2.allowedDirections.remove(Direction.TOP);
        }
    }

    private void clearPartialOverlap(float dx, float dy, float adx, float ady, Label l1, Label l2) {
        // Horizontal sides clear only when the vertical gap is within one box height. The vertical
        // sides below change only l1, since the swapped visit handles l2.
        if (ady <= boxHeight) {
            if (dx > 0) {
                l1.allowedDirections.remove(Direction.LEFT);
                l2.allowedDirections.remove(Direction.RIGHT);
            } else {
                l1.allowedDirections.remove(Direction.RIGHT);
                l2.allowedDirections.remove(Direction.LEFT);
            }
        }

        if (adx <= boxWidth) {
            if (dy > 0) {
                l1.allowedDirections.remove(Direction.TOP);
            } else {
                l1.allowedDirections.remove(Direction.BOTTOM);
            }
        }
    }

    // 标签整体尺寸
    private void measureLabel(int index, float[] result) {
        // Counts the decimal digits of index + 1. Index 9 gives 10, so 2 digits and a width of 2/3
        // of digitWidth, which is twice the widest digit.
        int t = index + 1;
        int digits = 0;
        do {
            t /= 10;
            ++digits;
        } while (t > 0);
        result[0] = digits / 3f * digitWidth;
        result[1] = textHeight;
    }
}
