/*
 * Generic contract for fetching a result of type R for a query of type Q, given an Android
 * context.
 */
package com.zalrera.movies.interfaces;

import android.content.Context;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.movies.modelcore.results.YPResult;

public interface IClient<Q extends YPQuery, R extends YPResult<Q>> {

	public R fetchResults(Context context, Q query) throws Exception;

}
