/*
 * Stores business listings as JSON text in one SQLite table, each row tagged with an integer group
 * type and a timestamp string. Callers get the single helper from getInstance, and every method
 * works through the shared static sDatabase. Each method reopens sDatabase if it is null or
 * closed, and on most paths closes it before returning, so no connection stays open between calls.
 * Inserts and timestamp updates write getDateTime's text, and that text drives the newest-first
 * listing order and the choice of row in removeOldestListing. removeOldestListing calls
 * getMinDatetimeByGroupType first, which closes the database, so it must reopen before deleting.
 */
package com.zalrera.yp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrera.yp.model.BusinessListing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utilities.log.Dlog;

public class ListingsDB extends SQLiteOpenHelper
{
	private static final boolean DEBUG_THIS = false;
	private static final boolean DEBUG_METHOD_CALLS = false;

	private static final String CLASS_NAME = ListingsDB.class.getName();
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every stored listing.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "fav_his.db";
	/**
	 * Built lazily by getInstance; the constructor is private, so this is the only instance.
	 */
	private static ListingsDB sInstance;
	/**
	 * Shared by all methods and replaced by a fresh getWritableDatabase() whenever it is null or
	 * has been closed by an earlier call.
	 */
	private static SQLiteDatabase sDatabase = null;
	
	private static final String TABLE_LISTINGS = "businessListings";

	// columns
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_BUSINESS_ID = "business_id";
	private static final String COLUMN_LISTING = "listing";
	private static final String COLUMN_LISTING_GROUP_TYPE = "listing_group_type";
	private static final String COLUMN_DATE_TIME = "added_datetime";
	
	/**
	 * added_datetime has no declared type and its CURRENT_TIMESTAMP default applies only when an
	 * insert omits it; the one insert here always supplies getDateTime's value.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_LISTINGS
			+ "(" 
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_BUSINESS_ID + " TEXT NOT NULL, " 
			+ COLUMN_LISTING + " TEXT NOT NULL, "
			+ COLUMN_LISTING_GROUP_TYPE + " INTEGER NOT NULL, "
			+ COLUMN_DATE_TIME + " DEFAULT CURRENT_TIMESTAMP" + ");";
	
	/**
	 * synchronized so that two threads making the first call cannot each build a separate helper.
	 */
	public static synchronized ListingsDB getInstance(Context context) 
	{
		// Use the application context to avoid leaking activity context
	    if (sInstance == null) 
	    { 
	    	sInstance = new ListingsDB(context.getApplicationContext()); 
	    }
	        
	    return sInstance;
	}

