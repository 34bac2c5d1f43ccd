/*
 * Works like GetMoviesFactory: the constructor fixes the action, and getKeys returns a new list of
 * the same twelve keys on each call, which createUrl walks in order, adding key=value only for
 * keys present in the map.
 */
package com.zalrera.movies.model.factory;

import java.util.ArrayList;
import java.util.List;

public class GetUpcomingMoviesFactory extends BaseUrlFactory  {

	private String actionScript;
	
	public GetUpcomingMoviesFactory(String theAction) {
		actionScript = theAction;
	}
	
	@Override
	public String getAction() {
		return actionScript;
	}

	@Override
	public List<String> getKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("lat");
		keys.add("lon");
		keys.add("where");
		keys.add("date");
		keys.add("offset");
		keys.add("returnfmt");
		keys.add("device");
		keys.add("sdk");
		keys.add("app");
		keys.add("ver");
		keys.add("uuid");
		keys.add("os");
		return keys;
	}

}
