/*
 * Builds the launch-config request URL from the launch hit point, the device's current location
 * and the shared stats parameters.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;

public class BusinessLaunchQuery extends YPQuery {
	
	@Override
	public String getUrlString(Context ctx) {
		// The location and stats strings are joined straight onto the hit-point URL, and no "&" is
		// inserted here.
		return HitPoint.BUSINESS_CONFIG_LAUNCH.getUrl() + getLocationParam(ctx) + Directory.getStats(ctx).getUrlParams(ctx, true);
	}
    
    private String getLocationParam(Context ctx) {
    	// UserLocation.getCurrentLocation is called again on every getUrlString, so this query
    	// keeps no location state of its own.
    	return UserLocationTools.getCurrentLocationParamString(UserLocation.getCurrentLocation(ctx));
    }

}
