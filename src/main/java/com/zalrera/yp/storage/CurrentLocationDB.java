/*
 * Stores user locations in a local SQLite table, one row per saved location. Each row holds the
 * whole UserLocation serialized as JSON, alongside latitude, longitude, place text and a timestamp
 * string. Callers get the one process-wide instance through getInstance. Each access method
 * reopens the shared static handle if it is null or closed, then closes it when done.
 * addCurrentLocation writes rows. getCurrentLocation and getAllLocations read rows back by
 * decoding only the JSON column.
 */
package com.zalrera.yp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrera.yp.utils.UserLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import utilities.log.Dlog;

public class CurrentLocationDB extends SQLiteOpenHelper {
	
	public static final String CLASS_NAME = CurrentLocationDB.class.getName();
    public static final boolean DEBUG_METHOD_CALLS = false;
    private static final boolean DEBUG_THIS = false;

	// Database Name
    private static final String DATABASE_NAME = "current_location.db";
    
    // Database Version
    private static final int DATABASE_VERSION = 1;
    
    // Location table name
    private static final String TABLE_LOCATION = "currentLocation";
    
    // Location Table Columns names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_WHERE = "where_text";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_CURRENT_LOCATION = "current_location";
    
    /**
     * Every column except the id is NOT NULL, so a location with a null place text cannot be
     * stored.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_LOCATION + "(" + COLUMN_ID 
    		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
    		+ COLUMN_LATITUDE + " REAL NOT NULL, "
    		+ COLUMN_LONGITUDE + " REAL NOT NULL, "
    		+ COLUMN_WHERE + " TEXT NOT NULL, "
    		+ COLUMN_TIMESTAMP + " TEXT NOT NULL, "
    		+ COLUMN_CURRENT_LOCATION + " TEXT NOT NULL"
    		+ ");";
    
	/**
	 * The handle is static and shared by all methods. Each method closes it at the end, so the
	 * next call reopens it through getWritableDatabase.
	 */
	private static SQLiteDatabase mDatabase;
	
    private static CurrentLocationDB mInstance = null;
    
    /**
     * Lazily creates the singleton under the class lock. Keeping only the application context
     * stops the helper from holding on to a shorter-lived context.
     */
    public static synchronized CurrentLocationDB getInstance(Context context){
        if (mInstance == null) {
            mInstance = new CurrentLocationDB(context.getApplicationContext());
        }
        return mInstance;
    }
	
    private CurrentLocationDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Dlog.d(CurrentLocationDB.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data.", DEBUG_THIS);
        // Any version change drops the table and recreates it empty, so every stored location is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        onCreate(db);
    }
    
