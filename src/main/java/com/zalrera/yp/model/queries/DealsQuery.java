/*
 * Builds the deals search URL, and a preset base URL wins outright. Otherwise the query puts
 * together what, an optional stored location, where, a fixed page size and the shared stats
 * parameters. Setters fill the fields, and getUrlString reads them when the request is made.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessDetails;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;

public class DealsQuery extends YPQuery {
	
	private UserLocation location;
	
	private String what,
				   where;
	
	private BusinessDetails details;
	
	private boolean isCustom;
	
	private final int DEALS_LISTING_LIMIT = 15;

	
	@Override
	public String getUrlString(Context ctx) {
		
		// Declarations
		StringBuilder strbud = new StringBuilder();
		
		// Append: URL (a preset URL is used as is)
		if(!TextUtils.isEmpty(getUrl())){
			// With a preset URL, the what, where and location fields are all ignored.
			strbud.append(getUrl());
		} else {
			
			// Append: 'what'
			if(TextUtils.isEmpty(what)){
				// An empty what is stored back into the field as "all", so getWhat returns "all"
				// afterwards too.
				what = "all";
			}
			strbud.append(HitPoint.DEALS.getUrl());
			// what is percent-encoded with Uri.encode, and where is always sent later, with null
			// giving an empty "&where=". For what "pizza", no location and a null where, the
			// result is the hit-point URL + "what=pizza&where=&num=15" + the stats string.
			strbud.append("what=" + Uri.encode(what));
			
			// Append: location
			if(location != null){
				strbud.append("&");
				// The location parameter sits between what and where, and is sent only when a
				// location was set.
				strbud.append(UserLocationTools.getCurrentLocationParamString(location));
			}
			
			// Append: 'where'
			strbud.append("&where=" + (where == null ? "" : Uri.encode(where)));
			
			// Append: 'num'
			strbud.append("&num=" + DEALS_LISTING_LIMIT);
			
			// Append: stats
			strbud.append(Directory.getStats(ctx).getUrlParams(ctx, false));
		}
		
		// Return
		return strbud.toString();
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
	public boolean isCustom() {
		return isCustom;
	}
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	public BusinessDetails getDetails() {
		return details;
	}
	public void setDetails(BusinessDetails details) {
		this.details = details;
	}
	
	public void setLocation(UserLocation l){
		this.location = l;
	}
	public UserLocation getLocaton(){
		return this.location;
	}
	

}
