/*
 * Receives each listings response and folds it into ListingsFinder's static state. When a result
 * with listings already exists, the page is sorted and appended to it. Otherwise the response
 * becomes the new current result and its key becomes CURRENT_LISTINGS_ID. Both paths store the
 * result in the Directory store, clear the fetching flag and post to listeners.
 */
package com.zalrera.yp.listings;

import com.zalrera.movies.interfaces.IYPResponse;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.ui.listing.ListingFragment;

import utilities.log.Dlog;

class ListingsReceiver implements IYPResponse<ListingsQuery, ListingsResult> {

    @Override
    public void onReceived(ListingsResult yPResult) {
        ResponseType responseType = ResponseType.GOOD_TO_GO;
        boolean appended = false;

        // The append path applies only when an earlier page left a non-empty listing list.
        if (ListingsFinder.mResult != null && ListingsFinder.mResult.getListings().size() > 0) {
            try {
                Dlog.d("ListingsReceiver", "append  "+ yPResult.hasMore());

                // When the new page reports more, the featured set from getFeaturedListSet(null)
                // is appended to the existing listings before the new page.
                if (yPResult.hasMore()) {
                    ListingsFinder.mResult.getListings().addAll(ListingsFinder.mResult.getFeaturedListSet(null));
                }

                // The page is sorted by the menu choice on its own before being added, so earlier
                // pages keep their order.
                ListingFragment.performSortOnNewPage(ListingFragment.selectedMenu,yPResult.getListings());
                ListingsFinder.mResult.getListings().addAll(yPResult.getListings());
                ListingsFinder.mResult.setQueryInfo(yPResult.getQueryInfo());
                ListingsFinder.mResult.setResponseType(yPResult.getResponseType());

                // The merged result is stored under the new page's key, while CURRENT_LISTINGS_ID
                // keeps the first page's key.
                Directory.getStore().addListingsResult(yPResult.key, ListingsFinder.mResult);
                appended= true;
            } catch (Exception e) {

            }
        }


        // Also reached when appending threw, so a failed append replaces the whole result with
        // this page.
        if (!appended) {
            if (yPResult != null) {
                Dlog.d("ListingsReceiver", "First Time");
                responseType = yPResult.getResponseType();

                // Empty listings and an empty featured list together override the server's
                // response type with NO_RESULTS.
                if (yPResult.getListings().size() == 0 && yPResult.getFeatured().size() == 0) {
                    responseType = ResponseType.NO_RESULTS;
                }

                yPResult.setResponseType(responseType);
                ListingsFinder.mResult = yPResult;
                // The visible list is replaced with getAllListings() for the first page.
                ListingsFinder.mResult.setListings(ListingsFinder.mResult.getAllListings());
                ListingsFinder.CURRENT_LISTINGS_ID = yPResult.getKey();

                Directory.getStore().addListingsResult(ListingsFinder.CURRENT_LISTINGS_ID, yPResult);
            } else {
                responseType = ResponseType.GENERIC_ERROR;
            }
        }

        // Runs on every path, including errors, so a later page request is not blocked.
        ListingsFinder.isFetchingMoreListings = false;
        ListingsFinder.callListeners(responseType);
    }
}
