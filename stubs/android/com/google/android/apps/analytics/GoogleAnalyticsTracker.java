/*
 * Stand-in for the Google Analytics for Mobile SDK v1 GoogleAnalyticsTracker, which no registry
 * serves. It sends nothing: page views and events are only written to the device log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker instance;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void start(String accountId, Context context) {
        Log.d(TAG, "start " + accountId);
    }

    public boolean setCustomVar(int index, String name, String value, int scope) {
        Log.d(TAG, "customVar " + index + " " + name + "=" + value);
        return true;
    }

    public void trackPageView(String pageUrl) {
        Log.d(TAG, "pageView " + pageUrl);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public boolean dispatch() {
        return true;
    }
}
