package com.zalrera.movies.model.factory;

import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the action path and the ordered list of query keys that a URL may carry.
 */
public abstract class BaseUrlFactory {
	
	public boolean hasKeys() {
		return getKeys().size() > 0;
	}
	
	/**
	 * Creates a URL string using given HashMap input<br/><br/>
	 * Throws IllegalStateException if this factory provides no keys<br/><br/>
	 * Example:<br/>
	 *	 HashMap[description] = lala;
	 *	 HashMap[code] = lulu;
	 *	 input might look like following:
	 *	 http://localhost/api/action.do?description=lala&code=lulu
	 * @param theParams A HashMap of properties required for creating a url
	 * @return The url string
	 */
	public String createUrl(HashMap<String, String> theParams) {
		StringBuilder result = new StringBuilder("http://service.example/");
		result.append(getAction());
		result.append("?");
		// With no keys there is nothing to fill in, so this throws instead of returning a URL that
		// ends in "?".
		if (!hasKeys()) {
			throw new IllegalStateException("Input map doesn't contain any keys");
		}
		fillUrlWithParams(result, theParams);
		return result.toString();
	}
	
	
	/**
	 * Fill in the given url string builder with input provided in given HashMap
	 * @param theUrlBuilder The url string builder to enrich
	 * @param theParams The input HashMap
	 */
	private void fillUrlWithParams(StringBuilder theUrlBuilder, HashMap<String, String> theParams) {
		List<String> keys = getKeys();
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			String key = keys.get(i);
			// Parameters follow key-list order, and map entries not in the list are ignored.
			// Example: keys lat, lon with lat=1, lon=2 give "...?lat=1&lon=2".
			if (theParams.containsKey(key)) {
				String value = theParams.get(key);
				theUrlBuilder.append(key + "=" + value);
				
				// add & sign only if not the last one
				if (i < (size-1)) theUrlBuilder.append("&");
			}
		}
	}

	/**
	 * All inheriting classes need to have this method to provide keys 
	 * that will be queried inside the createUrl(HashMap<String, String>)
	 * @return The list of keys
	 */
	public abstract List<String> getKeys();
	public abstract String getAction();

}
