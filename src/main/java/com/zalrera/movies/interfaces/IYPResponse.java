/*
 * Callback contract that receives one result built for a query of type Q.
 */
package com.zalrera.movies.interfaces;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.movies.modelcore.results.YPResult;

public interface IYPResponse<Q extends YPQuery, R extends YPResult<Q>> {

    public void onReceived(R content);

}
