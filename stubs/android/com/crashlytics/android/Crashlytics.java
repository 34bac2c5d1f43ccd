/*
 * Stand-in for the Crashlytics crash-reporting SDK, which no registry serves. It reports nothing:
 * keys and exceptions are only written to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
