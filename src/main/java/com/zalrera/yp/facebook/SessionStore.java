/*
 * Saves, restores and clears the Facebook access token and its expiry in a private prefs file;
 * restore fills the given session and reports whether it is still valid.
 */
package com.zalrera.yp.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.facebook.android.Facebook;
import com.zalrera.yp.ui.MoreListAdapter;

/**
 * Keeps the Facebook session (access token and its expiry) in private prefs across launches.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(MoreListAdapter.TOKEN, session.getAccessToken());
		editor.putLong(MoreListAdapter.EXPIRES, session.getAccessExpires());
		// commit writes synchronously and returns false when the write fails, which save passes on
		// to its caller.
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the session gets a null token and a 0 expiry before isSessionValid
		// is asked.
		session.setAccessToken(savedSession.getString(MoreListAdapter.TOKEN, null));
		session.setAccessExpires(savedSession.getLong(MoreListAdapter.EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Clears the whole prefs file, removing both keys; the commit result is ignored.
		editor.clear();
		editor.commit();
	}
}
