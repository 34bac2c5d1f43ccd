/*
 * Stand-in for the Twitter sign-in helper library (com.twitter.lib) TwitterController, which no
 * registry serves. It signs nobody in: clearCredentials removes the access token kept in the
 * prefs it was given (see TwitterUtils).
 */
package com.twitter.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterController {

    private final SharedPreferences prefs;

    public TwitterController(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void clearCredentials() {
        prefs.edit().remove(TwitterUtils.ACCESS_TOKEN).remove(TwitterUtils.ACCESS_TOKEN_SECRET).commit();
    }
}
