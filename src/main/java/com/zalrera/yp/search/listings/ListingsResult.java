package com.zalrera.yp.search.listings;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.yp.model.SearchError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Result of one listings request. It holds the query that produced it, the echoed query info, an
 * error if the request failed, and the organic and optional featured listings. getAllListings puts
 * featured listings ahead of organic ones, and hasMore decides from queryInfo.next whether another
 * page exists.
 */
public class ListingsResult {

	/**
	 * Random and different for every instance, even for two results of the same query.
	 */
	public final String key = UUID.randomUUID().toString();
	public QueryInfo queryInfo;
	public SearchError searchError;
	public ListingsQuery query;
	public List<BusinessListing> listings;
	/**
	 * Stays null unless the reply contained featured listings.
	 */
	public List<BusinessListing> featured;


	public ListingsResult(ListingsQuery query) {
		this.query = query;
		this.listings = new ArrayList<BusinessListing>();
		this.queryInfo      = new QueryInfo();
	}

	/**
	 * Leaves query null, so this result cannot be used to rebuild its request.
	 */
	public ListingsResult(String url) {

		listings = new ArrayList<BusinessListing>();

		this.queryInfo     	= new QueryInfo();

	}

	/**
	 * With featured listings, returns a new list, featured first. Without them, it returns the
	 * listings list itself, so changes to the returned list change this result.
	 */
	public List<BusinessListing> getAllListings() {
		List<BusinessListing> allListings;

		if (featured == null) {
			allListings = listings;
		} else {

			allListings = new ArrayList<BusinessListing>();

			allListings.addAll(this.featured);
			allListings.addAll(this.listings);
		}

		return allListings;
	}


	/**
	 * For example, a next of "false" or "" gives false, while any other non-empty string gives
	 * true.
	 */
	public boolean hasMore() {
		if (queryInfo == null)
			return false;
		if (queryInfo.next == null)
			return false;
		if (queryInfo.next.equals(""))
			return false;
		if (queryInfo.next.equals("false"))
			return false;
		return true;
	}

	public List<BusinessListing> getListings() {
		return listings;
	}

	public void setListings(List<BusinessListing> listings) {
		this.listings = listings;
	}



}
