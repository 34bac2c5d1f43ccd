/*
 * Stand-in for the Flurry analytics SDK: the served release lacks the called init(Context,String)
 * and onStartSession(Context,String). It sends nothing; events go to the device log when logging
 * is enabled.
 */
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLocationCriteria(Criteria criteria) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String event) {
        if (logEnabled) {
            Log.d(TAG, event);
        }
    }
}
