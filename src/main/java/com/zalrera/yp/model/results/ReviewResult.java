/*
 * Holds the result of a review query: the query itself and a success value kept as a String, which
 * is null until setSuccess is called.
 */
package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.queries.ReviewQuery;

public class ReviewResult extends YPResult<ReviewQuery>
{
	private String success;
	
	public ReviewResult(ReviewQuery query)
	{
		super();
		setQuery(query);
	}

	public String getSuccess()
	{
		return success;
	}

	public void setSuccess(String success)
	{
		this.success = success;
	}
}
