package com.alvovan.phatpad_android.filesync;

/**
 * Equality and hash use only x and y; two samples at the same point taken at different times are
 * equal.
 */
public final class Position
{
    public Position()
    {}

    /**
     * The time defaults to the current wall-clock time in milliseconds.
     */
    public Position(int x, int y)
    {
        this(x, y, System.currentTimeMillis());
    }

    public Position(int x, int y, long time)
    {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public final int getX()
    {
        return x;
    }

    public final void setX(int x)
    {
        this.x = x;
    }

    public final int getY()
    {
        return y;
    }

    public final void setY(int y)
    {
        this.y = y;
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
        else if (o instanceof Position)
        {
            if (x != ((Position)o).x)
            {
                return false;
            }
            else if (y != ((Position)o).y)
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
        return x * 31 + y;
    }

    private int x;
    private int y;
    private long time;
}
