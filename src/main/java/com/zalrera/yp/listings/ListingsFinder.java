/*
 * Holds the current business-listings search in static state, so the UI and the ListingsReceiver
 * callback share one result, query and in-flight search. startListingsSearch builds a query from
 * the search screen's static fields and starts the search on a background thread. startNextSearch
 * requests a follow-up page on the caller's thread. The receiver merges each page into mResult and
 * stores it in the Directory store under CURRENT_LISTINGS_ID, then calls callListeners. clear()
 * cancels the search and resets every field, and a counter lets a search started before a clear
 * discard itself.
 */
package com.zalrera.yp.listings;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.utils.UserLocation;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class ListingsFinder {
    /**
     * The result the receiver appends pages to; getListingResult() overwrites it with the store's
     * copy.
     */
    public static ListingsResult mResult;
    /**
     * Key of the current result in the Directory store, set by the receiver on the first page and
     * nulled by clear().
     */
    public static String CURRENT_LISTINGS_ID;
    public static ListingsQuery query;
    private static List<Integer> clickedListings = new ArrayList<Integer>();
    /**
     * Set true when any search starts and false when the receiver handles a response or clear()
     * runs.
     */
    public static boolean isFetchingMoreListings = false;
    private static YPSearch<ListingsQuery, ListingsResult> mListingsSearch;
    private static YPSearchManager mSearchManager;
    public static List<String> URLS;
    // Incremented by clear(); guarded by ListingsFinder.class.
    private static int clearCount = 0;

    public ListingsFinder() {
        mSearchManager = new YPSearchManager();
    }

    /**
     * Reads and sets shared static state on the calling thread, then runs only initListingsSearch
     * and the Crashlytics tagging on a new thread.
     */
    public static void startListingsSearch(final Context ctx) {
        isFetchingMoreListings = true;
        getQuery(ctx);
        mSearchManager = new YPSearchManager();
        // Captured in locals because clear() may null the static query and mSearchManager before
        // the thread runs.
        final ListingsQuery listingsQuery = query;
        final YPSearchManager searchManager = mSearchManager;
        // Snapshot for the check below: if clearCount is 3 here and clear() raises it to 4 before
        // the thread finishes, the thread sees 4 != 3 and cancels its own search instead of
        // storing it.
        final int startClearCount = clearCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                YPSearch<ListingsQuery, ListingsResult> search = searchManager.initListingsSearch(new ListingsReceiver(), listingsQuery, ctx);
                // Holding the same lock as clear() means the counter check and the assignment
                // happen together, with no clear() between them.
                synchronized (ListingsFinder.class) {
                    if (clearCount == startClearCount) {
                        mListingsSearch = search;
                    } else {
                        search.cancel(true);
                    }
                }
                // Any exception from building the URL string is dropped, so tagging never stops
                // the search.
                try {
                    Crashlytics.setString("Query", listingsQuery.getUrlString(ctx));
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Fills in WHERE from the user's current location only when it is empty, then stores the new
     * query in the static field as well as returning it.
     */
    private static ListingsQuery getQuery(Context ctx) {
        if (TextUtils.isEmpty(SERPActivity.WHERE)) {
            SERPActivity.WHERE = UserLocation.getCurrentLocationWhere(ctx);
        }

        query = new ListingsQuery(ctx, SERPActivity.WHAT, SERPActivity.WHERE, SERPActivity.FIRST_NAME, SERPActivity.LAST_NAME, SERPActivity.SEARCH_TYPE, SERPActivity.IS_CUSTOM, SERPActivity.LOCATION);
        return query;
    }

    /**
     * Re-reads the result from the store on each call and stores it in mResult, so a missing or
     * null key gives null.
     */
    public static ListingsResult getListingResult() {
        mResult = Directory.getStore().listingsResults.get(CURRENT_LISTINGS_ID);
        return mResult;
    }

    /**
     * The local query shadows the static field, so the page query is never stored. This path has
     * no clear-counter check and uses whichever mSearchManager is current.
     */
    public static void startNextSearch(Context ctx, String nextQuery, String searchType) {
        isFetchingMoreListings = true;
        ListingsQuery query = new ListingsQuery(nextQuery);
        query.setSearchType(searchType);
        mListingsSearch = mSearchManager.initListingsSearch(new ListingsReceiver(), query, ctx);
    }

    /**
     * Resets the Crashlytics keys first, then bumps the counter and cancels under the class lock
     * so a background start cannot slip in between.
     */
    public static void clear() {
        Crashlytics.setString("Query", null);
        Crashlytics.setString("LastQuery", null);
        Crashlytics.setString("BusinessId", null);
        Crashlytics.setString("Provider", null);
        Crashlytics.setString("isFeatured", "false");
        Crashlytics.setString("LastProfileHit", null);

        synchronized (ListingsFinder.class) {
            clearCount++;
            cancel();
        }
        mSearchManager = null;
        mResult = null;

        // Removes the result from the store only when a key exists, before the key itself is
        // nulled below.
        if (!TextUtils.isEmpty(CURRENT_LISTINGS_ID)) {
            Directory.getStore().removeListingsResult(CURRENT_LISTINGS_ID);
        }

        query = null;
        CURRENT_LISTINGS_ID = null;
        URLS = null;
        isFetchingMoreListings = false;
        getClickedListings().clear();
    }

    /**
     * Posts whatever getListingResult() returns, possibly null, and drops any exception from the
     * lookup or the post.
     */
    public static void callListeners(ResponseType returnType) {
        try {
            Directory.getEventBus().post(getListingResult());
        } catch (Exception e) {

        }
    }

    public static List<Integer> getClickedListings() {
        return clickedListings;
    }

    /**
     * Only the search stored by a start method is cancelled. A search whose thread has not yet
     * stored itself is handled by the counter check.
     */
    private static void cancel() {
        if (mListingsSearch != null) {
            mListingsSearch.cancel(true);
        }
    }
}
