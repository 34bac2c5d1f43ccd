package com.zalrera.yp.search;

import android.content.Context;

import com.zalrera.movies.interfaces.IYPResponse;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.clients.UserClient;

/**
 * Starts the user account requests. Every UserResult is posted on the event bus.
 */
public class YPUserManager {

	/**
	 * Set when a LAUNCH request starts; UserClient clears it when the request fails, so a later
	 * location result can start it again.
	 */
	public static boolean isLaunchSearching = false;

	public YPUserManager(Context ctx) {

	}

	/**
	 * Sends a request for the given action with no other parameters, as LAUNCH needs.
	 */
	public void performSearch(Context ctx, UserActions action) {
		if (action == UserActions.LAUNCH) {
			isLaunchSearching = true;
		}
		initListingsSearch(ctx, null, new UserQuery(action));
	}

	public static YPSearch<UserQuery, UserResult> initListingsSearch(Context ctx, IYPResponse<UserQuery, UserResult> response, UserQuery query) {
		YPSearch<UserQuery, UserResult> search = new YPSearch<UserQuery, UserResult>(ctx, response, Directory.getEventBus());
		search.setClient(new UserClient());
		search.execute(query);
		return search;
	}
}
