/*
 * Keeps a user's saved business listings in two groups, history and favorites, on top of the
 * ListingsDB singleton, storing each listing as Gson JSON under its id and group type. Public
 * methods take a group key string and turn it into an int group type with getGroupTypeByKey. They
 * ask the database whether the listing exists, then add, re-stamp or remove it, and return one of
 * the int status codes below. Saving to history trims that group to HISTORY_SIZE_LIMIT entries.
 * Reading a group first moves any legacy JSON file for that key into the database and deletes the
 * file, so later reads come from the database.
 */
package com.zalrera.yp.storage;

import android.content.Context;

import com.zalrera.movies.utils.Utils;
import com.zalrera.yp.model.BusinessListing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import utilities.log.Dlog;

public class ListingsStorage {
    /* DEBUG LEVEL */
    private static final boolean DEBUG_METHOD_CALLS = false;
    private static final boolean DEBUG_THIS = false;
    private static final String CLASS_NAME = ListingsStorage.class.getName();

    /**
     * Status codes returned by the methods below; the value from the database existence check is
     * compared against LISTING_ALREADY_THERE and LISTING_NOT_THERE, and the other codes are set
     * only in this class.
     */
    public static final int LISTING_ALREADY_THERE = 1;
    public static final int LISTING_REMOVED = 3;
    public static final int LISTING_SAVE_ERROR = 2;
    public static final int LISTING_NOT_THERE = 5;
    private static final int LISTING_SAVED = 0;
    private static final int LISTING_NOT_PROVIDED = 4;
    private static final int LISTING_REMOVAL_ERROR = 6;
    /**
     * Applies to the history group (type 0) only; see the trimming loop in saveBusinessListing.
     */
    private static final int HISTORY_SIZE_LIMIT = 15;
    /**
     * Legacy file names in the app's private files directory, resolved by getOldFileByKey and read
     * only while moving their contents into the database.
     */
    private static final String HISTORY_AYP_FILE_LOCATION = "history.ayp";
    private static final String FAVORITE_AYP_FILE_LOCATION = "favorite.ayp";

    /**
     * Clears a whole group by key; an unrecognised key maps to group type -1, which is passed to
     * the database unchanged.
     */
    public static boolean removeBusinessListingsByGroupType(Context ctx, String groupKey) {
        ListingsDB tbl = ListingsDB.getInstance(ctx);
        return tbl.removeListingsByGroupType(getGroupTypeByKey(groupKey));
    }

    public static boolean removeBusinessListingsByGroupType(Context ctx, int groupType) {
        ListingsDB tbl = ListingsDB.getInstance(ctx);
        return tbl.removeListingsByGroupType(groupType);
    }

    /**
     * Reports whether the listing is stored in the group without changing anything: a null listing
     * gives LISTING_NOT_PROVIDED (4), otherwise the status ListingsDB returns for the id is passed
     * through.
     */
    public static int checkSavedBusiness(Context ctx, BusinessListing business, String groupKey) {
        int status = LISTING_NOT_PROVIDED;
        if (business == null) {
            Dlog.d("ListingStorage.checkSavedBusiness()", "STATUS: " + String.valueOf(status) + ", " + getListingStatusString(status), false);
        } else {
            int groupType = getGroupTypeByKey(groupKey);
            status = checkForListingByID(ctx, groupType, business.getId());
            Dlog.d("ListingStorage.checkSavedBusiness()", "STATUS: " + String.valueOf(status) + ", " + getListingStatusString(status), false);
        }
        return status;
    }

    private static boolean deleteOldFile(File oldFile) {
        boolean res = oldFile.delete();
        return res;
    }

    /**
     * A null listing gives LISTING_NOT_PROVIDED (4), and an id the database reports absent gives
     * LISTING_NOT_THERE (5). Any other status leads to a removal attempt, which gives
     * LISTING_REMOVED (3) or LISTING_REMOVAL_ERROR (6).
     */
    public static int removeBusinessListing(Context ctx, BusinessListing business, String groupKey) {
        Dlog.d(CLASS_NAME + ".removeBusinessListing()", "Called", false);
        int status = LISTING_NOT_PROVIDED;
        int groupType = getGroupTypeByKey(groupKey);
        if (business == null) {
            Dlog.d(CLASS_NAME + ".removeBusinessListing()", "STATUS: " + String.valueOf(status) + ", " + getListingStatusString(status), false);
        } else {
            status = checkForListingByID(ctx, groupType, business.getId());
            // Every status other than LISTING_NOT_THERE is treated as present, including one this
            // class does not define.
            if (status != LISTING_NOT_THERE) {
                boolean removed = removeBusinessListingByIdAndGroupType(ctx, business, groupType);
                if (removed) {
                    status = LISTING_REMOVED;
                } else {
                    status = LISTING_REMOVAL_ERROR;
                }
            }
        }
        return status;
    }

