/*
 * Common base for search results, carrying the query that produced them, query metadata, an origin
 * place and a response type. The type parameter ties each result to its own query class, so
 * getQuery returns the right type without casts, as MoviesReceiver relies on when reading the
 * offset.
 */
package com.zalrera.movies.modelcore.results;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.YPQuery;

import utilities.location.Placemark;

public abstract class YPResult<Q extends YPQuery> {

	private Q mQuery;
	private QueryInfo mQueryInfo;
	private Placemark origin;
	/**
	 * MoviesReceiver compares this with ResponseType.GOOD_TO_GO to decide whether to store the
	 * result under its own offset.
	 */
	private ResponseType responseType;
	
	public Q getQuery() {
		return mQuery;
	}

	public void setQuery(Q query) {
		this.mQuery = query;
	}
	
	public QueryInfo getQueryInfo() {
		return mQueryInfo;
	}

	public void setQueryInfo(QueryInfo queryInfo) {
		this.mQueryInfo = queryInfo;
	}

	public Placemark getOrigin() {
		return origin;
	}

	public void setOrigin(Placemark origin) {
		this.origin = origin;
	}

	public ResponseType getResponseType() {
		return responseType;
	}

	public void setResponseType(ResponseType responseType) {
		this.responseType = responseType;
	}
	
}
