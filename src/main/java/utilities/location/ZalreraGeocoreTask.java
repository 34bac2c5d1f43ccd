/*
 * Reverse-geocodes a latitude and longitude into a Placemark on an AsyncTask background thread,
 * querying a placemark web service and reading the JSON object at results.geo.placemark.
 * doInBackground takes latitude then longitude and delegates to forceAPIGeocode, which swallows
 * every exception.
 */
package utilities.location;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import com.zalrera.movies.utils.Utils;

import utilities.log.Dlog;

public class ZalreraGeocoreTask extends AsyncTask<Double, Void, Placemark>{
    private static final String JSON_RESULTS = "results";  
    private static final String GEO = "geo";
    private static final String PLACEMARK = "placemark";


	public Placemark forceAPIGeocode(double lat, double longi) {
		Placemark p = null;
        try{
        	String urlStr = "http://placemarks.locator.example/placemark.php?latitude=" + String.valueOf(lat)
        			+ "&longitude=" + String.valueOf(longi);
            Dlog.d("GEO - query", urlStr);
            URL url = new URL(urlStr);
            Dlog.d("geo", urlStr);
            URLConnection con = url.openConnection();
            // Bounds the request at five seconds to connect and four to read; a timeout throws,
            // lands in the silent catch below and yields null.
            con.setConnectTimeout(5000);
            con.setReadTimeout(4000);
            
            InputStream stream = con.getInputStream();            
            JSONObject jobj = new JSONObject(Utils.convertStreamToString(stream));
            JSONObject results = jobj.getJSONObject(JSON_RESULTS);
            JSONObject geoObj = results.getJSONObject(GEO);
            JSONObject placemark = geoObj.getJSONObject(PLACEMARK);
            p = new Placemark();
            // Once p is assigned, a later exception still returns this partly filled object, since
            // the catch does not reset it.
            p.getPlacemark(placemark);
            p.setResponse(ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_API);
            
        }catch (Exception e){
		}
		
		return p;
	}
	
	@Override
	protected Placemark doInBackground(Double... params) {
		double lat = params[0];
		double longi = params[1];
		return forceAPIGeocode(lat, longi);
	}

}
