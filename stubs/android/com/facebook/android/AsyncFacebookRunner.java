/*
 * Stand-in for the old Facebook Android SDK (2.x) AsyncFacebookRunner, which no registry serves.
 * It calls no server: logout drops the session's token and reports completion to the listener.
 */
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, RequestListener listener) {
        facebook.setAccessToken(null);
        facebook.setAccessExpires(0);
        listener.onComplete("true", null);
    }
}
