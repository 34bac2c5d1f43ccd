/*
 * Builds a review-flag request URL from a FLAGTYPE link, the review fields, details of the
 * attached business listing, the user's name and a hashed challenge, and ends with the shared
 * stats. Callers fill the fields through setters before getUrlString. flagType must be set, since
 * its link starts the URL. Each listing-derived parameter sits in its own try block, so a missing
 * listing, details or placemark drops just that parameter and the rest still build.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.FLAGTYPE;
import com.zalrera.yp.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.Utils;

public class ReviewQuery extends YPQuery {
	
	private final String CHALLENGE = "YOUR_CHALLENGE_SALT";
	
	private BusinessListing listing;
	
	private String reviewId;
	
	private String reviewText;
	
	private int TYPE;
	
	private int rating;
	
	private FLAGTYPE flagType;
	
	@Override
	public String getUrlString(Context ctx){
		
		// status_flag is joined straight onto flagType.getLink() with no separator added, and a
		// null flagType throws there, outside any try block.
		StringBuilder strbud = new StringBuilder();
		
		// Append: URL
		strbud.append(this.flagType.getLink());
		
		// Append: TYPE
		strbud.append("status_flag=" + this.TYPE);
		
		// Append: Review ID
		if(!TextUtils.isEmpty(this.reviewId)){
			// review_id is sent raw and only when non-empty, while rating is always sent and is 0
			// if never set.
			strbud.append("&review_id=" + this.reviewId);
		}
		
		// Append: rating
		strbud.append("&rating=" + this.rating);
		
		// Append: Review Text
		try {
			// A null reviewText makes URLEncoder.encode throw, and the catch drops the text
			// parameter instead of failing the build.
			strbud.append("&text="+URLEncoder.encode(this.reviewText, "UTF-8"));
		} catch (Exception e) {
		}
		
		// Append: Listing ID
		if(listing != null){
			// listing_id is the only listing field with an explicit null check; the fields below
			// rely on their catch blocks.
			try {
				strbud.append("&listing_id="+URLEncoder.encode(this.listing.getId(), "UTF-8"));
			} catch (Exception e) {
			}
		}
		
		// Append: Phone
		try {
			// A null listing or details throws here and is caught, so phone is simply left out.
			strbud.append("&phone="+URLEncoder.encode(this.listing.getDetails().getPhone(), "UTF-8"));
		} catch (Exception e) {
		}

		// Append: Listing Provider
		try {
			// Provider, name and each placemark field are sent only when non-empty, and each is
			// read twice: once for the test, once to encode.
			if(!TextUtils.isEmpty(
					this.listing.getProviderName())) {
				strbud.append("&listing_provider="+URLEncoder.encode(
						this.listing.getProviderName(), "UTF-8"));
			}
		} catch (Exception e) {
		}

		// Append: Business Name
		try {
			if(!TextUtils.isEmpty(
					this.listing.getDetails().getBusinessName())) {
				strbud.append("&name="+URLEncoder.encode(
						this.listing.getDetails().getBusinessName(), "UTF-8"));
			}
		} catch (Exception e) {
		}
		
		// Append: Address
		try {
			if(!TextUtils.isEmpty(
					this.listing.getPlacemark().getThoroughfare())) {
				strbud.append("&thoroughfare="+URLEncoder.encode(
						this.listing.getPlacemark().getThoroughfare(), "UTF-8"));
			}
		} catch (Exception e) {
		}
		
		// Append: City
		try {
			if(!TextUtils.isEmpty(
					this.listing.getPlacemark().getLocality())) {
				strbud.append("&locality="+URLEncoder.encode(
						this.listing.getPlacemark().getLocality(), "UTF-8"));
			}
		} catch (Exception e) {
		}
		
		// Append: State/Province
		try {
			if(!TextUtils.isEmpty(
					this.listing.getPlacemark().getAdministrativeArea())) {
				strbud.append("&administrative_area="+URLEncoder.encode(
						this.listing.getPlacemark().getAdministrativeArea(), "UTF-8"));
			}
		} catch (Exception e) {
		}
		
		// Append: State/Province Code
		try {
			if(!TextUtils.isEmpty(
					this.listing.getPlacemark().getAaCode())) {
				strbud.append("&administrative_area_code="+URLEncoder.encode(
						this.listing.getPlacemark().getAaCode(), "UTF-8"));
			}
		} catch (Exception e) {
		}
		
		// Append: Country Code
		try {
			if(!TextUtils.isEmpty(
					this.listing.getPlacemark().getCountryCode())) {
				strbud.append("&country_code="+URLEncoder.encode(
						this.listing.getPlacemark().getCountryCode(), "UTF-8"));
			}
		} catch (Exception e) {
		}
		     
		// Append: Location
		try {
			// Coordinates are sent unencoded and only when the placemark reports a valid location.
			if(this.listing.getPlacemark().isValidLocation()){
				strbud.append("&latitude="+this.listing.getPlacemark().getCoordinates().getLat());
				strbud.append("&longitude="+this.listing.getPlacemark().getCoordinates().getLng());
			}
		} catch (Exception e) {
		}
		
		// Append: User Credentials
		UserInfo userInfo = UserUtils.getUserInfo(ctx);
		// With stored user info, the names are sent and the challenge passes the password followed
		// by CHALLENGE through Utils.MD5. Without user info, only CHALLENGE is hashed.
		if(userInfo != null){
			try {
				strbud.append("&fname="+URLEncoder.encode(userInfo.getFirstName(), "UTF-8"));
				strbud.append("&lname="+URLEncoder.encode(userInfo.getLastName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			strbud.append("&challenge="+Utils.MD5(userInfo.getPassword()+CHALLENGE));
		} else {
			strbud.append("&challenge="+Utils.MD5(CHALLENGE));
		}
		
		// Append: Flag ID (review or comment id)
		strbud.append("&flag_uid="+getUid());
		
		// Append: Stats
		strbud.append(Directory.getStats(ctx).getUrlParams(ctx, true));
		
		// flag_uid takes getUid() from the base query, and the stats suffix is appended last
		// without an added "&".
		return strbud.toString();
	}
	
	public BusinessListing getListing() {
		return listing;
	}
	public void setListing(BusinessListing listing) {
		this.listing = listing;
	}
	public String getReviewId() {
		return reviewId;
	}
	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getReviewText() {
		return reviewText;
	}
	public void setReviewText(String reviewText) {
		this.reviewText = reviewText;
	}
	public int getTYPE() {
		return TYPE;
	}
	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public FLAGTYPE getFlagType() {
		return flagType;
	}
	public void setFlagType(FLAGTYPE flagType) {
		this.flagType = flagType;
	}

}
