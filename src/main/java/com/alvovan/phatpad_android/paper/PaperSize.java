package com.alvovan.phatpad_android.paper;

public enum PaperSize
{
    m640x640(1, 640, 640, "640x640"),
    m800x800(2, 800, 800, "800x800"),
    miPadPortrait(3, 738, 950, "iPad Portrait"),
    miPadLandscape(4, 1004, 674, "iPad Landscape"),
    mA5_840x1190(5, 840, 1190, "A5"),
    mA4_1190x21684(6, 1190, 1684, "A4"),
    mA3_1684x2380(7, 1684, 2380, "A3"),
    mA2_2380x3364(8, 2380, 3364, "A2"),
    mLetter_1152x1656(9, 1152, 1656, "Letter"),
    mLegal_1152x2016(10, 1152, 2016, "Legal"),
    mLedger_1584x2448(11, 1584, 2448, "Ledger"),
    /**
     * Custom starts at 0x0, and callers give it real dimensions through setWidth and setHeight.
     */
    mCustom(12, 0, 0, "Custom");

    private int id;
    private String label;

    private int width;
    private int height;

    /**
     * Page sizes in pixels, each with a stored numeric id, a display label, a width and a height;
     * fromId maps a stored id back to its constant.
     */
    public static PaperSize fromId(int id)
    {
        for (PaperSize size : values())
        {
            if (size.id == id)
                return size;
        }

        // An id outside 1 to 12 throws instead of falling back to a default size.
        throw new ArrayIndexOutOfBoundsException("paper size not found");
    }

    public final String getLabel()
    {
        return label;
    }

    /**
     * Enum constants are single shared instances, so a width set here applies to every user of
     * that constant for the rest of the process, preset sizes included.
     */
    public final void setWidth(int width)
    {
        this.width = width;
    }

    public final void setHeight(int height)
    {
        this.height = height;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    PaperSize(int id, int width, int height, String label)
    {
        this.id = id;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public final int getId()
    {
        return id;
    }
}
