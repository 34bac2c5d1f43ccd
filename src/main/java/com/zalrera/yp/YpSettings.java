/*
 * Stores app data for one Context. String preferences go to SharedPreferences. Two
 * business-listing lists, "history" and "favorite", are each kept as a serialized ArrayList of
 * JSON strings in a private file, history.ayp or favorite.ayp. Every static method reads the
 * static mCtx, so a YpSettings must be constructed before any of them is called. Saving reads the
 * whole list, changes it and writes the whole file back. A file that is missing or unreadable is
 * replaced with an empty list by createFilesForSaving, and reading turns each JSON string back
 * into a BusinessListing with Gson.
 */
package com.zalrera.yp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrera.movies.utils.Utils;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.ui.Directory;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class YpSettings {
       
        public static final String PREFS_FILE = "avPrivateSettings";
        
        public static final String MOSAIC_TILES_FILE = "avMosaicTiles";
        
        public static final String DID_ASK_TO_ENABLE_LOCATION_PROVIDERS = "didAskToEnableLocationProviders";
        
        public static final String DID_SHOW_FIRST_TIME_POPUP_LISTINGS = "didShowFirstTimePopupListings";
        public static final String DID_SHOW_FIRST_TIME_POPUP_DIRECTORY = "didShowFirstTimePopupDirectory";
        public static final String DID_RESET_FIRST_TIME_POPUP_DIRECTORY = "didResetFirstTimePopupDirectory";
        public static final String DID_SHOW_FIRST_TIME_POPUP_MOVIES = "didShowFirstTimePopupMovies";
        
        /**
         * Result codes for saveBusinessListing, so a duplicate can be reported separately from a
         * failure.
         */
        public static final int LISTING_SAVE_ERROR = 2;
        public static final int LISTING_SAVED = 0;
        public static final int LISTING_ALREADY_THERE = 1;
        
        /**
         * The list is trimmed before the new entry is added, so a save can leave MAX_LISTINGS + 1
         * entries. A list of 100 is not trimmed and becomes 101. A list of 101 is cut to 100 and
         * then also becomes 101.
         */
        private static final int MAX_LISTINGS = 100;
        
        
        /**
         * This field is shared by all static methods. Each new YpSettings overwrites it, so the
         * Context passed to the most recent constructor is the one used.
         */
        private static Context mCtx;
        
        public YpSettings(Context ctx){
                mCtx=ctx;
        }

        
        
        /**
         * Each key gets its own SharedPreferences file, named after the key, which holds one entry
         * under that same key. Mode 0 is MODE_PRIVATE, and commit() writes synchronously before
         * returning.
         */
        public static void savePreferences(String customField, String customValue ) throws IOException {                
                SharedPreferences settings = mCtx.getSharedPreferences(customField, 0);
                SharedPreferences.Editor editor = settings.edit();        
                editor.putString(customField,customValue);
                editor.commit();
        }
        
        /**
         * Pass the same key used with savePreferences, because the key also names the file. When
         * nothing is stored, "currentView" returns "search", "currentSearch" returns
         * Directory.getRadioButtonsIds(0), and any other key returns "".
         */
        public static String readPreferences(String customField) throws IOException {
                
                SharedPreferences settings = mCtx.getSharedPreferences(customField, 0);                
                String customValue ="";
                if (customField.equals("currentView")) customValue=settings.getString(customField, "search");
                else if (customField.equals("currentSearch")) customValue=settings.getString(customField, Directory.getRadioButtonsIds(0));
                else customValue=settings.getString(customField, "");
                
                return customValue;
        }


        /**
         * Both paths end with an empty list in the file. The normal path reads the list, clears it
         * and writes it back. Any exception, such as the file not existing yet, goes to
         * createFilesForSaving, which writes an empty list itself. Only "history" and "favorite"
         * are mapped to files.
         */
        public static void clearAllBusinessListings(String file) {
                
                FileInputStream fis=null;
                try {
                        if (file.equals("history")) fis = mCtx.openFileInput("history.ayp");
                        if (file.equals("favorite")) fis = mCtx.openFileInput("favorite.ayp");                    
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        ArrayList<String> feeds = (ArrayList<String>) ois.readObject();
                        ois.close();
                        feeds.clear();
                        FileOutputStream fos=null;
                        if (file.equals("history")) fos = mCtx.openFileOutput("history.ayp", 0);
                        if (file.equals("favorite")) fos = mCtx.openFileOutput("favorite.ayp", 0);
                        
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(feeds);
                        oos.close();      
                        
                } catch (Exception e) {
                        // Closes the input stream when the failure happened before ois.close()
                        // ran.
                        Utils.closeQuietly(fis);
                        createFilesForSaving(file);    
                }

        }
        
        /* writes an empty list to the file; returns it, or null if writing failed */
        private static ArrayList<String> createFilesForSaving(String caller)
        {
        	// The result stays null when openFileOutput or the write throws an IOException, and
        	// callers read null as "no list was created".
        	ArrayList<String> feeds=null;
      	    try {
                 ArrayList<String> emptyFeeds = new ArrayList<String>();
                 FileOutputStream fos=null;
                 if (caller.equals("history")) fos = mCtx.openFileOutput("history.ayp", 0);
                 if (caller.equals("favorite")) fos = mCtx.openFileOutput("favorite.ayp", 0);
                        
                 ObjectOutputStream oos = new ObjectOutputStream(fos);
                 oos.writeObject(emptyFeeds);
                 oos.close();   
                 feeds = emptyFeeds;
      	    }catch(IOException ioe){}
        	return feeds;
        	
        }
        
        
        /**
         * A null listing, or a listing whose getJson returns null, gives LISTING_SAVE_ERROR and
         * leaves the file untouched. Duplicates are found by exact equality of the JSON strings,
         * so a listing whose JSON differs in any character is stored as a new entry.
         */
        public static int saveBusinessListing(BusinessListing businessListing, String file) {
                int returnValue=LISTING_SAVE_ERROR;
                if (businessListing!=null) {
                        
                           String json = businessListing.getJson();   
                           
                           if (json!=null) {                                 
                                   FileInputStream fis=null;
                                   try {
                                           if (file.equals("history")) fis = mCtx.openFileInput("history.ayp");
                                           if (file.equals("favorite")) fis = mCtx.openFileInput("favorite.ayp");
                                           ObjectInputStream ois = new ObjectInputStream(fis);
                                           @SuppressWarnings("unchecked")
                                           ArrayList<String> feeds = (ArrayList<String>) ois.readObject();
                                           ois.close();
                                           
                                           // New entries are appended, so the newest ones are at
                                           // the end and are the ones kept. With 130 stored,
                                           // subList(30, 130) keeps 100, and the add below makes
                                           // 101.
                                           if (feeds.size()>MAX_LISTINGS){
                                                   feeds = new ArrayList<String>(feeds.subList(feeds.size()-MAX_LISTINGS, feeds.size()));
                                           }
                                           
                                           if (!feeds.contains(json)) {
                                                   returnValue=LISTING_SAVED;
                                                   feeds.add(json);                                                                                                                                                               
                                           }
                                           else returnValue=LISTING_ALREADY_THERE;                                                
                                                
                                           
                                           // The file is rewritten for LISTING_ALREADY_THERE too,
                                           // so a trimmed list is saved in that case as well.
                                           FileOutputStream fos=null;
                                           if (file.equals("history")) fos = mCtx.openFileOutput("history.ayp", 0);
                                           if (file.equals("favorite")) fos = mCtx.openFileOutput("favorite.ayp", 0);
                                           
                                           ObjectOutputStream oos = new ObjectOutputStream(fos);
                                           oos.writeObject(feeds);
                                           oos.close();   
                                   } catch (Exception e) {
                                    Utils.closeQuietly(fis);
                                	//There was an exception(probably file didn't exist). Create new file and write fetched json
                                    try {
                                      // createFilesForSaving has already written an empty list, so
                                      // writing again with json added leaves a one-element list.
                                      // Whatever the old file held is discarded.
                                      ArrayList<String> feeds1 = createFilesForSaving(file);
                                      if (feeds1!=null){
                                           	feeds1.add(json);
                                            returnValue=LISTING_SAVED;
                                      }
                                      // When feeds1 is null, returnValue keeps its initial value,
                                      // LISTING_SAVE_ERROR.
                                      FileOutputStream fos=null;
                                      if (file.equals("history")) fos = mCtx.openFileOutput("history.ayp", 0);
                                      if (file.equals("favorite")) fos = mCtx.openFileOutput("favorite.ayp", 0);
                               
                                      ObjectOutputStream oos = new ObjectOutputStream(fos);
                                      oos.writeObject(feeds1);
                                      oos.close();   
                                    }catch (IOException ex) {
                                      ex.printStackTrace();
                                      // Overrides the LISTING_SAVED set above when this rewrite
                                      // fails.
                                      returnValue=LISTING_SAVE_ERROR;
                                    }
                                   }                                         
                 
                           }
                }
                
                
                
                return returnValue;
        }

        /**
         * Listings come back in stored order, oldest first, and an empty stored list gives an
         * empty ArrayList. Failures to open or parse the file are caught inside, and the method
         * returns null for them.
         */
        public static ArrayList<BusinessListing> getSavedBusinessListings(String file) throws Exception {
                
                FileInputStream fis = null;
                try{
                        // see what we have stored
                        if (file.equals("history")) fis = mCtx.openFileInput("history.ayp");
                        if (file.equals("favorite")) fis = mCtx.openFileInput("favorite.ayp");
                        
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        @SuppressWarnings("unchecked")
                        ArrayList<String> feeds = (ArrayList<String>) ois.readObject();
                        ois.close();
                        ArrayList<BusinessListing> businessListings = new ArrayList<BusinessListing>();
                        
                        // Each BusinessListing is rebuilt by Gson from the JSON that getJson
                        // produced when it was saved, so the round trip depends on those two
                        // formats matching.
                        Gson gson = new Gson();
                    
                        
                        for (String s : feeds){                        
                            businessListings.add(gson.fromJson(s, BusinessListing.class));                          
                        }

                        return businessListings;
                        
                }catch(Exception e){
                            Utils.closeQuietly(fis);
                            e.printStackTrace();
                            Log.d("ListError:", e.getMessage());
                 }
                
                
                return null;        
                
        }

		/**
		 * Replaces the whole file with the given listings in their given order. Unlike
		 * saveBusinessListing, it neither trims to MAX_LISTINGS nor skips duplicates. It returns
		 * false when an exception is caught.
		 */
		public static boolean saveUpdatedList(
				ArrayList<BusinessListing> currentListings, String file) {

            try{
                         // rewrite the stored listings
                         ArrayList<String> listJson = new ArrayList<String>();
                         for (BusinessListing listing : currentListings){
                             listJson.add(listing.getJson());
                         }
                         

                         FileOutputStream fos=null;
                         if (file.equals("history")) fos = mCtx.openFileOutput("history.ayp", 0);
                         if (file.equals("favorite")) fos = mCtx.openFileOutput("favorite.ayp", 0);
                    
            
                         ObjectOutputStream oos = new ObjectOutputStream(fos);
                         oos.writeObject(listJson);
                         oos.close();         
                         return true;
          
                    }catch(Exception e){
                         e.printStackTrace();
                         Log.d("ListError:", e.getMessage());
                         return false;
            }
			
		}
        
}
