package com.zalrera.yp.storage;

import android.content.Context;

import com.zalrera.yp.model.BusinessListing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listing Storage.
 */
public class ListingStorage {

	// favorites
	public static final String FAVORITE_KEY = "favorite";
	private static final String FAVORITE_AYP_FILE_LOCATION = "favorite.ayp";
	// history
	public static final String HISTORY_KEY = "history";
	private static final String HISTORY_AYP_FILE_LOCATION = "history.ayp";
	//values for determining what was done in each function
	public static final int LISTING_SAVED = 0;
	/**
	 * Codes overlap between methods: LISTING_NOT_THERE equals LISTING_ALREADY_THERE (1) and
	 * LISTING_REMOVE_ERROR equals LISTING_SAVE_ERROR (2). Compare a result only against the codes
	 * of the method that returned it.
	 */
	public static final int LISTING_ALREADY_THERE = 1;
	public static final int LISTING_SAVE_ERROR = 2;
	public static final int LISTING_NOT_THERE = 1;
	public static final int LISTING_REMOVE_ERROR = 2;
	public static final int LISTING_REMOVED = 3;
	
	/**
	 * Lists longer than this keep only their first 100 entries; with 105 entries, positions 0 to
	 * 99 are kept.
	 */
	private static final int MAX_LISTINGS = 100;

