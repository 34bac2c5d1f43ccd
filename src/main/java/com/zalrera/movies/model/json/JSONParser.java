/*
 * Base for response parsers: the constructor parses the whole response into a JSONObject, and
 * subclasses read it through getJsonObject in parse.
 */
package com.zalrera.movies.model.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONParser {

	private JSONObject jsonObject;
	
	
	
	public JSONParser(String theResponse) throws JSONException {
		
		this.jsonObject = new JSONObject(theResponse);
		
	}
	
	
	
	public abstract void parse() throws JSONException;

	
	/**
	 * @return the jsonObject
	 */
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	
	
	
}
