/*
 * Describes one listings request in one of two modes. The first constructor takes search terms and
 * captures the device coordinates at that moment. The second wraps the next-page URL from an
 * earlier reply. getListingsUrlString either returns that URL unchanged or builds one from
 * SEARCH_URL, the encoded parameters and PhoneStats.baseurlstuff. getDisplayWhere renders the
 * location part of a search title.
 */
package com.zalrera.yp.search.listings;

import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.search.SearchManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ListingsQuery {

	public String what;
	public String where;
	/**
	 * Set only by the paging constructor, in which case the other fields stay null.
	 */
	public String nextUrl;
	public String firstName;
	public String lastName;
	public String lat;
	public String lon;
	/**
	 * 0 sends lat and lon; any other value sends where.
	 */
	public int currentOrCustom;
	public String searchType;
    

	public ListingsQuery(String inWhat, String inWhere,String inFirstName, String inLastName, String inSearchType, int inCurrentOrCustom) {
		what = inWhat;
		where = inWhere;
		firstName = inFirstName;
		lastName = inLastName;
		searchType = inSearchType;
		// Falls back to "" when no location is known, so the encoding below never receives null in
		// current-location mode.
		lat = DeviceLocation.getLatitude() != null ? DeviceLocation.getLatitude() : "";
		lon = DeviceLocation.getLongitude() != null ? DeviceLocation.getLongitude() : "";
		currentOrCustom = inCurrentOrCustom;
	}
	
    public ListingsQuery(String nextUrl) {
    	this.nextUrl = nextUrl;
	}


	public String getListingsUrlString() throws UnsupportedEncodingException {
		String listRequestUrl = "";
		
		
        // Check to see if Instance is spawned from nextUrl Constructor
		if(this.nextUrl != null) {
			listRequestUrl = nextUrl;

		} else {

			String urlParams = "";
			// searchType must be set, which only the first constructor does. "wp" sends first and
			// last name; anything else sends what. Example: what "pizza", custom mode, where
			// "Austin TX", type "yp" gives "what=pizza&where=Austin+TX&type=yp".
			if (searchType.equals("wp")) {
				urlParams += "firstName="+ URLEncoder.encode(this.firstName, "UTF-8");
				urlParams += "&lastName="+ URLEncoder.encode(this.lastName, "UTF-8");
			} else{
				urlParams += "what="+ URLEncoder.encode(this.what, "UTF-8");
			}

			if(currentOrCustom == 0){
				// USE USER's location because they selected CURRENT in location slider
				urlParams += "&lat="+URLEncoder.encode(lat, "UTF-8");
				urlParams += "&lon="+URLEncoder.encode(lon, "UTF-8");
			} else {
				// USE USER's selected location because they selected CUSTOM in location slider
				if ( where==null) {
					where = DeviceLocation.getCustomLocality();
				}
				urlParams += "&where="+URLEncoder.encode(where, "UTF-8");
			}

            // searchType is appended without URL encoding.
            urlParams += "&type=" + searchType;

			listRequestUrl = SearchManager.SEARCH_URL + urlParams + PhoneStats.baseurlstuff;
		}

		return listRequestUrl;
	}

	/**
	 * Returns a leading-space phrase for appending to a title. For example, where null with lat
	 * "43.6" and lon "-79.4" gives " in 43.6, -79.4". A query from the paging constructor has
	 * neither value and gives "".
	 */
	public String getDisplayWhere() {
		String displayWhere = "";
		if (this.where == null && this.lat != null && this.lon != null) {
			displayWhere += " in ".concat(this.lat).concat(", ").concat(this.lon);
		} else if (this.where != null){
			displayWhere += " in ".concat(this.where);
		}
		return displayWhere;
	}



}
