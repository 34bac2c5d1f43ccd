/*
 * Starts activities from a Context: either any given activity class, or InfoActivity with a URL
 * passed as an extra.
 */
package com.zalrera.movies;

import android.content.Context;
import android.content.Intent;

import com.zalrera.movies.view.InfoActivity;

public class ActivityLauncher {

	public static void launchActivity(Context theContext, Class activityClass) {
		final Intent intent = new Intent(theContext, activityClass);
		theContext.startActivity(intent);
	}

	/**
	 * Puts the URL under MoviesApp.Intents.ATTR_URL, so InfoActivity must read that same key to
	 * get it back.
	 */
	public static void launchInfoActivity(Context theContext, String theUrl) {
		final Intent intent = new Intent(theContext, InfoActivity.class);
		intent.putExtra(MoviesApp.Intents.ATTR_URL, theUrl);
		theContext.startActivity(intent);
	}

}
