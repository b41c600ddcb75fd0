// Stands in for the launch-counting rating prompt that DrawingActivity starts at the end of onCreate: it does
// nothing, since no store page to rate can be had here.
package org.b.a;

import android.content.Context;

public class a {
    /** Set by the caller; the number of launches the prompt waited for. */
    public static int b;

    public static void a(Context context) {
    }
}
