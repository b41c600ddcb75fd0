package com.alvovan.phatpad_android.paper;

/**
 * This class used for export data to specific format (PNG, PWD, etc...)
 */
public enum ExportScope
{
    WholeDocument(0),
    CurrentPage(1),
    CurrentPageAsPNG(2),
    PwdDocument(3);

    private int code;

    /**
     * The codes match the declaration order, 0 to 3.
     */
    ExportScope(int code)
    {
        this.code = code;
    }

    /**
     * An unknown code falls back to WholeDocument instead of throwing.
     */
    public static ExportScope fromCode(int code)
    {
        ExportScope result = WholeDocument;
        for (ExportScope scope : values())
        {
            if (scope.code == code)
                result = scope;
        }

        return result;
    }

}
