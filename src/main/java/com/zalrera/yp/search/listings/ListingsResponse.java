package com.zalrera.yp.search.listings;

/**
 * Receives the finished listings result on the UI thread from ListingsSearch.
 */
public interface ListingsResponse {

	void onListingsReceived(ListingsResult result);


}
