/*
 * Value holder for a pen's color, width and a millisecond timestamp, with a getter and setter for
 * each. Color and width are mutable and feed hashCode, so changing them while an instance is in a
 * hash-based collection leaves it filed under the old hash.
 */
package com.alvovan.phatpad_android.filesync;

/**
 * Equality and hash use only color and width; two styles of the same pen saved at different times
 * are equal.
 */
public final class PenStyle
{
    /**
     * Leaves color, width and time at their default of 0.
     */
    public PenStyle()
    {}

    /**
     * The time defaults to the current wall-clock time in milliseconds.
     */
    public PenStyle(int color, int width)
    {
        this(color, width, System.currentTimeMillis());
    }

    public PenStyle(int color, int width, long time)
    {
        this.color = color;
        this.width = width;
        this.time = time;
    }

    public final int getColor()
    {
        return color;
    }

    public final void setColor(int color)
    {
        this.color = color;
    }

    public final int getWidth()
    {
        return width;
    }

    public final void setWidth(int width)
    {
        this.width = width;
    }

    public final long getTime()
    {
        return time;
    }

    public final void setTime(long time)
    {
        this.time = time;
    }


    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if (o instanceof PenStyle)
        {
            if (color != ((PenStyle)o).color)
            {
                return false;
            }
            else if (width != ((PenStyle)o).width)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // For example, (1, 2) hashes to 1 * 31 + 2 = 33.
        return color * 31 + width;
    }

    private int color;
    private int width;
    private long time;
}
