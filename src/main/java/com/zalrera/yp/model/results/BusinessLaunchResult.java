/*
 * Holds the result of a business launch query; both constructors create a QueryInfo, but only the
 * query constructor sets the query and creates the empty userInfo map, leaving both null in the
 * other.
 */
package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.queries.BusinessLaunchQuery;

import java.util.HashMap;

public class BusinessLaunchResult extends YPResult<BusinessLaunchQuery>
{
	private HashMap<String, String> userInfo;

	public BusinessLaunchResult(BusinessLaunchQuery query)
	{
		super();
		setQuery(query);
		userInfo = new HashMap<String, String>();
		setQueryInfo(new QueryInfo());
	}

	public BusinessLaunchResult(String json)
	{
		super();
		setQueryInfo(new QueryInfo());
	}
}
