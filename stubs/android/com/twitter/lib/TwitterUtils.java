/*
 * Stand-in for the Twitter sign-in helper library (com.twitter.lib) TwitterUtils, which no
 * registry serves. A user counts as signed in while an access token is kept in the given prefs;
 * the stand-in never stores one itself.
 */
package com.twitter.lib;

import android.content.SharedPreferences;

public class TwitterUtils {

    static final String ACCESS_TOKEN = "twitter_access_token";
    static final String ACCESS_TOKEN_SECRET = "twitter_access_token_secret";

    public static boolean isAuthenticated(SharedPreferences prefs) {
        return prefs.getString(ACCESS_TOKEN, null) != null
                && prefs.getString(ACCESS_TOKEN_SECRET, null) != null;
    }
}
