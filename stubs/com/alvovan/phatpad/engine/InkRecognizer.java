// Stands in for the native handwriting and shape recognition engine, which cannot be had. It reads no
// handwriting: it measures the strokes it is given and answers from that alone.
package com.alvovan.phatpad.engine;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class InkRecognizer {

    /** Gesture code of a scratch-out: a stroke that runs back and forth along its longer side. */
    public static final long GESTURE_SCRATCH = 0x40;

    private InkRecognizer() {
    }

    /**
     * @return GESTURE_SCRATCH for a stroke that turns back at least 3 times across half its
     *         length, 0 for any other stroke
     */
    public static long classify(PointF[] points, int count) {
        count = Math.min(count, points.length);
        if (count < 8) {
            return 0;
        }
        float minX = points[0].x, maxX = minX, minY = points[0].y, maxY = minY;
        for (int i = 1; i < count; i++) {
            minX = Math.min(minX, points[i].x);
            maxX = Math.max(maxX, points[i].x);
            minY = Math.min(minY, points[i].y);
            maxY = Math.max(maxY, points[i].y);
        }
        boolean alongX = maxX - minX >= maxY - minY;
        float threshold = Math.max(maxX - minX, maxY - minY) / 2;
        if (threshold < 5) {
            return 0;
        }
        int direction = 0;
        int reversals = 0;
        float extreme = alongX ? points[0].x : points[0].y;
        for (int i = 1; i < count; i++) {
            float v = alongX ? points[i].x : points[i].y;
            float d = v - extreme;
            if (direction == 0) {
                if (Math.abs(d) >= threshold) {
                    direction = d > 0 ? 1 : -1;
                    extreme = v;
                }
            } else if (d * direction > 0) {
                extreme = v;
            } else if (-d * direction >= threshold) {
                direction = -direction;
                extreme = v;
                reversals++;
            }
        }
        return reversals >= 3 ? GESTURE_SCRATCH : 0;
    }

    /**
     * Turns a straight stroke into a line (2 points) and a closed stroke with 3 or 4 corners into
     * that polygon.
     *
     * @return the corners, or null when the stroke stays ink
     */
    public static PointF[] toShape(List<PointF> stroke) {
        int n = stroke.size();
        if (n < 6) {
            return null;
        }
        float length = 0;
        for (int i = 1; i < n; i++) {
            length += distance(stroke.get(i - 1), stroke.get(i));
        }
        if (length < 30) {
            return null;
        }
        PointF first = stroke.get(0), last = stroke.get(n - 1);
        float chord = distance(first, last);
        if (chord >= 0.97f * length) {
            return new PointF[] { new PointF(first.x, first.y), new PointF(last.x, last.y) };
        }
        if (chord > 0.15f * length) {
            return null;
        }
        float tolerance = 0.04f * length;
        List<PointF> corners = new ArrayList<PointF>();
        corners.add(first);
        simplify(stroke, 0, n - 1, tolerance, corners);
        // the end meets the start: keep one of them
        corners.remove(corners.size() - 1);
        // drop corners that lie on the line between their neighbours (such as the start point)
        boolean dropped = true;
        while (dropped && corners.size() > 2) {
            dropped = false;
            for (int i = 0; i < corners.size(); i++) {
                PointF prev = corners.get((i + corners.size() - 1) % corners.size());
                PointF next = corners.get((i + 1) % corners.size());
                if (distanceToSegment(corners.get(i), prev, next) < tolerance) {
                    corners.remove(i);
                    dropped = true;
                    break;
                }
            }
        }
        if (corners.size() < 3 || corners.size() > 4) {
            return null;
        }
        float perimeter = 0;
        for (int i = 0; i < corners.size(); i++) {
            perimeter += distance(corners.get(i), corners.get((i + 1) % corners.size()));
        }
        // a rounded stroke is longer than the polygon of its corners
        if (perimeter < 0.93f * length) {
            return null;
        }
        PointF[] shape = new PointF[corners.size()];
        for (int i = 0; i < shape.length; i++) {
            shape[i] = new PointF(corners.get(i).x, corners.get(i).y);
        }
        return shape;
    }

    /**
     * Describes the ink, since it cannot be read: the number of strokes and of words (groups
     * parted by a gap wider than half the ink's height) and the size of the ink.
     *
     * @return the description, or null when the strokes have no extent to describe
     */
    public static String recognize(List<List<PointF>> strokes) {
        List<float[]> boxes = new ArrayList<float[]>();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (List<PointF> stroke : strokes) {
            if (stroke.isEmpty()) {
                continue;
            }
            float[] box = { Float.MAX_VALUE, -Float.MAX_VALUE };
            for (PointF p : stroke) {
                box[0] = Math.min(box[0], p.x);
                box[1] = Math.max(box[1], p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
            minX = Math.min(minX, box[0]);
            maxX = Math.max(maxX, box[1]);
            boxes.add(box);
        }
        if (boxes.isEmpty() || (maxX - minX < 2 && maxY - minY < 2)) {
            return null;
        }
        // sort by left edge, then count the gaps between the groups
        Collections.sort(boxes, new Comparator<float[]>() {
            @Override
            public int compare(float[] a, float[] b) {
                return Float.compare(a[0], b[0]);
            }
        });
        int words = 1;
        float right = boxes.get(0)[1];
        for (float[] box : boxes) {
            if (box[0] - right > (maxY - minY) / 2) {
                words++;
            }
            right = Math.max(right, box[1]);
        }
        return String.format(Locale.US, "[%d strokes, %d words, %dx%d]", boxes.size(), words,
                Math.round(maxX - minX), Math.round(maxY - minY));
    }

    /** Douglas-Peucker: adds the corners after stroke[from] up to and including stroke[to]. */
    private static void simplify(List<PointF> stroke, int from, int to, float tolerance, List<PointF> out) {
        float farthest = -1;
        int index = -1;
        for (int i = from + 1; i < to; i++) {
            float d = distanceToSegment(stroke.get(i), stroke.get(from), stroke.get(to));
            if (d > farthest) {
                farthest = d;
                index = i;
            }
        }
        if (index >= 0 && farthest > tolerance) {
            simplify(stroke, from, index, tolerance, out);
            simplify(stroke, index, to, tolerance, out);
        } else {
            out.add(stroke.get(to));
        }
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static float distanceToSegment(PointF p, PointF a, PointF b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return (float) Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }
}
