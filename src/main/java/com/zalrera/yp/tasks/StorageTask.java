/*
 * Loads the saved listings for a group key on a background thread through
 * ListingsStorage.getSavedBusinessListings, and on the main thread passes a non-null result to
 * FavHisCatActivity.setCurrentListings. Callers build it with a Context and pass the key,
 * "history" or "favorite", as the only argument to execute.
 */
package com.zalrera.yp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.storage.ListingsStorage;
import com.zalrera.yp.ui.favhiscat.FavHisCatActivity;

import java.util.ArrayList;

import utilities.log.Dlog;

public class StorageTask extends AsyncTask<String, Void, ArrayList<BusinessListing>> {
    /* DEBUG LEVEL */
    private static final boolean DEBUG_METHOD_CALLS = false;
    private static final boolean DEBUG_THIS = false;
    private static final String CLASS_NAME = StorageTask.class.getName();
    private final Context mContext;

    public StorageTask(Context context) {
        mContext = context;
    }

    @Override
    protected ArrayList<BusinessListing> doInBackground(String... param) {
        Dlog.d(CLASS_NAME + ".doInBackground()", "CALLED", false);
        ArrayList<BusinessListing> listings = null;
        try {
            // param[0] must be the group key. A null result makes the size() log throw; that is
            // caught, so null is returned.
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
        // A null result means the load failed and is dropped, so setCurrentListings is not called
        // at all.
        if(listings != null) {
            Dlog.d(CLASS_NAME + ".onPostExecute()", "LISTINGS SIZE: " + listings.size(), false);
            FavHisCatActivity.setCurrentListings(listings);
        }
    }
}
