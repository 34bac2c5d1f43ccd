/*
 * Loads the saved listings for a group key on a background thread through
 * ListingsStorage.getSavedBusinessListings. On the main thread it passes the list, or null if
 * loading failed, to FavHisCatActivity.setCurrentListings.
 */
package com.zalrera.yp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.storage.ListingsStorage;
import com.zalrera.yp.ui.favhiscat.FavHisCatActivity;

import java.util.ArrayList;

import utilities.log.Dlog;

class BusinessConfigTask extends AsyncTask<String, Void, ArrayList<BusinessListing>> {
    /* DEBUG LEVEL */
    private static final boolean DEBUG_METHOD_CALLS = false;
    private static final boolean DEBUG_THIS = false;
    private static final String CLASS_NAME = BusinessConfigTask.class.getName();
    private final Context mContext;

    /**
     * The constructor is private, so only code inside this class can create an instance.
     */
    private BusinessConfigTask(Context context) {
        mContext = context;
    }

    @Override
    protected ArrayList<BusinessListing> doInBackground(String... param) {
        Dlog.d(CLASS_NAME + ".doInBackground()", "CALLED", false);
        ArrayList<BusinessListing> listings = null;
        try {
            // param[0] must be the group key, "history" or "favorite". A null result makes the
            // size() log throw; that is caught here, so null is still returned.
            listings = ListingsStorage.getSavedBusinessListings(mContext, param[0]);
            Dlog.d(CLASS_NAME + ".doInBackground()", "LISTINGS SIZE: " + listings.size(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listings;
    }

    @Override
    protected void onPostExecute(ArrayList<BusinessListing> listings) {
        Dlog.d(CLASS_NAME + ".onPostExecute()", "CALLED", false);
        super.onPostExecute(listings);
        // The log line handles null, and null is passed on to the activity unchanged.
        Dlog.d(CLASS_NAME + ".onPostExecute()", "LISTINGS SIZE: " + (listings == null ? "null" : listings.size()), false);
        FavHisCatActivity.setCurrentListings(listings);
    }
}
