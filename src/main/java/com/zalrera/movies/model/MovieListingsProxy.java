/*
 * Loads theatre and showtime listings from showtimes.php one offset at a time and caches each
 * result, so a revisited offset needs no new request. updateProxy either replays a cached page to
 * the OnProxyUpdatesListener or calls startUpdate, which sends location, date and offset
 * parameters. When that request completes, the JSON is parsed, the VOFactory movie and theatre
 * maps are copied into a MovieProxyItemVO, and the item is appended to the cache. currentoffset
 * selects which cached page the lookup methods read, so they expect that page to be stored.
 */
package com.zalrera.movies.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zalrera.movies.interfaces.OnProxyUpdatesListener;
import com.zalrera.movies.model.factory.GetMoviesFactory;
import com.zalrera.movies.model.factory.VOFactory;
import com.zalrera.movies.model.factory.vo.MovieProxyItemVO;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.TheatreVO;
import com.zalrera.movies.model.json.MovieListingParser;
import com.zalrera.movies.model.tasks.WSClientGET;
import com.zalrera.movies.model.utils.MoviesHelper;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.movies.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MovieListingsProxy extends Proxy {
	
	public static final String NAME = "proxy.movie.listings";
	
	private OnProxyUpdatesListener listener;
	/**
	 * getProxyItem treats the offset as the list index, so page n is whichever item was appended
	 * n-th; for example, after two loads offset 1 gives the second item and offset 2 gives null.
	 */
	private List<MovieProxyItemVO> listProxyItems;	// one result per requested offset
	
	private int currentoffset;
	private WSClientGET client;
	
	public MovieListingsProxy() {
		super(NAME);
		initProxy();
	}
	
	private void initProxy() {
		listProxyItems = new ArrayList<MovieProxyItemVO>();
	}
	
	public void updateProxy(Context theContext, int offset, boolean releaseBeforeUpdate, boolean showProgress) {
		MovieProxyItemVO item = getProxyItem(offset);
		// releaseBeforeUpdate forces a network load even for a cached offset; the old pages are
		// cleared only once the new response parses without error.
		if(item == null || releaseBeforeUpdate == true) {
			startUpdate(theContext, offset, releaseBeforeUpdate, showProgress);
		} else {
			currentoffset = offset;	// set the current offset to the one provided; used later to retrieve data
			if(listener != null) {
				listener.onProxyUpdated(item.listTheatres, offset, true);
			} 
		}
	}
	
	private void startUpdate(final Context theContext, final int offset, final boolean releaseBeforeUpdate, final boolean showProgress) {
		client = new WSClientGET(theContext, new GetMoviesFactory("showtimes.php")) {
			ProgressDialog dialog;
			
			protected void onPreExecute() {
				super.onPreExecute();
				if(showProgress == true && theContext != null) {
					dialog = ProgressDialog.show(theContext, "", "Loading theatres & movies... Please wait...");
					dialog.setCancelable(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);	// cancelling the dialog cancels the request
						}
					});
				}
			};
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.d("showtimes", "result = " + result);
				try {
					MovieListingParser parser = new MovieListingParser(theContext, result);
					parser.parse();	// parse the json received from the server
					
					if(parser.hasError() == true) {	// if server returned an error
						if(MovieListingsProxy.this.listener != null) {
							MovieListingsProxy.this.listener.onProxyUpdated(null, offset, false);
						}
						// This path returns early, so it dismisses the dialog itself instead of
						// reaching the dismissal at the end.
						if(dialog != null) {
							dialog.dismiss();
						}
						return;
					}
					
					if(releaseBeforeUpdate) {	// if we have to overwrite the existing information with new information
						clearProxy();	// if we are overwriting we need to clear the previous items in holder
					}
					
					MovieProxyItemVO item = new MovieProxyItemVO();	// create holder item for current load
					item.listTheatres = parser.getListTheatres();	// retrieve all the theatres from json
					// The factory maps are copied into new HashMaps so this page keeps its own map
					// objects instead of sharing the factory's.
					item.mapMovies = new HashMap<String, MovieVO>(VOFactory.getmMovies());
					item.mapTheaterMovies = new HashMap<String, ArrayList<String>>(VOFactory.getmTheaterMovies());
					item.mapTheaters = new HashMap<String, TheatreVO>(VOFactory.getmTheaters());
					listProxyItems.add(item);	// add current item to the global holder
					
					if(MovieListingsProxy.this.listener != null) {
						MovieListingsProxy.this.listener.onProxyUpdated(item.listTheatres, offset, true);
					}
					// currentoffset moves only after a successful load, so a failed request leaves
					// the lookups on the previous page.
					currentoffset = offset;
				} catch (JSONException e) {
					// A JSON parse failure reports a null list with a false status, then falls
					// through to dismiss the dialog.
					if(MovieListingsProxy.this.listener != null) {
						MovieListingsProxy.this.listener.onProxyUpdated(null, offset, false);
					}
				}
				if(dialog != null) {
					dialog.dismiss();
				}
			};
		};
		
		DataStore store = new DataStore(theContext);
		String paramWhere = store.getWhereParam();	// this is not null if the user has manually searched location
		
		// A stored search location takes precedence; lat and lon are sent only when no where value
		// exists.
		if(paramWhere != null) {
			client.addParameter("where", paramWhere);
		} else {
			client.addParameter("lat", DataStore.getCurrentLatitude(theContext));
			client.addParameter("lon", DataStore.getCurrentLongitude(theContext));
		}

		client.addParameter("date", DateUtils.getDate());	// date to query for
		client.addParameter("ver", "1.0");
		client.addParameter("app", "showtimes");
		client.addParameter("offset", String.valueOf(offset));
		client.addParameter("returnfmt", "json");
		client.addParameter("os", "Android");
		client.execute();	// start async task
	}
	
	public void setProxyListener(OnProxyUpdatesListener listener) {
		this.listener = listener;
	}

	public MovieVO getMovieById(String theId) {
		// Requires currentoffset to be a valid index; with an empty cache, List.get throws
		// IndexOutOfBoundsException.
		MovieProxyItemVO item = listProxyItems.get(currentoffset);
		return item.mapMovies.get(theId);
	}
	
	public TheatreVO getTheatreById(String theId) {
		MovieProxyItemVO item = listProxyItems.get(currentoffset);
		return item.mapTheaters.get(theId);
	}
	
	public List<MovieVO> getMoviesList() {
		List<MovieVO> list = null;
		// Unlike the lookups by id, this returns null when nothing has been loaded yet.
		if(listProxyItems.size() > 0) {
			MovieProxyItemVO item = listProxyItems.get(currentoffset);
			list = MoviesHelper.createMoviesList(item.mapMovies);
		}
		return list;
	}
	
	public MovieProxyItemVO getProxyItem(int offset) {
		MovieProxyItemVO item = null;
		// Equivalent to offset < size(); for example, with 3 pages, offsets 0 to 2 return an item
		// and 3 returns null.
		if(listProxyItems.size()-1 >= offset) {
			item = listProxyItems.get(offset);
		}
		return item;
	}
	
	public void releaseProxy() {
		listProxyItems.clear();
		currentoffset = 0;
		// Unlike clearProxy, this also drops the listener, so later loads report to no one until
		// setProxyListener is called again.
		listener = null;
		Log.e("MovieListingsProxy", "[releaseProxy] proxy released");
	}
	
	public void clearProxy() {
		listProxyItems.clear();
		currentoffset = 0;
	}

	public int getCurrentoffset() {
		return currentoffset;
	}

	public void setCurrentoffset(int currentoffset) {
		this.currentoffset = currentoffset;
	}
	
	public int getUpdatesCount() {
		return listProxyItems.size();
	}

	public void cancelUpdate() {
		// client is assigned only in startUpdate, so this needs a network load to have been
		// started first.
		client.cancel(true);
	}
	
	
}
