/*
 * Result of one profile fetch, starting with an empty profile and query info that ProfileClient
 * fills or marks with a SearchError.
 */
package com.zalrera.yp.search.profile;

import com.zalrera.yp.model.BusinessProfile;
import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.yp.model.SearchError;

import java.util.UUID;

public class ProfileResult {
	/**
	 * Random per instance, so two results for the same query still get distinct keys.
	 */
	public final String key = UUID.randomUUID().toString();
	public ProfileQuery query;
	public BusinessProfile profile;
	public QueryInfo queryInfo;
	public SearchError searchError;
	
	public ProfileResult(ProfileQuery query) {
		this.query = query;
		this.profile = new BusinessProfile();
		this.queryInfo = new QueryInfo();
	}

}
