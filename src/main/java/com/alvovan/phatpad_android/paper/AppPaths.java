/*
 * Holds shared storage paths under external storage and a mutable page limit.
 */
package com.alvovan.phatpad_android.paper;

import android.os.Environment;

/**
 * Application wide constants.
 */
public final class AppPaths
{
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/phatpad";
    public static final String cacheDir = storageDir + "/.cache";

    public static int pageLimit = 44;
}
