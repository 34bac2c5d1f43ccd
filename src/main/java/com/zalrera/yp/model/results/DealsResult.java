/*
 * Serializable result of a deals query that carries the query, a fresh QueryInfo and a list of
 * DealListing items that starts empty.
 */
package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.queries.DealsQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DealsResult extends YPResult<DealsQuery> implements Serializable 
{
	private static final long serialVersionUID = -1006624158582462455L;
	private List<DealListing> deals = null;
	
	public DealsResult(DealsQuery query) {
		setQuery(query);
		setQueryInfo(new QueryInfo());
		deals = new ArrayList<DealListing>();
	}

	public List<DealListing> getDeals() {
		return deals;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list show up
	 * here.
	 */
	public void setDeals(List<DealListing> deals) {
		this.deals = deals;
	}	
	
}
