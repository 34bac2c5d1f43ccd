/*
 * Turns a listing response into theatre rows and movie records. parse first checks results.error;
 * if it is present, parse sets hasError and shows a dialog whose OK button acts on the error code.
 * It then reads results.theaters, making a light theatre copy per entry marked with the stored
 * favourite flag, and reads results.movies through VOFactory. The constructor's Context is used
 * both for the dialog and for DataStore, and the button actions cast it to Activity. Call parse
 * once before getListTheatres or hasError.
 */
package com.zalrera.movies.model.json;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.zalrera.movies.model.factory.VOFactory;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.TheatreListVO;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.movies.view.LocationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListingParser extends JSONParser {
	
	private List<TheatreListVO> listTheatres;
	private List<MovieVO> listMovies;
	private Context context;
	private boolean hasError;


	public MovieListingParser(Context theContext, String theResponse) throws JSONException {
		
		super(theResponse);

		this.context = theContext;
		this.listTheatres = new ArrayList<TheatreListVO>();
		this.listMovies = new ArrayList<MovieVO>();
		this.hasError = false;
		
	}
	
	
	
	@Override
	public void parse() throws JSONException {
		
		// Called before any VOFactory.createTheatre or createMovie call in this parse.
		VOFactory.clearFactory();
		
		JSONObject jResults = getJsonObject().getJSONObject("results");
		
		if (jResults.has("error"))
		{
			// The error object has the same shape as WSClientGET's fallback bodies: a message
			// shown in the dialog and a code read when OK is pressed.
			final JSONObject error = (JSONObject) jResults.get("error");
			
			hasError = true;
			
			AlertDialog.Builder builderr = new AlertDialog.Builder(context);
			AlertDialog alt_bld = builderr.create();
			alt_bld.setMessage(error.getString("message"));
			
			alt_bld.setCancelable(true);
			
			alt_bld.setButton("OK", new DialogInterface.OnClickListener() {
			    
				public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			        
			        Intent intent = new Intent();
			        
			        try {
			        	
			        	// no_network opens the system wireless settings; no_results opens
			        	// LocationActivity for a result with request code 1; any other code only
			        	// dismisses the dialog.
			        	if (error.getString("code").equals("no_network"))
			        	{
					        intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					        ((Activity) context).startActivity(intent);
			        		
			        	} else if (error.getString("code").equals("no_results"))
			        	{
			        		intent.setClass(context, LocationActivity.class);
			        		((Activity) context).startActivityForResult(intent, 1);
			        		
			        	}
			        	
			        } catch (JSONException e) {}
			    }
			});
			
			alt_bld.show();
		}
		
		
		// Theatre array 
		JSONArray theatres = jResults.getJSONArray("theaters");
		
		
		
		DataStore dataStore = new DataStore(context);
		
		int theaterCount = theatres.length();
		
		for(int counterTh=0; counterTh < theaterCount; counterTh++){
			
			//Retrieve each theater from the array
			JSONObject theatre = theatres.getJSONObject(counterTh);
			
			// The full TheatreVO is reduced to its list form at once, so the favourite flag is set
			// on the copy.
			TheatreListVO theTheatre = VOFactory.createTheatre(theatre).createLightCopy();
			
			String theatreId = theTheatre.id;
			theTheatre.isFavourite = dataStore.isFavorite(theatreId);
			
			this.listTheatres.add(theTheatre);
			
		}
		
		
		
		// Movies array 
		JSONArray movies = jResults.getJSONArray("movies");
		
		
		Log.d("showtimes", movies.toString());
		
		
		int moviesCount = movies.length();
		
		for (int counterMv = 0; counterMv < moviesCount; counterMv++) {
			
			JSONObject movie = movies.getJSONObject(counterMv);
			
			this.listMovies.add(VOFactory.createMovie(movie, 0));
			
		}
		
		
		
	}
	
	
	
	/**
	 * @return the listTheatres
	 */
	public List<TheatreListVO> getListTheatres() {
		return listTheatres;
	}
	
	
	
	/**
	 * True only when the last parse found results.error.
	 */
	public boolean hasError() {
		
		return hasError;
		
	}
	
	

}
