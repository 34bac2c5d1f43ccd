/*
 * Holds the profile URL that ProfileClient fetches, returned unchanged by getProfileUrlString.
 */
package com.zalrera.yp.search.profile;

import java.io.UnsupportedEncodingException;

public class ProfileQuery {
	public String profileUrl;
	
	public ProfileQuery(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public String getProfileUrlString() throws UnsupportedEncodingException {
		return profileUrl;
	}
}
