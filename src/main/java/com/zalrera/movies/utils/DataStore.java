package com.zalrera.movies.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Favorites are one boolean per id in a private preferences file. An id never saved reads as not a
 * favorite.
 */
public class DataStore
{
    private static final String PREFS_NAME = "prefs.movies.app";

    private Context context;

    public DataStore(Context theContext)
    {
        this.context = theContext;
    }

    public void saveToFavorites(String theId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(theId, true);
        editor.commit();
    }

    public void removeFromFavorites(String theId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The key is kept with false rather than removed. isFavorite treats both cases the same.
        editor.putBoolean(theId, false);
        editor.commit();
    }

    public boolean isFavorite(String theId)
    {
        // This is the same file as PREFS_NAME, and mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("prefs.movies.app", 0);

        return prefs.getBoolean(theId, false);
    }
}
