package com.alvovan.phatpad_android.paper;

/**
 * Simple class for PhatPad's ink points smoothing.
 */
public final class InkSmoother
{
    /**
     * Holds the last raw pen point. It is static, so every stroke and caller shares it.
     */
    private static android.graphics.PointF lastPoint = new android.graphics.PointF();

    /**
     * Add smoothed points between current and last point.
     *
     * @param x       x coordinate of current point
     * @param y       y coordinate of current point
     * @param toFront not used
     * @param points  list of smoothed points
     * @return Number of points added (0 - point rejected for some reason, >0 - point(s) added)
     */
    public static int addSmoothedPoints(float x, float y, boolean toFront, java.util.List<android.graphics.PointF> points)
    {
        final float closeLimit = 2.0F; // lots of smoothing
        final float screenLimit = 6.0F; // still some smoothing
        final float farLimit = 12.0F; // less smoothing
        final float farthestLimit = 600.0F; // points farther apart are rejected
        int pointsAdded = 0; // number of points added
        float endX = 0.0F;
        float endY = 0.0F;
        float lastX = 0.0F;
        float lastY = 0.0F;

        // An empty list starts a new stroke and resets lastPoint, so each stroke needs a fresh
        // empty list.
        if (points.size() == 0)
        {
            // just add first point to the list
            points.add(new android.graphics.PointF(x, y));
            lastPoint.x = x;
            lastPoint.y = y;
            pointsAdded++;
        }
        else
        {
            // distance to the last point (sum of the axis projections)
            float distance = Math.abs(x - points.get(points.size() - 1).x) + Math.abs(y - points.get(points.size() - 1).y);
            // Moves shorter than 2 add nothing, return 0 and leave lastPoint unchanged.
            if (distance >= closeLimit)
            {
                if (distance > farthestLimit)
                {
                    // reject broken points
                    pointsAdded = 0;
                }
                else
                {
                    // Moves from 2 up to 3 are added raw, with no smoothing.
                    if (distance < 3.0F)
                    {
                        // add point without any smoothing
                        points.add(new android.graphics.PointF(x, y));
                        lastPoint.x = x;
                        lastPoint.y = y;
                        pointsAdded++;
                    }
                    else
                    {
                        // amp is 2 below 6, 3 from 6 up to 12, and 4 from 12 on. The loop adds at
                        // most amp - 1 points.
                        float amp = 2.0F;
                        if (distance >= farLimit)
                        {
                            amp = 4.0F;
                        }
                        else if (distance >= screenLimit)
                        {
                            amp = 3.0F;
                        }

                        for (int i = 1; i < amp; i++)
                        {
                            // calculate intermediate point
                            endX = lastPoint.x + (x - lastPoint.x) * i / amp;
                            endY = lastPoint.y + (y - lastPoint.y) * i / amp;

                            // smooth intermediate point to the last
                            lastX = points.get(points.size() - 1).x + (endX - points.get(points.size() - 1).x) / amp;
                            lastY = points.get(points.size() - 1).y + (endY - points.get(points.size() - 1).y) / amp;

                            // add intermediate point
                            if (Math.abs(lastX - points.get(points.size() - 1).x) > 0.0001 || Math.abs(lastY - points.get(points.size() - 1).y) > 0.0001)
                            {
                                points.add(new android.graphics.PointF(lastX, lastY));
                                pointsAdded++;
                            }
                        }

                        // lastPoint takes the raw input, not the last smoothed point.
                        lastPoint.x = x;
                        lastPoint.y = y;
                    }
                }
            }
        }

        return pointsAdded;
    }
}