	public static void clearAllBusinessListings(Context mCtx, String key) {
		try {

			FileOutputStream out = null;
			// key must be HISTORY_KEY or FAVORITE_KEY; each key maps to its own file in
			// app-private storage.
			if (key.equals(HISTORY_KEY)) {
				out = mCtx.openFileOutput(HISTORY_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			if (key.equals(FAVORITE_KEY)) {
				out = mCtx.openFileOutput(FAVORITE_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}

			List<BusinessListing> listings = new ArrayList<BusinessListing>();
			// openFileOutput truncates the file, so writing an empty list leaves it holding "[]".
			saveListings(out, listings);

		}

		catch (Exception e) {
			// make a file that doesnt exist then(which will create the file
			// for you too)
			createFilesForSaving(mCtx, key);
		}
	}

	/**
	 * Create files for saving.
	 * 
	 * @param mCtx
	 *            the m ctx
	 * @param key
	 *            the key
	 * @return the list
	 */
	private static List<BusinessListing> createFilesForSaving(Context mCtx, String key) {
		// Writes an empty list to the key's file and returns that same list so the caller can add
		// to it. Returns null if the file cannot be opened.
		try {
			List<BusinessListing> listings = new ArrayList<BusinessListing>();
			FileOutputStream out = null;
			if (key.equals(HISTORY_KEY)) {
				out = mCtx.openFileOutput(HISTORY_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			if (key.equals(FAVORITE_KEY)) {
				out = mCtx.openFileOutput(FAVORITE_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}

			// the file is closed in savelistings method

			saveListings(out, listings);
			return listings;

		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Check saved business.
	 * 
	 * @param mCtx
	 *            the m ctx
	 * @param listing
	 *            the listing
	 * @param key
	 *            the key
	 * @return the int
	 */
	public static int checkSavedBusiness(Context mCtx, BusinessListing listing, String key) {
		// Only reads the file and never writes it, so the trimming below affects the in-memory
		// copy only.
		int type = LISTING_SAVE_ERROR;
		try {
			List<BusinessListing> listings;
			File f = null;
			if (key.equals(HISTORY_KEY)) {
				f = mCtx.getFileStreamPath(HISTORY_AYP_FILE_LOCATION);
			}
			if (key.equals(FAVORITE_KEY)) {
				f = mCtx.getFileStreamPath(FAVORITE_AYP_FILE_LOCATION);
			}
			// An empty file makes Gson return null here, so size() throws and the catch returns
			// LISTING_SAVE_ERROR.
			listings = getListings(f);
			boolean isDupe = false;
			boolean stop = false;
			// do a norm and check if already there
			 if(listings.size() > MAX_LISTINGS) {
			 	listings = new ArrayList<BusinessListing>(listings.subList(0, MAX_LISTINGS));
			 }
			if (listing != null) {
				type = LISTING_SAVED;
				Iterator<BusinessListing> i = listings.iterator();
				while (i.hasNext() && !stop) {
					BusinessListing it = i.next();
					// Listings match by id alone; equals is called on the stored entry's id.
					if (it.getId().equals(listing.getId())) {
						// they are the same id so we are on the right track
						stop = true;
						isDupe = true;
					}

				}
				if (!isDupe) {
					// LISTING_SAVED here means the id is absent, not that anything was written.
					return LISTING_SAVED;
				} else {
					return LISTING_ALREADY_THERE;
				}
			}
			return LISTING_SAVE_ERROR;
		} catch (Exception e) {

			return type;
		}

	}

	/**
	 * Removes the saved business listing.
	 * 
	 * @param mCtx
	 *            the activity
	 * @param listing
	 *            the listing
	 * @param key
	 *            the key
	 * @return the int
	 */
	public static int removeBusinessListing(Context mCtx, BusinessListing listing, String key) {
		try {

			if (listing == null) {
				return LISTING_REMOVE_ERROR;
			}

			// get the list from the file
			List<BusinessListing> listings;
			File f = null;
			if (key.equals(HISTORY_KEY)) {
				f = mCtx.getFileStreamPath(HISTORY_AYP_FILE_LOCATION);
			}
			if (key.equals(FAVORITE_KEY)) {
				f = mCtx.getFileStreamPath(FAVORITE_AYP_FILE_LOCATION);
			}
			listings = getListings(f);
			boolean isDupe = false;

			// do a norm and check if already there
			int i = 0;
			for (i = 0; i < listings.size(); i++) {
				BusinessListing it = listings.get(i);
				if (it.getId().equals(listing.getId())) {
					// they are the same id so we are on the right track
					// and can break out of the for
					isDupe = true;
					break;
				}
			}

			// if our isDupe varaiable is true then we want to remove the
			// listings
			if (isDupe) {
				// i still holds the match because the loop breaks on it.
				listings.remove(i);
			} else {
				// The file is left untouched when the id is absent.
				return LISTING_NOT_THERE;
			}

			FileOutputStream out = null;
			if (key.equals(HISTORY_KEY)) {
				out = mCtx.openFileOutput(HISTORY_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			if (key.equals(FAVORITE_KEY)) {
				out = mCtx.openFileOutput(FAVORITE_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			saveListings(out, listings);
			return LISTING_REMOVED;
		}
		catch (Exception e) {
			e.printStackTrace();
			return LISTING_REMOVE_ERROR;
		}

	}

	/**
	 * Save business listing.
	 * 
	 * @param mCtx
	 *            the m ctx
	 * @param listing
	 *            the listing
	 * @param key
	 *            the key
	 * @return the int
	 */
	public static int saveBusinessListing(Context mCtx, BusinessListing listing, String key) {
		int type = LISTING_SAVE_ERROR;
		if (listing == null) {
			return LISTING_SAVE_ERROR;
		}

		try {

			// get the list from the file
			List<BusinessListing> listings;
			File f = null;
			if (key.equals(HISTORY_KEY)) {
				f = mCtx.getFileStreamPath(HISTORY_AYP_FILE_LOCATION);
			}
			if (key.equals(FAVORITE_KEY)) {
				f = mCtx.getFileStreamPath(FAVORITE_AYP_FILE_LOCATION);
			}
			listings = getListings(f);
			
			// Trimming runs before the add, so the saved list can reach 101 entries: 101 read,
			// trimmed to 100, plus one.
			if (listings.size() > MAX_LISTINGS) {
				listings = new ArrayList<BusinessListing>(listings.subList(0, MAX_LISTINGS));
			}
			

			boolean isDupe = false;

			// do a norm and check if already there
			for (BusinessListing it : listings) {
				if (it.getId().equals(listing.getId())) {
					// they are the same id so we are on the right track
					// and can break out of the for
					isDupe = true;
					break;
				}
			}

			// if our isDupe varaiable is false then we want to add the listing
			// otherwise, it is moved to the top
			BusinessListing firstListing;
			if (!isDupe) {
				type = LISTING_SAVED;
				// New listings go in front, so the file is kept most-recent-first.
				listings.add(0, listing);
			}
			// it needs to be moved to the top
			else if (isDupe) {
				type = LISTING_ALREADY_THERE;
				// find the business listing index and that is the one to move
				// to the top
				int index = 0;
				for (int i = 0; i < listings.size(); i++) {
					BusinessListing temp = listings.get(i);
					if (listing.getId().equals(temp.getId())) {
						index = i;
						break;
					}
				}
				// move the index to the top
				firstListing = listings.get(0);
				BusinessListing desiredListing = listings.get(index);
				// now that we have the desired listing, put it first and
				// drop its old position
				listings.add(0, desiredListing);
				// After the insert at 0 the old copy has shifted up one place; a match at 3 now
				// sits at 4 and is removed there.
				listings.remove(index + 1);
			}

			FileOutputStream out = null;
			if (key.equals(HISTORY_KEY)) {
				out = mCtx.openFileOutput(HISTORY_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			if (key.equals(FAVORITE_KEY)) {
				out = mCtx.openFileOutput(FAVORITE_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			saveListings(out, listings);

		} // if it is not there then we need to add it to the list
		catch (Exception e) {
			// This path starts from the freshly emptied file, so earlier contents are replaced by
			// the one listing. If createFilesForSaving returns null, the result stays
			// LISTING_SAVE_ERROR.
			try {
				// create the listings first
				List<BusinessListing> listings = createFilesForSaving(mCtx, key);
				if (listings != null) {
					listings.add(listing);
					type = LISTING_SAVED;
				}
				FileOutputStream out = null;
				if (key.equals(HISTORY_KEY)) {
					out = mCtx.openFileOutput(HISTORY_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
				}
				if (key.equals(FAVORITE_KEY)) {
					out = mCtx.openFileOutput(FAVORITE_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
				}
				saveListings(out, listings);
			} catch (IOException ex) {
				ex.printStackTrace();
				type = LISTING_SAVE_ERROR;
			}

		}
		return type;
	}

	/**
	 * Gets the saved business listings for the context.
	 * 
	 * @param mCtx
	 *            the m ctx
	 * @param key
	 *            the key
	 * @return the saved business listings
	 * @throws Exception
	 *             the exception
	 */
	public static List<BusinessListing> getSavedBusinessListings(Context mCtx, String key) throws Exception {

		List<BusinessListing> listings;
		File f = null;

		try {
			if (key.equals(HISTORY_KEY)) {
				f = mCtx.getFileStreamPath(HISTORY_AYP_FILE_LOCATION);
			}
			if (key.equals(FAVORITE_KEY)) {
				f = mCtx.getFileStreamPath(FAVORITE_AYP_FILE_LOCATION);
			}
			// Returns null only if this lookup throws, because getListings handles its own read
			// errors.
			listings = getListings(f);
		} catch (Exception e) {
			listings = null;
			e.printStackTrace();
		}

		return listings;
	}

	/**
	 * Overwrites the key's file with exactly the given list, with no trimming or duplicate check.
	 */
	public static boolean saveUpdatedList(Context mCtx, List<BusinessListing> listings, String key) {
		try {
			FileOutputStream out = null;
			if (key.equals(HISTORY_KEY)) {
				out = mCtx.openFileOutput(HISTORY_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			if (key.equals(FAVORITE_KEY)) {
				out = mCtx.openFileOutput(FAVORITE_AYP_FILE_LOCATION, Context.MODE_PRIVATE);
			}
			saveListings(out, listings);
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return false;
	}

	/**
	 * Save the listings.
	 * 
	 * @param f
	 *            the f
	 * @param listings
	 *            the listings
	 */
	public static void saveListings(FileOutputStream f, List<BusinessListing> listings) {
		// Closes the stream it is given, so callers must not reuse it. PrintWriter hides write
		// errors, and this catch only covers close(), so callers cannot tell whether the write
		// succeeded.
		try {
			PrintWriter pw = new PrintWriter(f);

			GsonBuilder gsonb = new GsonBuilder();

			// Special float values such as NaN are written instead of making Gson throw.
			// getListings builds its Gson the same way.
			Gson gson = gsonb.serializeSpecialFloatingPointValues().create();
			pw.print(gson.toJson(listings));

			pw.flush();
			f.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Gets the listings.
	 * 
	 * @param f
	 *            the file
	 * @return the listings
	 */
	public static List<BusinessListing> getListings(File f) {
		List<BusinessListing> listings = new ArrayList<BusinessListing>();
		try {
			// A missing or unreadable file yields the empty list created above, because every
			// exception is swallowed.
			FileReader fr = new FileReader(f);
			Gson gson;
			// do we need to take into account an empty file?

			GsonBuilder gsonb = new GsonBuilder();

			gson = gsonb.serializeSpecialFloatingPointValues().create();

			Type listingListType = new TypeToken<List<BusinessListing>>() {
			}.getType();
			listings = gson.fromJson(fr, listingListType);
			fr.close();
		} catch (FileNotFoundException fnf) {

		} catch (IOException e) {

		} catch (Exception e) {

		}

		return listings;
	}

}
