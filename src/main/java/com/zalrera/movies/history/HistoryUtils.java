package com.zalrera.movies.history;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.NVault;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import utilities.PrefsManager;

/**
 * Stores search history for each preference key as a JSON array string, newest entry first.
 */
public class HistoryUtils {

	public static final String PEOPLE_PREF = "peopleHistory";
	public static final String BUSINESS_PREF = "businessHistory";
	public static final String LOCATION_HISTORY = "locationHistory";
	public static final String PHONE_PREF = "phoneHistory";
	public static final String PRODUCT_PREF = "productHistory";
	private static final int HISTORY_TOP_AMOUNT = 20;

	/**
	 * Will be called to store latest searches and write that to shared pref
	 */
	public static void saveHistory(Context ctx, String newSearch, String key) {
		String recentSearch = PrefsManager.readPreferences(ctx, key);
		// A null search throws here. Blank or whitespace-only input is then ignored.
		String newStr = newSearch.trim();

		JSONArray jArray = new JSONArray();
		if (!TextUtils.isEmpty(newStr)) {
			// With no stored value yet, the history starts as a one-element array.
			if (recentSearch == null) {
				jArray.put(newStr);
				PrefsManager.savePreferences(ctx, key, jArray.toString());
			} else {
				// If the stored JSON is malformed, nothing is written and the old value stays.
				try {
					JSONArray jArrayExisting;
					// An empty stored string is treated as an empty history.
					if (!TextUtils.isEmpty(recentSearch)) {
						jArrayExisting = new JSONArray(recentSearch);
					} else {
						jArrayExisting = new JSONArray();
					}
					ArrayList<String> tmp = new ArrayList<String>();

					// get all arrays of history except the one we're putting in
					boolean hasMatch = false;
					// Dropping the earlier copy moves a repeated search to the front. For example,
					// [a, b, c] plus b gives [b, a, c].
					for (int i = 0; i < jArrayExisting.length(); i++) {
						if (!jArrayExisting.getString(i).equals(newStr)) {
							tmp.add(jArrayExisting.get((i)).toString());
						}
					}

					// put existing history
					jArrayExisting = new JSONArray(tmp);

					// check if duplicate
					for (int i = 0; i < jArrayExisting.length(); i++) {
						if (jArrayExisting.getString(i).equals(newStr)) {
							hasMatch = true;
						}
					}

					if (!hasMatch) {
						JSONArray jArrayReversed = new JSONArray();
						jArrayReversed.put(newStr);

						for (int i = 0; i < jArrayExisting.length(); i++) {
							jArrayReversed.put(jArrayExisting.get(i));
						}

						PrefsManager.savePreferences(ctx, key,
								jArrayReversed.toString());
					}
				} catch (JSONException e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Will be called to get history as List<String>
	 * 
	 */
	public static List<String> getHistory(Context ctx, String key) {
		String recentSearch = PrefsManager.readPreferences(ctx, key);
		List<String> tmpList = new ArrayList<String>();

		if (!TextUtils.isEmpty(recentSearch)) {
			try {
				JSONArray jArrayExisting = new JSONArray(recentSearch);
				// Stops once the list holds NVault.MAX_SEARCH_SHOWN entries, or when the
				// array ends.
				for (int i = 0; i < jArrayExisting.length()
						&& tmpList.size() < NVault.MAX_SEARCH_SHOWN; i++) {
					tmpList.add(jArrayExisting.getString(i));
				}

				// need to readjust things if history is > 20 for future here
				if (tmpList.size() <= HISTORY_TOP_AMOUNT) {
					JSONArray jArrayExisting2 = new JSONArray();
					for (String str : tmpList) {
						jArrayExisting2.put(str);
					}

					// rewrite to sharedpref
					PrefsManager.savePreferences(ctx, key,
							jArrayExisting2.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tmpList;
	}

	/**
	 * Will be called to store latest PRODUCT searches and write that to shared
	 * pref
	 */
	public static void saveProductHistory(Context ctx, String newSearch,
			String key) {
		String recentSearch = PrefsManager.readPreferences(ctx, key);
		String newStr = newSearch.trim();

		JSONArray jArray = new JSONArray();
		if (!TextUtils.isEmpty(newStr)) {
			if (recentSearch == null) {
				jArray.put(newStr);
				PrefsManager.savePreferences(ctx, key, jArray.toString());
			} else {
				try {
					JSONArray jArrayExisting;
					if (!TextUtils.isEmpty(recentSearch)) {
						jArrayExisting = new JSONArray(recentSearch);
					} else {
						jArrayExisting = new JSONArray();
					}

					// Unlike saveHistory, a repeated product search stays where it is and nothing
					// is written.
					boolean hasMatch = false;
					// check if duplicate
					for (int i = 0; i < jArrayExisting.length(); i++) {
						if (jArrayExisting.getString(i).equals(newStr)) {
							hasMatch = true;
						}
					}

					if (!hasMatch) {
						JSONArray jArrayReversed = new JSONArray();
						jArrayReversed.put(newStr);

						for (int i = 0; i < jArrayExisting.length(); i++) {
							jArrayReversed.put(jArrayExisting.get(i));
						}

						PrefsManager.savePreferences(ctx, key,
								jArrayReversed.toString());
					}
				} catch (JSONException e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Will be called to get PRODUCT history as List<String>
	 * 
	 */
	public static List<String> getProductHistory(Context ctx, String key) {
		// Uses the same read limit and rewrite rule as getHistory.
		String recentSearch = PrefsManager.readPreferences(ctx, key);
		List<String> tmpList = new ArrayList<String>();

		if (!TextUtils.isEmpty(recentSearch)) {
			try {
				JSONArray jArrayExisting = new JSONArray(recentSearch);
				for (int i = 0; i < jArrayExisting.length()
						&& tmpList.size() < NVault.MAX_SEARCH_SHOWN; i++) {
					tmpList.add(jArrayExisting.getString(i));
				}

				// need to readjust things if history is > 20 for future here
				if (tmpList.size() <= HISTORY_TOP_AMOUNT) {
					JSONArray jArrayExisting2 = new JSONArray();
					for (String str : tmpList) {
						jArrayExisting2.put(str);
					}

					// rewrite to sharedpref
					PrefsManager.savePreferences(ctx, key,
							jArrayExisting2.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tmpList;
	}

	/**
	 * Will be called to clear history
	 * 
	 */
	public static void clearHistory(Context ctx, String key) {
		PrefsManager.savePreferences(ctx, key, null);
	}

}
