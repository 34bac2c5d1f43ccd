/*
 * Performs a GET in the background and returns the response body as a string. Callers add query
 * values with addParameter before execute. doInBackground builds the URL from them through the
 * BaseUrlFactory, appends PhoneStats.baseurlstuff and sends the request. Network failures are
 * replaced by fixed JSON in the results.error form that MovieListingParser handles.
 */
package com.zalrera.movies.model.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalrera.movies.model.factory.BaseUrlFactory;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.movies.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class WSClientGET extends AsyncTask<Void, Void, String>  {
	
	private Context context;
	private HashMap<String,String> params;
	private BaseUrlFactory factory;


	public WSClientGET(Context _context, BaseUrlFactory theFactory) {
		
		this.context = _context;
		this.params = new HashMap<String,String>();
		factory = theFactory;
		
	}

	
	
	@Override
	protected String doInBackground(Void... arg0) {
		
		String retval = new String();
		String url = factory.createUrl(params);
		
		PhoneStats phoneStats = new PhoneStats();
		// populate runs before the static baseurlstuff field is read and appended.
		phoneStats.populate(context);
		
		
		url += PhoneStats.baseurlstuff;
		
		
		Log.d("showtimes", "url = " + url);
		
		
		HttpClient httpClient = new DefaultHttpClient();
	    // Create local HTTP context
	    HttpContext localcontext = new BasicHttpContext();
		
		
		HttpGet httpGet = new HttpGet(url);
		String text = null;
		String failureResponse="{\"results\":{\"error\":{\"message\":\"Please try a different location.\",\"code\":\"no_results\"}}}";
		String failureNetworkResponse="{\"results\":{\"error\":{\"message\":\"Please enable your network.\",\"code\":\"no_network\"}}}";
		try {
			
			HttpResponse response = httpClient.execute(httpGet,localcontext);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			text = Utils.convertStreamToString(is);
			retval = text;
			
		} catch (ClientProtocolException e){
			// ClientProtocolException extends IOException, so it must be caught first to give
			// no_results instead of no_network.
			retval=failureResponse;
		}
		catch (IOException e) {
			retval=failureNetworkResponse;
		}
		finally {
			// Shuts down the client's connections on every path, success or failure.
			httpClient.getConnectionManager().shutdown();
		}
		
		return retval;
		
	}

	
	
	public void addParameter(String theKey, String theValue) {
		
		// Each whitespace character becomes '+'; for example "New York" becomes "New+York" and two
		// spaces become "++".
		String convVal = theValue.replaceAll("\\s", "+");
		
		this.params.put(theKey, convVal);
		
	}

	
	
}