    private static boolean removeBusinessListingById(Context ctx, BusinessListing business) {
        ListingsDB db = ListingsDB.getInstance(ctx);
        boolean res = db.removeListingById(business.getId());
        return res;
    }

    private static boolean removeBusinessListingByIdAndGroupType(Context ctx, BusinessListing business, int groupType) {
        ListingsDB db = ListingsDB.getInstance(ctx);
        boolean res = db.removeListingByIdAndGroupType(business.getId(), groupType);
        return res;
    }

    /**
     * Saves the business listing to the Database
     *
     * @param ctx          the context
     * @param business     the business listing user wishes to save
     * @param groupTypeKey can be "history" or "favorite"
     * @return Possible Statuses are
     * LISTING_SAVED = 0;
     * LISTING_SAVE_ERROR = 2;
     */
    public static int saveBusinessListing(Context ctx, BusinessListing business, String groupTypeKey) {
        Dlog.d(CLASS_NAME + ".saveBusinessListing()", "CALLED", false);
        int status = LISTING_SAVE_ERROR;
        int listingsCount;
        // Group type 0 is history and 1 is favorite, as mapped by getGroupTypeByKey.
        int groupType = getGroupTypeByKey(groupTypeKey);
        if (business != null && groupTypeKey != null) {

            // The existence check picks the branch: a new listing is inserted, an existing one is
            // only re-stamped so it moves to the top, and any other status is reported as
            // LISTING_SAVE_ERROR.
            status = checkForListingByID(ctx, groupType, business.getId());

            if (status == LISTING_NOT_THERE) {
                boolean listingAdded = addListing(ctx, business, groupType);
                if (listingAdded) {
                    Dlog.d(CLASS_NAME + ".saveBusinessListing()", "Listing not there, added to top.", false);
                } else {
                    Dlog.d(CLASS_NAME + ".saveBusinessListing()", "Listing not there, could not save.", false);
                }
                // The count is read after the insert attempt, even a failed one, so trimming works
                // from the size actually stored.
                listingsCount = getListingCountByGroupType(ctx, groupType);
                // history is capped; drop the oldest entries beyond the limit
                if (groupType == 0 && listingsCount > HISTORY_SIZE_LIMIT) {
                    // Example: 17 stored history listings give a difference of 2, so
                    // removeOldestListing runs twice and 15 remain, as long as each call drops one
                    // row.
                    int difference = listingsCount - HISTORY_SIZE_LIMIT;
                    for (int i = 0; i < difference; i++) {
                        removeOldestListing(ctx, groupType);
                        Dlog.d(CLASS_NAME + ".saveBusinessListing()", "Listings > limit, removed last listing", false);
                    }
                }
                // The result depends only on the insert; trimming does not affect the returned
                // status.
                status = listingAdded ? LISTING_SAVED : LISTING_SAVE_ERROR;
            } else if (status == LISTING_ALREADY_THERE) {
                boolean moved = moveListingToTop(ctx, groupType, business);
                if (moved) {
                    Dlog.d(CLASS_NAME + ".saveBusinessListing()", "Listing already there, added to top.", false);
                    status = LISTING_SAVED;
                } else {
                    Dlog.d(CLASS_NAME + ".saveBusinessListing()", "Listing already there, could not save.", false);
                    status = LISTING_SAVE_ERROR;
                }
            } else {
                status = LISTING_SAVE_ERROR;
            }
        }
        return status;
    }

    /**
     * Updates the existing row's timestamp rather than inserting a duplicate, and returns the
     * database's flag as is.
     */
    private static boolean moveListingToTop(Context context, int groupType, BusinessListing business) {
        ListingsDB db = ListingsDB.getInstance(context);
        boolean success = db.updateTimestampOnListing(groupType, business.getId());
        return success;
    }

