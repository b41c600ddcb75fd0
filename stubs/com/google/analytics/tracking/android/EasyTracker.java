// Stands in for the Google Analytics v3 tracker: it writes the events it is given to the log and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getName());
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "send " + params);
    }
}
