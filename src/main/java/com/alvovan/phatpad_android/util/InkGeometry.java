/*
 * Geometry helpers for ink strokes: rectangle conversion, point copying, capturing a view into a
 * bitmap, and turning a stroke's points into small boxes. A stroke is read as quadratic Bezier
 * segments that share end points (points 0-1-2, then 2-3-4). Each segment is sampled at t = 0,
 * 0.1, and so on, and a box is built between each pair of successive samples. intersectsCurve
 * stops at the first box that meets a rectangle, while curveToRects returns all the boxes. The
 * straight step between the last two points is handled by stepping x two units at a time.
 */
package com.alvovan.phatpad_android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.alvovan.phatpad_android.widget.InkView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class InkGeometry {

    /**
     * Casting truncates toward zero, so 1.7 becomes 1 and -1.7 becomes -1.
     */
    public static Rect toRect(final RectF rectF) {
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * Each point is a new PointF, so moving a copied point leaves the input untouched.
     */
    public static List<PointF> copyPoints(final Iterable<PointF> pointFs) {
        final List<PointF> copied = new ArrayList<>();
        for (PointF pointF : pointFs) {
            final PointF newPointF = new PointF();
            newPointF.set(pointF);
            copied.add(newPointF);
        }

        return copied;
    }

    /**
     * An InkView has its entities drawn at zoom 1, then put back; any other view is drawn as it is.
     */
    public static Bitmap captureView(final View view, final float factor) {
        final float baseZoom = 1.0F;

        if (view instanceof InkView) ((InkView) view).applyZoom(baseZoom);

        // The bitmap size is the layout params size divided by factor: width 1000 and factor 2
        // give 500 pixels. The params must exist and give positive sizes, because createBitmap
        // rejects zero or negative dimensions.
        final Bitmap bitmap = Bitmap.createBitmap((int) ((float) (view.getLayoutParams().width) / factor), (int) ((float) (view.getLayoutParams().height) / factor), Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
        final Canvas canvas = new Canvas(bitmap);
        // The view is laid out at the bitmap size before drawing, so it fills the whole bitmap.
        view.layout(0, 0, (int) ((float) (view.getLayoutParams().width) / factor), (int) ((float) (view.getLayoutParams().height) / factor));
        view.draw(canvas);
        if (view instanceof InkView) ((InkView) view).updateEntityScale();
        return bitmap;
    }

    /**
     * The box with its edges swapped where needed, so that left <= right and top <= bottom.
     */
    private static RectF sorted(final RectF rectF) {
        // Sorts in place and returns the same object.
        rectF.sort();
        return rectF;
    }

    public static boolean intersectsCurve(final RectF rectF, final List<PointF> list) {
        final int size = list.size();

        final float atTime = 0.0F;
        PointF previous = null;
        // With fewer than three points no curve is sampled, so previous stays null and the method
        // returns false below without a line test.
        if (size >= 3) {
            // Sample each quadratic Bezier segment (start, control, end) in steps of 0.1
            for (int start = 0; start < size && size - start >= 3; start += 2) {
                // Segments advance by two points and share ends. With four points only 0-1-2 is a
                // curve, and the last point is reached only by the straight-line test below.
                final PointF startPoint = list.get(start);
                final PointF controlPoint = list.get(start + 1);
                final PointF endPoint = list.get(start + 2);
                float atTime2 = atTime;
                while (atTime2 < 1.0F) {
                    // This is the quadratic Bezier point at t. With start (0,0), control (10,20),
                    // end (20,0) and t = 0.5, the point is (10,10).
                    final PointF pointF = new PointF((1.0F - atTime2) * (1.0F - atTime2) * startPoint.x + 2.0F * atTime2 * (1.0F - atTime2) * controlPoint.x + atTime2 * atTime2 * endPoint.x, (1.0F - atTime2) * (1.0F - atTime2) * startPoint.y + 2.0F * atTime2 * (1.0F - atTime2) * controlPoint.y + atTime2 * atTime2 * endPoint.y);
                    // Each box is the bounding box of two successive samples, so a hit may come
                    // from a box corner that the curve itself does not cross.
                    if (previous != null && RectF.intersects(rectF, sorted(new RectF(pointF.x, pointF.y, previous.x, previous.y)))) {
                        return true;
                    }

                    previous = pointF;
                    atTime2 = atTime2 + 0.1F;
                }
                if (start + 2 < size && size - (start + 2) >= 3) {

                    // The next segment is not joined to this one
                    previous = null;
                }
            }
        }


        if (size <= 0) {
            return false;
        } else if (previous == null) {
            return false;
        } else if (list.size() <= 0) {
            return false;
        } else {

            // After the curves, the straight step from the second-to-last point to the last one is
            // also tested; for three points that is the chord from control to end.
            final PointF lastPoint = list.get(size - 1);
            final PointF previousPoint = list.get(size - 2);

            // This is the line through the two points as y = gradient * x + yIntercept. When both
            // x values are equal, neither loop below runs and this step adds no test.
            final float gradient = (lastPoint.y - previousPoint.y) / (lastPoint.x - previousPoint.x);
            final float yIntercept = lastPoint.y - gradient * lastPoint.x;
            if (previousPoint.x < lastPoint.x) {
                // Walks x in steps of 2 from the left point, boxing the line between x and x + 2.
                for (float x = previousPoint.x; x < lastPoint.x; x += 2.0F) {
                    if (RectF.intersects(rectF, sorted(new RectF(x, gradient * x + yIntercept, x + 2.0F, gradient * (x + 2.0F) + yIntercept)))) {
                        return true;
                    }
                }

                return false;
            } else {
                for (float x = lastPoint.x; x < previousPoint.x; x += 2.0F) {
                    if (RectF.intersects(rectF, sorted(new RectF(x, gradient * x + yIntercept, x + 1.0F, gradient * (x + 2.0F) + yIntercept)))) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Builds the same sample boxes that intersectsCurve tests, in sampling order. With three or
     * more points it returns curve boxes only; with two it returns line boxes only.
     */
    public static Collection<RectF> curveToRects(final PointF[] pointFs) {
        final Collection<RectF> rects = new LinkedList<>();
        final int length = pointFs.length;

        final float atTime = 0.0F;
        PointF previous = null;
        // An empty array yields an empty collection.
        if (length == 0) {
            return rects;
        } else if (length >= 3) {
            for (int start = 0; start < length && length - start >= 3; start += 2) {
                final PointF startPoint = pointFs[start];
                final PointF controlPoint = pointFs[start + 1];
                final PointF endPoint = pointFs[start + 2];
                float atTime2 = atTime;
                while (atTime2 < 1.0F) {
                    final PointF point = new PointF((1.0F - atTime2) * (1.0F - atTime2) * startPoint.x + 2.0F * atTime2 * (1.0F - atTime2) * controlPoint.x + atTime2 * atTime2 * endPoint.x, (1.0F - atTime2) * (1.0F - atTime2) * startPoint.y + 2.0F * atTime2 * (1.0F - atTime2) * controlPoint.y + atTime2 * atTime2 * endPoint.y);
                    if (previous != null) {
                        final RectF rectF = new RectF(point.x, point.y, previous.x, previous.y);
                        rectF.sort();
                        rects.add(rectF);
                    }

                    previous = point;
                    // Uses the same 0.1 step, added in double and cast back to float.
                    atTime2 = (float) ((double) atTime2 + (double) 0.1F);
                }
                if (start + 2 < length && length - (start + 2) >= 3) {

                    // The next segment is not joined to this one
                    previous = null;
                }
            }

            return rects;
        } else {

            // Two points are boxed as a straight line in 2-unit x steps, as in intersectsCurve.
            final PointF lastPoint = (pointFs)[length - 1];
            final PointF previousPoint = (pointFs)[length - 2];
            final float gradient = (lastPoint.y - previousPoint.y) / (lastPoint.x - previousPoint.x);
            final float yIntercept = lastPoint.y - gradient * lastPoint.x;
            if (previousPoint.x < lastPoint.x) {
                for (float x = previousPoint.x; x < lastPoint.x; x += 2.0F) {
                    rects.add(sorted(new RectF(x, gradient * x + yIntercept, x + 2.0F, gradient * (x + 2.0F) + yIntercept)));
                }
            } else {
                for (float x = lastPoint.x; x < previousPoint.x; x += 2.0F) {
                    rects.add(sorted(new RectF(x, gradient * x + yIntercept, x + 1.0F, gradient * (x + 2.0F) + yIntercept)));
                }
            }

            return rects;
        }
    }
}
