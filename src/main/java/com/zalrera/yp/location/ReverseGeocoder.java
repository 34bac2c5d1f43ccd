/*
 * Turns a Location into place names on a background thread, stores them in the static
 * DeviceLocation fields and reports which path produced them. When PhoneStats.getDataConnection
 * returns true, it asks the platform Geocoder first and queries an HTTP JSON service only if no
 * address comes back. Without a connection, or after any exception, only the raw coordinates are
 * kept. onPostExecute hands the response to the callback on the main thread.
 */
package com.zalrera.yp.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.movies.utils.Utils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ReverseGeocoder extends AsyncTask<Location, Void, ReverseGeocoderResponse> {

	Context context;
	Geocoder geocoder;
	ReverseGeocoderCallback callback;
	
	public ReverseGeocoder(Context context, ReverseGeocoderCallback callback) {
		super();
		this.context = context; 
		this.callback = callback;
		// The default locale makes returned place names follow the device's language settings.
		geocoder = new Geocoder(this.context, Locale.getDefault());
	}
	
	@Override
    protected ReverseGeocoderResponse doInBackground(Location... params) {
         
		
		// Only the first location is used, so execute must be given at least one.
		Location location = params[0];
       
		ReverseGeocoderResponse response;
		
		try{
			if(PhoneStats.getDataConnection(context)) {
		        
		        List<Address> lAdresses = new ArrayList<Address>();
		        // Asks for at most one address; the empty list created above is replaced by the
		        // returned one.
		        lAdresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		        
		    	if(!lAdresses.isEmpty()) {
		    		// Coordinates come from the matched address, not from the input fix, so they
		    		// can differ slightly from the reading.
		    		DeviceLocation.setLatitude(String.valueOf(lAdresses.get(0).getLatitude()));
					DeviceLocation.setLongitude(String.valueOf(lAdresses.get(0).getLongitude()));
		    		DeviceLocation.setLocality(lAdresses.get(0).getLocality());
		    		DeviceLocation.setAdministrativeArea(lAdresses.get(0).getAdminArea());
		    		DeviceLocation.setPostalCode(lAdresses.get(0).getPostalCode());
		    		response = ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_PHONE;
				}
		    	else {
					final URLConnection bc = (new URL("https://geo-api.example/location.php?returnfmt=json&lat=" + String.valueOf(location.getLatitude()) + "&lon=" + String.valueOf(location.getLongitude()))).openConnection();
					
			        
			        // The response must hold an object "results" with a "placemark" inside it. A
			        // missing key throws a JSON exception, which lands in the catch below.
			        JSONObject obj = new JSONObject(Utils.convertStreamToString(bc.getInputStream()));
			        JSONObject str = obj.getJSONObject("results");
			        JSONObject adr = str.getJSONObject("placemark");
				
					DeviceLocation.setLatitude(String.valueOf(location.getLatitude()));
					DeviceLocation.setLongitude(String.valueOf(location.getLongitude()));
					// optString gives "" for an absent key, so a missing region or locality
					// becomes empty, and getCurrentLocation then returns null.
					DeviceLocation.setAdministrativeArea(adr.optString("administrativeArea"));
					DeviceLocation.setLocality(adr.optString("locality"));
					DeviceLocation.setPostalCode(adr.optString("postalCode"));
					
				
					response = ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_API;
		    	}
			}
			else {
				// Clearing first drops place names from an earlier fix, so getCurrentLocation
				// returns null and only the coordinates remain.
				DeviceLocation.clear();
				DeviceLocation.setLatitude(String.valueOf(location.getLatitude()));
				DeviceLocation.setLongitude(String.valueOf(location.getLongitude()));
				response = ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED;
				
			}
		}
		catch(Exception e) {
			// Network, geocoder and JSON failures all end here with only the input coordinates
			// kept; LocationService retries on this response.
			DeviceLocation.clear();
			DeviceLocation.setLatitude(String.valueOf(location.getLatitude()));
			DeviceLocation.setLongitude(String.valueOf(location.getLongitude()));
			response = ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED_WITH_ERROR;
		}
        return response;
    }
	
	@Override
    protected void onPostExecute(ReverseGeocoderResponse response) {
		// Runs on the main thread after doInBackground returns.
		callback.onReverseGeocoderResponse(response);
		super.onPostExecute(response);
	}
	
}
