/*
 * Names the sync methods with fixed integer codes; getCode and fromCode convert between a constant
 * and its stored int.
 */
package com.alvovan.phatpad_android.paper;

public enum SyncMethod
{
    PhatPad(0),
    DropBox(1),
    LastModificationDate(2);

    private int code;

    SyncMethod(int code)
    {
        this.code = code;
    }

    public final int getCode()
    {
        return code;
    }

    public static SyncMethod fromCode(int code)
    {
        for (SyncMethod method : values())
        {
            if (method.code == code)
                return method;
        }

        // Any code other than 0, 1 or 2 throws instead of returning a default method.
        throw new ArrayIndexOutOfBoundsException("sync method not found");
    }
}
