/*
 * Builds the listings search URL, either replaying a stored next-page URL or assembling one from
 * the search fields. The full constructor fills those fields, while the one-argument constructor
 * sets only nextUrl, which getUrlString then returns unchanged. People searches send trimmed last
 * and first names and use the joined name as what, while other searches send what alone. A stored
 * UserLocation replaces the where text, followed by type, page size, a featured count and the
 * shared stats parameters.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.log.Dlog;

public class ListingsQuery extends YPQuery {

	// Parameters
	public static final boolean DEBUG_THIS = true;
	public static final String CLASS_NAME = ListingsQuery.class.getName();
	/**
	 * Sent as the num parameter, while featured uses a separate literal 12.
	 */
	private static final int NUM_LISTINGS = 15;

	private String what;

	private String where;

	private String firstName;

	private String lastName;

	//The Type of business listing we are looking for in YP
	private String searchType;

	/**
	 * When non-null, getUrlString returns this verbatim and ignores every other field.
	 */
	private String nextUrl;

	private boolean isCustom;
	
	private UserLocation userLocation;

	public ListingsQuery(Context ctx, String what, String where, String firstName, String lastName, SearchType searchType, boolean isCustom, UserLocation ul){
		this.what = what;
		this.where = where;
		this.firstName = firstName;
		this.lastName = lastName;
		try {
			// Any exception here, such as from a null searchType, is swallowed and leaves the
			// field null.
			this.searchType = searchType.getStr();
		} catch (Exception e) {
		}
		this.userLocation = ul;
		this.isCustom = isCustom;
	}

	@Override
	public String getUrlString(Context ctx){

		String nextQuery = null;

		if(this.nextUrl != null){
			nextQuery = nextUrl;
		}
		else{
			try {
				StringBuilder sb = new StringBuilder();

				String locationString = null;
				String fullName = null;

				sb.append(HitPoint.LISTINGS_SEARCH.getUrl());
				Dlog.d(CLASS_NAME+".getUrlString()", "SEARCHTYPE: "+searchType+", SearchType.PEOPLE.getStr(): "+ SearchType.PEOPLE.getStr(), DEBUG_THIS);
				// People searches are told apart by comparing the stored string with
				// SearchType.PEOPLE.getStr().
				if(searchType.equals(SearchType.PEOPLE.getStr())){
					// Names are trimmed for the empty test and for the encoded value, but fullName
					// keeps them untrimmed. With first "Ann" and last "Lee" this appends
					// "&last_name=Lee&first_name=Ann&what=Ann+Lee"; a blank first name gives only
					// last_name and what=Lee.
					if(!TextUtils.isEmpty(lastName.trim())){
						String lastNameString = "&last_name=" + URLEncoder.encode(this.lastName.trim(), "UTF-8");
						sb.append(lastNameString);
						fullName = this.lastName;
						if(!TextUtils.isEmpty(this.firstName.trim())){
							String firstName = "&first_name=" + URLEncoder.encode(this.firstName.trim(), "UTF-8");
							sb.append(firstName);
							fullName = this.firstName + " " + fullName;
						}
						
					}
					String whatString = "&what=" + URLEncoder.encode(fullName, "UTF-8");
					sb.append(whatString);
				}
				else if(!TextUtils.isEmpty(this.what)){
					// substring(1) drops the leading "&", so what "pizza" yields "what=pizza"
					// placed straight after the hit-point URL.
					String whatString = "&what=".substring(1) + URLEncoder.encode(this.what, "UTF-8");
					sb.append(whatString);
				}

				// A stored UserLocation wins, and the encoded where text is sent only when no
				// location is set.
				if(userLocation != null) {
					locationString = "&" + UserLocationTools.getCurrentLocationParamString(userLocation);
				}

				if(locationString == null) {
					locationString = "&" + UserLocationTools.PARAM_WHERE + URLEncoder.encode(where, "UTF-8");
				}
				sb.append(locationString);
				
				String typeString = "&type=" + searchType;
				sb.append(typeString);
				
				String numString = "&num=" + String.valueOf(NUM_LISTINGS);
				sb.append(numString);
				String featuredString = "&featured=" + String.valueOf(12);
				sb.append(featuredString);
				sb.append(Directory.getStats(ctx).getUrlParams(ctx, true));

				nextQuery = sb.toString();
			} catch (UnsupportedEncodingException e) {
			}
		}

		// This is null only when the encoding exception is caught before nextQuery is assigned.
		return nextQuery;
	}

	public UserLocation getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(UserLocation ul) {
		this.userLocation = ul;
	}

	/**
	 * Paging constructor: only nextUrl is set, so getUrlString replays it as is.
	 */
	public ListingsQuery(String nextUrl){
		this.nextUrl = nextUrl;
	}

	public String getWhat() {
		return what;
	}
	public void setWhat(String what) {
		this.what = what;
	}
	public String getWhere() {
		return where;
	}
	public void setWhere(String where) {
		this.where = where;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getSearchType() {
		return searchType;
	}
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	public String getNextUrl() {
		return nextUrl;
	}
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
	public boolean isCustom() {
		return isCustom;
	}
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
}
