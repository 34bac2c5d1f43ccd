/*
 * Keeps listings and listing results in two static maps keyed by uid, for lookup from anywhere in
 * the app. Only the constructor creates the maps, so the static methods need an instance to have
 * been built first. Building another instance replaces both maps and drops their entries.
 */
package com.zalrera.yp.model;

import com.zalrera.yp.search.listings.ListingsResult;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

@Singleton
public class Store {
	
	public static Map<String, BusinessListing> listings;
	public static Map<String, ListingsResult> listingsResults;
	
	public Store() {
		listingsResults = new HashMap<String, ListingsResult>();
		listings = new HashMap<String, BusinessListing> ();
	}
	
	// Methods for BusinessListing Collection
	public static BusinessListing addBusinessListing(String uid, BusinessListing val) {
		// Returns the value previously stored under uid, or null if there was none.
		return listings.put(uid, val);
	}
	
	public static BusinessListing removeBusinessListing(String uid) {
		return listings.remove(uid);
	}
	
	
	// Methods for Results collection
	public static ListingsResult addListingsResult(String uid, ListingsResult val) {
		// Returns the result previously stored under uid, or null if there was none.
		return listingsResults.put(uid, val);
	}
	
	public static ListingsResult removeListingsResult(String uid) {
		return listingsResults.remove(uid);
	}

}
