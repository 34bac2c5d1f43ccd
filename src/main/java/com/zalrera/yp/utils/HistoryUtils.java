/*
 * Keeps search history for each key as a JSON array string in preferences through PrefsManager,
 * with the newest entry first. The save methods read the current array, put the trimmed new entry
 * at the front unless an identical one is already stored, and write the whole array back. The read
 * methods parse it, return at most NV.MAX_SEARCH_SHOWN entries and may store that shortened list.
 * The product methods repeat the same logic, so both pairs work on any key passed in.
 */
package com.zalrera.yp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.yp.vaults.NV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import utilities.PrefsManager;

public class HistoryUtils {

   /**
    * Preference keys, one per history list. Pass one as pPref so each kind of search keeps its own
    * array.
    */
   public static final String BUSINESS_PREF = "businessHistory";
   public static final String LOCATION_HISTORY = "locationHistory";
   public static final String PEOPLE_PREF = "peopleHistory";
   public static final String PRODUCT_PREF = "productHistory";
   public static final String PHONE_PREF = "phoneHistory";

   /**
    * getHistory writes its list back only when it holds at most this many entries. A returned list
    * of 21 or more leaves the stored value as it was.
    */
   private static final int HISTORY_TOP_AMOUNT = 20;

   /**
    * pToSave must not be null, since trim() is called on it first. An entry that is blank after
    * trimming saves nothing. No size limit is applied here; the list is only shortened when it is
    * read.
    */
   public static void saveHistory(Context pContext, String pToSave, String pPref) {
      String previousHistory = PrefsManager.readPreferences(pContext, pPref);
      String newSearch = pToSave.trim();

      JSONArray searchArray = new JSONArray();
      if (!TextUtils.isEmpty(newSearch)) {
         if (previousHistory == null) {
            searchArray.put(newSearch);
            PrefsManager.savePreferences(pContext,pPref, searchArray.toString());
         } else {
            JSONArray existingSearch;
            // If the stored text is not a valid JSON array, the JSONException is swallowed and
            // nothing is written, so the new entry is lost and the old value stays.
            try {
               // An empty stored string is treated as an empty array rather than parsed, because
               // parsing "" throws.
               if (!TextUtils.isEmpty(previousHistory)) {
                  existingSearch = new JSONArray(previousHistory);
               } else {
                  existingSearch = new JSONArray();
               }
               boolean matchFound = false;
               // Each stored entry is compared exactly and case-sensitively. Example: with
               // ["pizza","tacos"] stored, saving " sushi " gives ["sushi","pizza","tacos"], while
               // saving "pizza" changes nothing and does not move it to the front.
               for (int i = 0; i < existingSearch.length(); i++) {
                  //don't save duplicate entries
                  if (existingSearch.getString(i).equals(newSearch)) {
                     matchFound = true;
                  }
               }
               if (!matchFound) {
                  // newest search goes first
                  JSONArray mostRecentSearches = new JSONArray();
                  mostRecentSearches.put(newSearch);
                  for (int i = 0; i < existingSearch.length(); i++) {
                     mostRecentSearches.put(existingSearch.get(i));
                  }
                  PrefsManager.savePreferences(pContext,pPref, mostRecentSearches.toString());
               }
            } catch (JSONException e) {
            }
         }
      }
   }

   /**
    * Returns the stored entries in order and may also rewrite the stored value. Up to
    * NV.MAX_SEARCH_SHOWN entries are kept.
    */
   public static List<String> getHistory(Context pContext, String pPref) {

      // A null or empty stored value returns an empty list without writing anything.
      String previousHistory = PrefsManager.readPreferences(pContext, pPref);
      List<String> myList = new ArrayList<String>();
      if (!TextUtils.isEmpty(previousHistory)) {
         JSONArray previousHistoryArray;
         try {
            previousHistoryArray = new JSONArray(previousHistory);
            for (int i = 0; i < previousHistoryArray.length(); i++) {
               // Once the cap is reached the loop keeps running but adds nothing. Entries are kept
               // from the front, so the newest survive. Example: if the cap were 10 and 15 were
               // stored, the first 10 are returned and, being at most HISTORY_TOP_AMOUNT, replace
               // the stored 15.
               if (myList.size() < NV.MAX_SEARCH_SHOWN) {
                  myList.add(previousHistoryArray.getString(i));
               }
            }
            if (myList.size() <= HISTORY_TOP_AMOUNT) {
               JSONArray mostRecentSearches = new JSONArray();
               for (String entry : myList) {
                  mostRecentSearches.put(entry);
               }
               PrefsManager.savePreferences(pContext, pPref, mostRecentSearches.toString());
            }

         } catch (JSONException e) {
            // A parse failure returns whatever was collected before it and skips the write-back.
            e.printStackTrace();
         }
      }
      return myList;
   }

   /**
    * Follows the same steps and rules as saveHistory.
    */
   public static void saveProductHistory(Context pContext, String pToSave, String pPref) {
       String previousHistory = PrefsManager.readPreferences(pContext, pPref);
       String newSearch = pToSave.trim();

       JSONArray searchArray = new JSONArray();
       if (!TextUtils.isEmpty(newSearch)) {
           if (previousHistory == null) {
               searchArray.put(newSearch);
               PrefsManager.savePreferences(pContext,pPref, searchArray.toString());
           } else {
               JSONArray existingSearch;
               try {
                   if (!TextUtils.isEmpty(previousHistory)) {
                       existingSearch = new JSONArray(previousHistory);
                   } else {
                       existingSearch = new JSONArray();
                   }
                   boolean matchFound = false;
                   for (int i = 0; i < existingSearch.length(); i++) {
                       //don't save duplicate entries
                       if (existingSearch.getString(i).equals(newSearch)) {
                           matchFound = true;
                       }
                   }
                   if (!matchFound) {
                       // newest search goes first
                       JSONArray mostRecentSearches = new JSONArray();
                       mostRecentSearches.put(newSearch);
                       for (int i = 0; i < existingSearch.length(); i++) {
                           mostRecentSearches.put(existingSearch.get(i));
                       }
                       PrefsManager.savePreferences(pContext,pPref, mostRecentSearches.toString());
                   }
               } catch (JSONException e) {
               }
           }
       }
   }

    /**
     * Follows the same steps and rules as getHistory, including the possible write-back.
     */
    public static List<String> getProductHistory(Context pContext, String pPref) {

        String previousHistory = PrefsManager.readPreferences(pContext, pPref);
        List<String> myList = new ArrayList<String>();
        if (!TextUtils.isEmpty(previousHistory)) {
            JSONArray previousHistoryArray;
            try {
                previousHistoryArray = new JSONArray(previousHistory);
                for (int i = 0; i < previousHistoryArray.length(); i++) {
                    if (myList.size() < NV.MAX_SEARCH_SHOWN) {
                        myList.add(previousHistoryArray.getString(i));
                    }
                }
                if (myList.size() <= HISTORY_TOP_AMOUNT) {
                    JSONArray mostRecentSearches = new JSONArray();
                    for (String entry : myList) {
                        mostRecentSearches.put(entry);
                    }
                    PrefsManager.savePreferences(pContext, pPref, mostRecentSearches.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return myList;
    }

   /**
    * Stores null under the key rather than an empty array.
    */
   public static void clearHistory(Context pContext, String pPref) {
      PrefsManager.savePreferences(pContext, pPref, null);

   }
}
