/*
 * Persists the app's small settings in one private SharedPreferences file: favorite flags keyed by
 * movie id, the typed and default search places, and the last device coordinates as strings.
 * Instance methods open the file through the context given at construction. The coordinate methods
 * are static and take a context on each call, so they can run without a DataStore. Every write
 * commits synchronously before returning, so a read right after a save sees the new value.
 */
package com.zalrera.movies.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataStore
{
    private static final String PREFS_NAME = "prefs.movies.app";
    private static final String KEY_WHERE = "param.where";
    private static final String KEY_DEFAULT_WHERE = "param.default.where";
    private static final String KEY_LATITUDE = "current.latitude";
    private static final String KEY_LONGITUDE = "current.longitude";

    /**
     * Held for the object's life and used to open the preferences file on every call; nothing is
     * cached between calls.
     */
    private Context context;

    public DataStore(Context theContext)
    {
        this.context = theContext;
    }

    public void saveToFavorites(String theId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The id itself is the key, so favorite flags sit beside the param and coordinate keys,
        // and an id must differ from those key names.
        editor.putBoolean(theId, true);
        editor.commit();
    }

    public void removeFromFavorites(String theId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Stores false instead of deleting the key, so isFavorite returns false both for a removed
        // id and for an id never saved.
        editor.putBoolean(theId, false);
        editor.commit();
    }

    public boolean isFavorite(String theId)
    {
        // Opens the same file as the other methods: the literal equals PREFS_NAME, and 0 is the
        // value of MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("prefs.movies.app", 0);

        return prefs.getBoolean(theId, false);
    }

    /**
     * The place the user typed, or null while the current location is used.
     */
    public void saveWhereParam(String theWhere)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Under the SharedPreferences editor contract, saving null removes the key, so
        // getWhereParam then returns its null default.
        editor.putString(KEY_WHERE, theWhere);
        editor.commit();
    }

    public String getWhereParam()
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        return prefs.getString(KEY_WHERE, null);
    }

    /**
     * The typed place to start with on the next launch, or null to start with the current location.
     */
    public void saveDefaultWhereParam(String theWhere)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_DEFAULT_WHERE, theWhere);
        editor.commit();
    }

    public String getDefaultWhereParam()
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        return prefs.getString(KEY_DEFAULT_WHERE, null);
    }

    public static void saveCurrentLatitude(Context theContext, String theLatitude)
    {
        SharedPreferences prefs = theContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Coordinates are kept as text, so callers format and parse them; a read before any save
        // returns the empty default.
        editor.putString(KEY_LATITUDE, theLatitude);
        editor.commit();
    }

    public static void saveCurrentLongitude(Context theContext, String theLongitude)
    {
        SharedPreferences prefs = theContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_LONGITUDE, theLongitude);
        editor.commit();
    }

    /**
     * The device latitude last saved, or an empty string before any was saved.
     */
    public static String getCurrentLatitude(Context theContext)
    {
        SharedPreferences prefs = theContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        return prefs.getString(KEY_LATITUDE, "");
    }

    /**
     * The device longitude last saved, or an empty string before any was saved.
     */
    public static String getCurrentLongitude(Context theContext)
    {
        SharedPreferences prefs = theContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        return prefs.getString(KEY_LONGITUDE, "");
    }
}