	private ListingsDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Dlog.d(CLASS_NAME + ".onCreate()", "Called", DEBUG_METHOD_CALLS);
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Dlog.d(CLASS_NAME + ".onUpgrade()", "Called", DEBUG_METHOD_CALLS);
		Dlog.d(CLASS_NAME + ".onUpgrade()", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data", DEBUG_THIS);
		// Drops and recreates the table for any version change, so the schema is reset rather than
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTINGS);
		onCreate(db);
	}
	
	/**
	 * Returns true only when a row was inserted. A null or empty businessID or listing skips the
	 * insert and returns false. business_id has no unique constraint, so repeated calls add
	 * separate rows.
	 */
	public boolean addBusinessListingByGroupType(String businessID, String businessListing, int groupType)
	{
		Dlog.d(CLASS_NAME + ".addBusinessListingByGroupType()", "Called", DEBUG_METHOD_CALLS);
		
		boolean listingAdded = false;
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}		
		
		if(!TextUtils.isEmpty(businessID) && !TextUtils.isEmpty(businessListing))
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_BUSINESS_ID, businessID);
			values.put(COLUMN_LISTING, businessListing);
			values.put(COLUMN_LISTING_GROUP_TYPE, groupType);
			values.put(COLUMN_DATE_TIME, getDateTime());
			// insert returns the new row ID, or -1 when the insert fails.
			long rowAdded = sDatabase.insert(TABLE_LISTINGS, null, values);
			
			if(rowAdded > -1)
			{
				listingAdded = true;
			}
			
			sDatabase.close();
		}
		else
		{
			sDatabase.close();
		}
		
		return listingAdded;
	}
	
	/**
	 * listingID is bound against _id, the autoincrement row key, not against business_id. Returns
	 * null when no row matches or the JSON cannot be parsed.
	 */
	public BusinessListing getListingByListingID(int listingGroupType, String listingID)
	{
		Dlog.d(CLASS_NAME + ".getListingByListingID()", "Called", DEBUG_METHOD_CALLS);
		
		BusinessListing business = null;
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		String query = "SELECT " + COLUMN_LISTING + " FROM " + TABLE_LISTINGS + " WHERE " + COLUMN_LISTING_GROUP_TYPE + "=" + String.valueOf(listingGroupType)
				+ " AND " + COLUMN_ID + "=?";
		
		Dlog.d(CLASS_NAME + " QUERY", query, DEBUG_THIS);
	
		Cursor cursor = sDatabase.rawQuery(query, new String[] { String.valueOf(listingID) });
		
		if(cursor != null)
		{
			String rowCount = String.valueOf(cursor.getCount());
			
			Dlog.d(CLASS_NAME + ".getListingByListingID()", "Num Rows: " + rowCount, DEBUG_THIS);
			
			if(cursor.moveToFirst())
			{
				// Gson parse errors are caught here, so a malformed row yields null instead of an
				// exception.
				try
				{					
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					String json = cursor.getString(cursor.getColumnIndex(COLUMN_LISTING));
					Dlog.d(CLASS_NAME + ".getListingByListingID()", json, DEBUG_THIS);
					business = gson.fromJson(json, BusinessListing.class);		
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if(business != null)
				{					
					// The message string is built before Dlog.d runs, whatever DEBUG_THIS is, so
					// getDetails() is called on every successful parse.
					Dlog.d(CLASS_NAME + ".getListingByListingID()", "Business Name Retrieved: " + business.getDetails().getBusinessName(), DEBUG_THIS);
					
					cursor.close();
					sDatabase.close();
				}
				else
				{
					sDatabase.close();
					cursor.close();
				}
			}
			else
			{
				sDatabase.close();
				cursor.close();
			}
		}
		else
		{
			business = null;
		}
		
		return business;
	}
	
	/**
	 * Deletes every row of the group. Returns false when the group was already empty.
	 */
	public boolean removeListingsByGroupType(int groupType)
	{
		Dlog.d(CLASS_NAME + ".removeListingsByGroupType()", "Called", DEBUG_METHOD_CALLS);
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		boolean removed = false;
		
		int numRowsAffected = sDatabase.delete(TABLE_LISTINGS, COLUMN_LISTING_GROUP_TYPE + "=" + String.valueOf(groupType), null);			
		
		Dlog.d(CLASS_NAME + ".removeListingsByGroupType()", "NUM ROWS: " + String.valueOf(numRowsAffected), DEBUG_THIS);
		
		sDatabase.close();
				
		if(numRowsAffected > 0)
		{
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Matches business_id in every group type, so a listing saved under several groups is removed
	 * from all of them.
	 */
	public boolean removeListingById(String id)
	{
		Dlog.d(CLASS_NAME + ".removeListingsById()", "Called", DEBUG_METHOD_CALLS);
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		boolean removed = false;
		
		int numRowsAffected = sDatabase.delete(TABLE_LISTINGS, COLUMN_BUSINESS_ID + "=?", new String[] { String.valueOf(id) });			
		
		Dlog.d(CLASS_NAME + ".removeListingsById()", "NUM ROWS: " + String.valueOf(numRowsAffected), DEBUG_THIS);
		
		sDatabase.close();
				
		if(numRowsAffected > 0)
		{
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Restricts the delete to one group, leaving rows with the same business_id in other groups.
	 */
	public boolean removeListingByIdAndGroupType(String id, int groupType)
	{
		Dlog.d(CLASS_NAME + ".removeListingsById()", "Called", DEBUG_METHOD_CALLS);
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		boolean removed = false;
		
		int numRowsAffected = sDatabase.delete(TABLE_LISTINGS, COLUMN_BUSINESS_ID + "=?" + " AND " + COLUMN_LISTING_GROUP_TYPE
				+ "=" + String.valueOf(groupType), new String[] { String.valueOf(id) });			
		
		Dlog.d(CLASS_NAME + ".removeListingsById()", "NUM ROWS: " + String.valueOf(numRowsAffected), DEBUG_THIS);
		
		sDatabase.close();
				
		if(numRowsAffected > 0)
		{
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Returns listings newest first, using the text order of added_datetime. An empty group gives
	 * an empty list, never null. Rows that parse to null are skipped. Unlike
	 * getListingByListingID, a Gson exception is not caught here and leaves the method.
	 */
	public ArrayList<BusinessListing> getListingsByGroupType(int groupType)
	{
		Dlog.d(CLASS_NAME + ".getListingsByGroupType()", "Called", DEBUG_METHOD_CALLS);
		
		ArrayList<BusinessListing> businessArrayList = new ArrayList<BusinessListing>();
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		String queryString = "SELECT " + COLUMN_LISTING + " FROM " + TABLE_LISTINGS + " WHERE " + COLUMN_LISTING_GROUP_TYPE + "=" + String.valueOf(groupType)
				+ " ORDER BY " + COLUMN_DATE_TIME + " DESC";

		Dlog.d(CLASS_NAME + ".getListingsByGroupType()", "QUERY: " + queryString, DEBUG_THIS);
		
		int numRows = 0;
		
		Cursor cursor = sDatabase.rawQuery(queryString, null);
		
		if (cursor != null)
		{
			numRows = cursor.getCount();
			
			Dlog.d(CLASS_NAME + ".getListingsByGroupType()", "NUM ROWS: " + String.valueOf(numRows), DEBUG_THIS);
			
			if (cursor.moveToFirst()) 
			{
				do 
				{
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					String json = cursor.getString(cursor.getColumnIndex(COLUMN_LISTING));
					Dlog.d(CLASS_NAME + ".getListingsByGroupType()", json, DEBUG_THIS);
					BusinessListing business = gson.fromJson(json, BusinessListing.class);
					
					if(business != null)
					{
						Dlog.d(CLASS_NAME + ".getListingsByGroupType()", "LISTING NAME RETRIEVED: " + business.getDetails().getBusinessName(), DEBUG_THIS);											
						businessArrayList.add(business);
					}
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		sDatabase.close();
		
		Dlog.d(CLASS_NAME + ".getListingsByGroupType()", "LISTING_COUNT: " + String.valueOf(businessArrayList.size()), DEBUG_THIS);
		
		return businessArrayList;
	}
	
	/**
	 * Returns 1 when the group holds a row with this business_id, 5 when it holds none, 4 for a
	 * null or empty ID, and 0 when SQLite throws.
	 */
	public int checkIfListingExists(int groupType, String businessID)
	{
		Dlog.d("ListingsDB.checkIfListingExists()", "CALLED");
		
		if(!TextUtils.isEmpty(businessID))
		{
			if(sDatabase == null || !sDatabase.isOpen())
			{
				sDatabase = getWritableDatabase();
			}
			
			try
			{
				int count = 0;
					
				String query = "SELECT " + COLUMN_LISTING + " FROM " + TABLE_LISTINGS + " WHERE " + COLUMN_LISTING_GROUP_TYPE + "=" + String.valueOf(groupType)
						+ " AND " + COLUMN_BUSINESS_ID + "=?";
					
				Dlog.d(CLASS_NAME + ".checkIfListingExists()", "QUERY: " + query, DEBUG_THIS);
				
				Cursor cursor = sDatabase.rawQuery(query, new String[] { businessID });
				
				// Only the row count is used; the selected listing column is never read.
				count = cursor.getCount();
				
				if(count > 0)
				{
					cursor.close();
					sDatabase.close();
					return 1;
				}
				else
				{
					cursor.close();
					sDatabase.close();
					return 5;
				}
			}
			catch(SQLiteException e)
			{
				Dlog.d("ListingsDB", e.getMessage());
				return 0;
			}
		}
		else
		{
			if(sDatabase != null)
			{
				sDatabase.close();
			}
			
			return 4;			
		}
	}
	
	/**
	 * Rewriting added_datetime with the current time moves the listing to the front of
	 * getListingsByGroupType and away from the minimum picked by removeOldestListing. Here
	 * listingID is matched against business_id, not _id. Returns true when at least one row
	 * changed.
	 */
	public boolean updateTimestampOnListing(int groupType, String listingID)
	{
		Dlog.d(CLASS_NAME + ".updateTimestampOnListing()", "Called", DEBUG_METHOD_CALLS);
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		boolean result = false;
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE_TIME, getDateTime());
		String WHERE = COLUMN_LISTING_GROUP_TYPE + "=" + groupType + " AND " + COLUMN_BUSINESS_ID + "=?";
		
		int numRowsEffected = sDatabase.update(TABLE_LISTINGS, values, WHERE, new String[] { String.valueOf(listingID) });
		
		Dlog.d(CLASS_NAME + ".updateTimestampOnListing()", "NUM ROWS: " + String.valueOf(numRowsEffected), DEBUG_THIS);
		
		sDatabase.close();
		
		if(numRowsEffected > 0)
		{
			result = true;
		}
		
		return result;
	}
	
	public int getListingsCountByGroupType(int listingGroupType)
	{
		Dlog.d(CLASS_NAME + ".getListingsCountByGroupType()", "Called", DEBUG_METHOD_CALLS);
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		int count = 0;
		
		// COUNT(*) always yields exactly one row, so an empty group gives 0 instead of no row.
		String query = "SELECT COUNT(*) FROM " + TABLE_LISTINGS + " WHERE " + COLUMN_LISTING_GROUP_TYPE + "=" + String.valueOf(listingGroupType);
		
		Dlog.d(CLASS_NAME + "getListingsCountByGroupType()", "QUERY: " + query, DEBUG_THIS);
		
		Cursor cursor = sDatabase.rawQuery(query, null);
		
		if(cursor != null && cursor.moveToFirst())
		{
			if(cursor.getCount() > 0 && (cursor.getColumnCount() > 0))
			{
				count = cursor.getInt(0);
			}
			
			Dlog.d(CLASS_NAME + ".getListingsCountByGroupType()", "COUNT: " + String.valueOf(count), DEBUG_THIS);
		
			cursor.close();
			sDatabase.close();
		}
		else
		{
			sDatabase.close();
		}
		
		return count;
	}
	
	/**
	 * Returns 3 when at least one row was deleted and 6 otherwise, including for an empty group.
	 */
	public int removeOldestListing(int groupType)
	{
		Dlog.d(CLASS_NAME + ".removeOldestListing()", "Called", DEBUG_METHOD_CALLS);
		
		// Must run before the isOpen check below, because this call closes sDatabase.
		String datetime = getMinDatetimeByGroupType(groupType);
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		int numRowsAffected = 0;
		
		// Every row in the group whose timestamp equals the minimum is deleted, so two listings
		// saved in the same millisecond both go. If the group is empty, datetime is null and the
		// clause compares against the text 'null', which matches no stored timestamp.
		String queryString = "DELETE FROM " + TABLE_LISTINGS + " WHERE " + COLUMN_LISTING_GROUP_TYPE + "=" + groupType 
				+ " AND " + COLUMN_DATE_TIME + "=" + "'" + datetime + "'";
		
		Dlog.d(CLASS_NAME + ".removeOldestListing()", "QUERY: " + queryString, DEBUG_THIS);
		
		// The same WHERE clause as the logged statement above is run through delete(), which
		// returns the number of rows removed. The timestamp is bound as text, 'null' included.
		numRowsAffected = sDatabase.delete(TABLE_LISTINGS, COLUMN_LISTING_GROUP_TYPE + "=" + groupType
				+ " AND " + COLUMN_DATE_TIME + "=?", new String[] { String.valueOf(datetime) });
		
		Dlog.d(CLASS_NAME + ".removeOldestListing()", "NUM ROWS: " + String.valueOf(numRowsAffected), DEBUG_THIS);
		
		sDatabase.close();
		
		int result = 6;
		
		if(numRowsAffected > 0)
		{
			Dlog.d(CLASS_NAME + ".removeOldestListing()", "LISTING REMOVED", DEBUG_THIS);
			
			result = 3;
		}
		else
		{
			Dlog.d(CLASS_NAME + ".removeOldestListing()", "LISTING REMOVAL ERROR", DEBUG_THIS);
			
			result = 6;
		}
		
		return result;
	}
	
	/**
	 * min() compares the stored timestamps as text. For two rows in the same second ending .120
	 * and .450, it returns the .120 one. An empty group still yields one row whose value is SQL
	 * NULL, so getString gives null.
	 */
	private String getMinDatetimeByGroupType(int groupType)
	{
		Dlog.d(CLASS_NAME + ".getMinDatetimeByGroupType()", "Called", DEBUG_METHOD_CALLS);
		
		String datetime = null;
		
		if(sDatabase == null || !sDatabase.isOpen())
		{
			sDatabase = getWritableDatabase();
		}
		
		String queryString = "SELECT min(" + COLUMN_DATE_TIME + ") FROM " + TABLE_LISTINGS 
				+ " WHERE " + COLUMN_LISTING_GROUP_TYPE + "=" + groupType;
		
		Dlog.d(CLASS_NAME + ".getMinDatetimeByGroupType()", "QUERY: " + queryString, DEBUG_THIS);
		
		Cursor cursor = sDatabase.rawQuery(queryString, null);
		
		if(cursor != null && cursor.moveToFirst())
		{
			datetime = cursor.getString(0);
			
			cursor.close();
			sDatabase.close();
			Dlog.d(CLASS_NAME + ".()", "DATETIME: " + datetime, DEBUG_THIS);
		}
		else
		{
			cursor.close();
			sDatabase.close();
		}
		
		return datetime;
	}
	
	/**
	 * The zero-padded, fixed-width "yyyy-MM-dd HH:mm:ss.SSS" layout makes text order match time
	 * order, which ORDER BY ... DESC and min() rely on because the column is compared as text.
	 */
	private String getDateTime() 
	{
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
}
