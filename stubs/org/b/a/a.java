// Stands in for the launch-counting rating prompt that DrawingActivity starts at the end of onCreate: it counts the
// launch and shows no prompt, since no store page to rate can be had here.
package org.b.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a {
    /** Set by the caller; the number of launches the prompt waited for. */
    public static int b;

    public static void a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rating_prompt", Context.MODE_PRIVATE);
        prefs.edit().putInt("launch_count", prefs.getInt("launch_count", 0) + 1).commit();
    }
}
