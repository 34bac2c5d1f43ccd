/*
 * Reads typed values from a JSONObject with defaults. Each getter returns the stored value only
 * when the key exists and the object has the expected runtime type. Otherwise it returns null, an
 * empty string, 0, 0L or 0.0.
 */
package com.zalrera.movies.model.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VOFactoryUtils {

	public static Object getObjectValue(JSONObject theJSONObject,
			String theKey) throws JSONException {
		Object result = null;
		
		if(theJSONObject.has(theKey)){
			result = theJSONObject.get(theKey);
		}
		
		return result;
	}
	
	public static String getStringValue(JSONObject theJSONObject,
			String theKey) throws JSONException {
		String result = new String();
			
		if(theJSONObject.has(theKey)){
			Object obj = theJSONObject.get(theKey);
			// A non-string value such as a number yields the empty string; the result is always
			// trimmed.
			if(obj instanceof String){
				result = (String) obj;
			}		
		}
		
		return result.trim();
	}

	public static Integer getIntegerValue(JSONObject theJSONObject,
			String theKey) throws JSONException {
		Integer result = new Integer(0);
		
		if(theJSONObject.has(theKey)){
			Object obj = theJSONObject.get(theKey);
			
			// Only an Integer matches, so a stored 2.5 returns 0.
			if(obj instanceof Integer){
				result = (Integer) obj;
			}
		}
				
		return result;
	}
	
	public static Long getLongValue(JSONObject theJSONObject,
			String theKey) throws JSONException {
		Long result = new Long(0);
		
		if(theJSONObject.has(theKey)){
			Object obj = theJSONObject.get(theKey);
	
			// Only Integer values are widened; a value already held as Long is not matched and
			// returns 0.
			if(obj instanceof Integer){
				result = ((Integer) obj).longValue();
			}
		}
		
		return result;
	}
	
	public static Double getDoubleValue(JSONObject theJSONObject,
			String theKey) throws JSONException {
		 
		Double result = new Double(0);
		
		if(theJSONObject.has(theKey)){
			Object obj = theJSONObject.get(theKey);
	
			// Only a Double matches, so a whole number stored as Integer, such as 4, returns 0.0.
			if(obj instanceof Double){
				result = (Double) obj;
			}
		}
		
		return result;
	}
	
}