    public UserLocation getCurrentLocation(){
    	UserLocation ul = null;
    	try {
    		if(mDatabase==null || !mDatabase.isOpen()){
    			mDatabase = getWritableDatabase();
    		}
    		// Sorts on the timestamp text rather than the id. The text from getCurrentTimeString
    		// starts with a fixed-width date and time, so text order follows time order.
    		String sql = "SELECT " + COLUMN_CURRENT_LOCATION + " FROM " + TABLE_LOCATION + " ORDER BY " + COLUMN_TIMESTAMP + " DESC LIMIT 1";
    		Dlog.d("CurrentLocationDB.getAllLocations()", "DB QUERY: " + sql, DEBUG_METHOD_CALLS);
    		Cursor cursor = mDatabase.rawQuery(sql, null);
    		if(cursor!=null){
    			Dlog.d("CurrentLocationDB.getCurrentLocation()", "Num Rows: " + cursor.getCount(), DEBUG_METHOD_CALLS);
    			// On an empty table moveToFirst is false, nothing is decoded and the method
    			// returns null.
    			if(cursor.moveToFirst()){
    				try {
    					GsonBuilder gsonb = new GsonBuilder();
    					Gson gson = gsonb.create();
    					String json = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_LOCATION));
    					// A row whose JSON cannot be decoded is caught here, leaving the result
    					// null.
    					ul = gson.fromJson(json, UserLocation.class);
    					Dlog.d("CurrentLocationDB.getAllLocations()", "WHERE: " + ul.getWhere(), DEBUG_METHOD_CALLS);
    				} catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    			cursor.close();
    			// Closes the shared handle so the next call opens a fresh one.
    			mDatabase.close();
    		}
    	} catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	// Null when the table is empty, when decoding fails or when any database error was caught.
    	return ul;
    }
    
    /**
     * Returns every stored location in the order the query yields them, with no ORDER BY. Unlike
     * the other methods, errors from opening or querying are not caught here and reach the caller.
     */
    public ArrayList<UserLocation> getAllLocations(){
    	
    	if(mDatabase==null || !mDatabase.isOpen()){
			mDatabase = getWritableDatabase();
		}
		String sql = "SELECT " + COLUMN_CURRENT_LOCATION + " FROM " + TABLE_LOCATION;
		Dlog.d("CurrentLocationDB.getAllLocations()", "DB QUERY: " + sql, DEBUG_METHOD_CALLS);
		ArrayList<UserLocation> locations = new ArrayList<UserLocation>();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		if(cursor!=null){
			Dlog.d("CurrentLocationDB.getAllLocations()", "Num Rows: " + cursor.getCount(), DEBUG_METHOD_CALLS);
			if(cursor.moveToFirst()){
				do {
					// The try is per row, so one undecodable row is skipped and the loop goes on
					// to the next.
					try {
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						String json = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_LOCATION));
						UserLocation ul = gson.fromJson(json, UserLocation.class);
						locations.add(ul);
					} catch(Exception e){
						e.printStackTrace();
					}
				} while(cursor.moveToNext());
			}
			cursor.close();
			mDatabase.close();
		}
		
		return locations;
	}
    
    public void addCurrentLocation(UserLocation ul){
    	
		Dlog.d("CurrentLocationDB.addCurrentLocation()", "Called", DEBUG_METHOD_CALLS);
		try{
			if(mDatabase==null || !mDatabase.isOpen()){
				mDatabase = getWritableDatabase();
			}
			String gsonLocation = null;
			try {
				GsonBuilder gson = new GsonBuilder();
				// The builder changes itself, so ignoring the return value is enough. Without this
				// setting, Gson throws on NaN or infinite doubles, and the location would not be
				// stored.
				gson.serializeSpecialFloatingPointValues();
	    		gsonLocation = gson.create().toJson(ul);
			} catch(Exception e){
				e.printStackTrace();
			}
			// Inserts only when serialization produced text. If toJson threw, gsonLocation stays
			// null and no row is written.
			if(!TextUtils.isEmpty(gsonLocation)){
				ContentValues values = new ContentValues();
				// Latitude, longitude and place are copied into their own columns, but the read
				// methods use only the JSON column.
				values.put(COLUMN_LATITUDE, ul.getLatitude());
				values.put(COLUMN_LONGITUDE, ul.getLongitude());
				values.put(COLUMN_WHERE, ul.getWhere());
				values.put(COLUMN_TIMESTAMP, getCurrentTimeString());
				values.put(COLUMN_CURRENT_LOCATION, gsonLocation);
				
				Dlog.d("CurrentLocationDB.addCurrentLocation()", "WHERE: " + ul.getWhere(), DEBUG_METHOD_CALLS);
				// The row id returned by insert is not checked.
				mDatabase.insert(TABLE_LOCATION, null, values);
			}
			mDatabase.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
    @SuppressWarnings("deprecation")
	private String getCurrentTimeString(){
		// Timestamp.toString gives a fixed-width date and time followed by a fraction of a second,
		// which is the text the newest-first query sorts on.
		return new Timestamp(new Date().getTime()).toString();
	}
}
