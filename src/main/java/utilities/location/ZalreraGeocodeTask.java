/*
 * Reverse-geocodes a latitude and longitude on an AsyncTask background thread by querying a
 * locator web service and parsing its JSON reply into a LocationModel. doInBackground unpacks the
 * two parameters and delegates to forceAPIGeocode. That method can also be called directly, and it
 * blocks the calling thread while the request runs.
 */
package utilities.location;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import com.zalrera.movies.utils.Utils;

import utilities.log.Dlog;

public class ZalreraGeocodeTask extends AsyncTask<Double, Void, LocationModel>{
    private static final String JSON_RESULTS = "results";  
    private static final String JSON_PLACEMARK = "placemark";
    private static final String JSON_LOCALITY = "locality";
    private static final String JSON_ADMINISTRATIVE_AREA = "administrativeArea";
    private static final String JSON_POSTAL_CODE = "postalCode";
    private static final String JSON_COUNTRY = "country";

	public LocationModel forceAPIGeocode(double lat, double longi) {
        LocationModel l=null;
		try{
            URL url = new URL("http://api.locator.example/location.php?returnfmt=json"
            		+ "&lat=" + String.valueOf(lat) + "&lon=" + String.valueOf(longi));
            Dlog.d("api.locator.example - query", url.toString());
            InputStream stream = url.openConnection().getInputStream();
            
            // The reply must contain results.placemark, or getJSONObject throws; missing string
            // fields become empty strings through optString. The model's coordinates are the
            // inputs, not values from the reply. Any failure is printed and null is returned.
            JSONObject jobj = new JSONObject(Utils.convertStreamToString(stream));
            JSONObject results = jobj.getJSONObject(JSON_RESULTS);
            JSONObject placemark = results.getJSONObject(JSON_PLACEMARK);
            l = new LocationModel();
            l.setAdminArea(placemark.optString(JSON_ADMINISTRATIVE_AREA));
            l.setLatitude(lat);
            l.setLongitude(longi);
            l.setCountry(placemark.optString(JSON_COUNTRY));
            l.setLocality(placemark.optString(JSON_LOCALITY));
            l.setPostalCode(placemark.optString(JSON_POSTAL_CODE));
            l.setResponseCode(ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_API);
        }catch (Exception e){
			e.printStackTrace();
		}
		
		return l;
	}

	@Override
	protected LocationModel doInBackground(Double... params) {
		// Expects at least two values, latitude then longitude; fewer throws
		// ArrayIndexOutOfBoundsException, and a null value fails on unboxing.
		double lat = params[0];
		double longi = params[1];
		return forceAPIGeocode(lat, longi);
	}

}
