/*
 * Stand-in for the old Facebook Android SDK (2.x) Facebook class, which no registry serves. It
 * signs nobody in: it only holds an access token and its expiry, as set by the app.
 */
package com.facebook.android;

import android.content.SharedPreferences;

public class Facebook {

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId, SharedPreferences prefs) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
