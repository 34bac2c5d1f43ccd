/*
 * Runs a listings fetch on a background thread and delivers the result to a ListingsResponse on
 * the UI thread. doInBackground sets up the ad URL from the query and fetches through
 * ListingsClient. Any exception becomes a result carrying REQUEST_FAILED. onPostExecute passes the
 * result on only if it is non-null.
 */
package com.zalrera.yp.search.listings;

import android.os.AsyncTask;

import com.zalrera.yp.ads.AdsManager;
import com.zalrera.yp.model.SearchError;

public class ListingsSearch extends AsyncTask <ListingsQuery, Void, ListingsResult>{

	private ListingsResponse callback;




	public ListingsSearch(ListingsResponse inCallback) {
		callback = inCallback;
	}



	@Override
	protected ListingsResult doInBackground(ListingsQuery... query) {
		// Only the first query is used; execute must be given at least one.
		ListingsQuery listingsQuery = query[0];
		
		AdsManager.setupAdUrlFromQuery(listingsQuery);
		
		// Created before the fetch so that a failure still returns a result tied to the query.
		ListingsResult businessListings = new ListingsResult(listingsQuery);
		try {
			ListingsClient listingsClient = new ListingsClient();
			businessListings =  listingsClient.fetchListingsWithQuery(listingsQuery);

		} catch (Exception e) {
			e.printStackTrace();
			businessListings.searchError = new SearchError("0", ListingsClient.REQUEST_FAILED);
		}

		return businessListings;

	}


	@Override
	protected void onPostExecute(ListingsResult searchResult) {


		// Both paths of doInBackground return a non-null result, so in the code shown the callback
		// is reached on every completed run.
		boolean resultVerified = verifyListingsResult(searchResult);
		if (resultVerified) {
			callback.onListingsReceived(searchResult);
		} 
		super.onPostExecute(searchResult);
	}


	private boolean verifyListingsResult(ListingsResult listingsResult) {
		boolean resultValid =  (listingsResult != null); 

		return resultValid;
	}


}