    /**
     * Returns the id that ListingsDB reports for the dropped row; saveBusinessListing ignores it
     * and counts on one row going per call.
     */
    private static int removeOldestListing(Context context, int groupType) {
        ListingsDB db = ListingsDB.getInstance(context);
        int listingID = db.removeOldestListing(groupType);
        return listingID;
    }

    private static int getListingCountByGroupType(Context context, int groupType) {
        ListingsDB db = ListingsDB.getInstance(context);
        int count = db.getListingsCountByGroupType(groupType);
        return count;
    }

    /**
     * Checks to see if listing exist by groupId.
     *
     * @return the listing status reported by the database
     */
    private static int checkForListingByID(Context ctx, int groupId, String listingId) {
        ListingsDB db = ListingsDB.getInstance(ctx);
        int found = db.checkIfListingExists(groupId, listingId);
        return found;
    }

    /**
     * Method to retrieve the currently saved listings for the given group key.
     *
     * @return ArrayList&ltBusinessListing&gt, or null on error
     */
    public static ArrayList<BusinessListing> getSavedBusinessListings(Context ctx, String groupTypeKey) throws Exception {
        ArrayList<BusinessListing> listings = null;
        // An unknown key gives group type -1 and no legacy file, so the database is queried with
        // -1. A null key makes the key lookup throw; that is caught here and null is returned.
        try {
            int groupType = getGroupTypeByKey(groupTypeKey);
            File oldFile = getOldFileByKey(ctx, groupTypeKey);
            listings = getListingsFromFileOrDB(ctx, oldFile, groupType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listings;
    }

    /**
     * Saves the listings the DB.
     *
     * @param ctx             the ctx
     * @param currentListings the current listings
     * @param groupId         the group type
     */
    private static void saveListings(Context ctx, ArrayList<BusinessListing> currentListings, int groupId) {
        // Replaces the stored group as a whole: every row of the group is removed first, then each
        // listing is serialised and inserted. A null or empty list skips both steps and leaves the
        // group untouched.
        try {
            if (currentListings != null && currentListings.size() > 0) {
                ListingsDB tbl = ListingsDB.getInstance(ctx);
                tbl.removeListingsByGroupType(groupId);

                for (int i = 0; i < currentListings.size(); i++) {
                    // Each listing has its own try block, so a listing that fails to serialise or
                    // insert is skipped and the rest are still written.
                    try {
                        // serializeSpecialFloatingPointValues lets Gson write NaN and Infinity
                        // doubles instead of throwing on them.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.serializeSpecialFloatingPointValues();
                        Gson gson = gsonBuilder.create();
                        String gsonListing = gson.toJson(currentListings.get(i));
                        Dlog.d(CLASS_NAME + "saveListings()", gsonListing, false);
                        tbl.addBusinessListingByGroupType(currentListings.get(i).getId(), gsonListing, groupId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (OutOfMemoryError ex) {
            // The error is caught as well, so running out of memory on a large batch is printed
            // instead of reaching the caller.
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores one listing as JSON under its id and group type. A null listing, or any exception
     * while serialising or inserting, gives false; otherwise the database's own result is
     * returned.
     */
    private static boolean addListing(Context ctx, BusinessListing listing, int groupId) {
        boolean result = false;
        if (listing != null) {
            ListingsDB tbl = ListingsDB.getInstance(ctx);
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeSpecialFloatingPointValues();
                Gson gson = gsonBuilder.create();
                String gsonListing = gson.toJson(listing);
                Dlog.d(CLASS_NAME + "saveListings()", gsonListing, false);
                result = tbl.addBusinessListingByGroupType(listing.getId(), gsonListing, groupId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private static ArrayList<BusinessListing> getListings(Context ctx, int groupType) {
        ListingsDB tbl = ListingsDB.getInstance(ctx);
        ArrayList<BusinessListing> currentListings = tbl.getListingsByGroupType(groupType);
        return currentListings;
    }

    /**
     * Reads a legacy file holding one JSON array of listings. If opening or parsing throws, the
     * exception is printed and an empty list is returned; the finally block closes the reader on
     * every path.
     */
    private static ArrayList<BusinessListing> getOldListings(File fis) {
        List<BusinessListing> listings = new ArrayList<BusinessListing>();
        FileReader fr = null;
        try {
            fr = new FileReader(fis);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeSpecialFloatingPointValues();
            Gson gson = gsonBuilder.create();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // BusinessListing objects rather than generic maps.
            Type listType = new TypeToken<List<BusinessListing>>() {
            }.getType();
            listings = gson.fromJson(fr, listType);
            fr.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Utils.closeQuietly(fr);
        }
        ArrayList<BusinessListing> newListings = new ArrayList<BusinessListing>();
        // Copies the result into an ArrayList because the concrete List class that Gson returns is
        // Gson's choice.
        newListings.addAll(listings);
        return newListings;
    }

    /**
     * Maps "history" to 0 and "favorite" to 1, and any other key to -1. The match is exact and
     * case-sensitive, and a null key throws because equals is called on it.
     */
    private static int getGroupTypeByKey(String groupKey) {
        int groupType = -1;
        if (groupKey.equals("history")) {
            groupType = 0;
        } else if (groupKey.equals("favorite")) {
            groupType = 1;
        }
        return groupType;
    }

    /**
     * Resolves the legacy file for the key in the app's private files directory; the File may not
     * exist. An unrecognised key gives null, which getListingsFromFileOrDB treats as having no
     * legacy file.
     */
    private static File getOldFileByKey(Context ctx, String groupKey) {
        File oldFile = null;
        try {
            if (groupKey.equals("history")) {
                oldFile = ctx.getFileStreamPath(HISTORY_AYP_FILE_LOCATION);
            } else if (groupKey.equals("favorite")) {
                oldFile = ctx.getFileStreamPath(FAVORITE_AYP_FILE_LOCATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldFile;
    }

    /**
     * Linear search that compares ids only. For ids [a, b, c], looking up b returns 1, and an id
     * not in the list returns -1.
     */
    private static int getListingPosition(BusinessListing business, ArrayList<BusinessListing> listings) {
        int pos = 0;
        for (BusinessListing currBusiness : listings) {
            if (currBusiness.getId().equals(business.getId())) {
                return pos;
            }
            ++pos;
        }
        pos = -1;
        return pos;
    }

    /**
     * When the legacy file exists, its contents are written to the database group, the file is
     * deleted, and the caller gets the file's list. Otherwise the group is read from the database.
     */
    private static ArrayList<BusinessListing> getListingsFromFileOrDB(Context ctx, File oldFile, int groupType) {
        ArrayList<BusinessListing> listings = new ArrayList<BusinessListing>();
        if (oldFile != null && oldFile.exists()) {
            // migrate listings from the legacy file into the DB, then remove the file
            Dlog.d(CLASS_NAME + ".getListingsFromFileOrDB()", "Retrieving from Old File: " + oldFile.getName(), false);
            try {
                listings = getOldListings(oldFile);
                // The file is deleted only after saveListings returns, so it is still there if the
                // process stops before that point. An empty file list leaves the database group as
                // it was, but the file is still deleted.
                saveListings(ctx, listings, groupType);
                deleteOldFile(oldFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Dlog.d(CLASS_NAME + ".getListingsFromFileOrDB()", "Retrieving from DB");
            listings = getListings(ctx, groupType);
        }
        Dlog.d(CLASS_NAME + ".getListingsFromFileOrDB()", "Listings Count: " + String.valueOf(listings.size()), false);
        return listings;
    }

    /**
     * Turns a status code from 0 to 6 into its constant's name for log lines; any other value
     * gives null.
     */
    private static String getListingStatusString(int status) {
        String statusStr = null;
        switch (status) {
            case 0:
                statusStr = "LISTING_SAVED";
                break;
            case 1:
                statusStr = "LISTING_ALREADY_THERE";
                break;
            case 2:
                statusStr = "LISTING_SAVE_ERROR";
                break;
            case 3:
                statusStr = "LISTING_REMOVED";
                break;
            case 4:
                statusStr = "LISTING_NOT_PROVIDED";
                break;
            case 5:
                statusStr = "LISTING_NOT_THERE";
                break;
            case 6:
                statusStr = "LISTING_REMOVAL_ERROR";
                break;
        }
        return statusStr;
    }
}
