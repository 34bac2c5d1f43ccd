/*
 * Loads upcoming movies from upcoming.php one offset at a time and caches each parsed result, in
 * the same way as MovieListingsProxy but without a forced reload option. updateProxy either
 * replays a cached result to the listener right away or starts a request. When that request
 * completes, the JSON is parsed into an UpcomingMoviesVO, which is appended to the cache and its
 * offset made current. getListMovies and getUpcomingMovieById read the entry at currrentOffset, so
 * that entry must already be stored.
 */
package com.zalrera.movies.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.zalrera.movies.interfaces.OnProxyUpdatesListener;
import com.zalrera.movies.model.factory.GetUpcomingMoviesFactory;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.UpcomingMoviesVO;
import com.zalrera.movies.model.json.UpcomingMoviesParser;
import com.zalrera.movies.model.tasks.WSClientGET;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.movies.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UpcomingMoviesProxy extends Proxy {

	public static final String NAME = "proxy.upcoming.movies";

	private OnProxyUpdatesListener listener;
	/**
	 * Entries are looked up by list position, as in MovieListingsProxy, so an offset is found only
	 * if its result was the offset-th one appended.
	 */
	private List<UpcomingMoviesVO> listUpcomingMovies;	// one result per requested offset

	private int currrentOffset;	// to keep the record of what current offset request was made in a series of requests
	private WSClientGET client;

	public UpcomingMoviesProxy() {
		super(NAME);
		initProxy();
	}

	private void initProxy() {
		currrentOffset = 0;
		listUpcomingMovies = new ArrayList<UpcomingMoviesVO>();
	}

	public void updateProxy(Context theContext, int offset, boolean showProgress) {
		UpcomingMoviesVO item = getProxyItem(offset);
		// A cached result is reported before this method returns, with no request and no dialog.
		if(item != null) {
			currrentOffset = offset;
			if(listener != null) {
				listener.onProxyUpdated(item.listMovies, currrentOffset, true);
			} 
		} else {
			startUpdate(theContext, offset, showProgress);
		}
	}

	private void startUpdate(final Context theContext, final int offset, final boolean showProgress) {
		client = new WSClientGET(theContext, new GetUpcomingMoviesFactory("upcoming.php")) {
			ProgressDialog dialog;

			protected void onPreExecute() {
				super.onPreExecute();
				if(showProgress == true && theContext != null) {
					dialog = ProgressDialog.show(theContext, "", "Loading movies... Please wait...");
					// Cancelling this dialog only closes it; no cancel listener stops the request.
					dialog.setCancelable(true);
				}
			};

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					UpcomingMoviesParser parser = new UpcomingMoviesParser(result);
					parser.parse();

					UpcomingMoviesVO vo = new UpcomingMoviesVO();
					vo.listMovies = parser.getUpcomingList();	// retrieve all the movies from json
					vo.mapMovies = parser.getMapMovies();
					// The entry is stored and made current before the listener runs, so the
					// callback can already read it through getProxyItem and getListMovies.
					listUpcomingMovies.add(vo);
					currrentOffset = offset;
					Log.d("UpcomingMoviesProxy", "mapMovies size = " + vo.mapMovies.size());

					Log.d("UpcomingMoviesProxy", "movies count = " + vo.listMovies.size());
					if(listener != null) {
						listener.onProxyUpdated(vo.listMovies, currrentOffset, true);
					}
				} catch (JSONException e) {
					// On a parse failure the callback gets currrentOffset, which still holds the
					// last successful offset rather than the one requested.
					if(listener != null) {
						listener.onProxyUpdated(null, currrentOffset, false);
					}
				}
				finally {
					// Being in finally, this dismissal runs on both the success and the failure
					// path.
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			};
		};

		DataStore store = new DataStore(theContext);
		String paramWhere = store.getWhereParam();	// this is not null if the user has manually searched location

		// Same location rule as the listings request: where takes precedence over lat and lon.
		if(paramWhere != null) {
			client.addParameter("where", paramWhere);	
		} else {
			client.addParameter("lat", DataStore.getCurrentLatitude(theContext));
			client.addParameter("lon", DataStore.getCurrentLongitude(theContext));
		}

		client.addParameter("date", DateUtils.getDate());	// date to query for
		client.addParameter("ver", "1.0");
		client.addParameter("app", "Showtimes");
		client.addParameter("offset", String.valueOf(offset));
		client.addParameter("returnfmt", "json");
		client.addParameter("os", "Android");
		client.execute();	// start async task
	}

	public List<MovieVO> getListMovies() {
		// Throws IndexOutOfBoundsException when nothing has been loaded, since currrentOffset 0 is
		// not a valid index of an empty list.
		UpcomingMoviesVO vo = listUpcomingMovies.get(currrentOffset);
		return vo.listMovies;
	}

	public MovieVO getUpcomingMovieById(String theId) {
		UpcomingMoviesVO upcomingVO = listUpcomingMovies.get(currrentOffset);
		MovieVO vo = upcomingVO.mapMovies.get(theId);
		return vo;
	}

	public void setProxyListener(OnProxyUpdatesListener listener) {
		this.listener = listener;
	}

	public UpcomingMoviesVO getProxyItem(int offset) {
		UpcomingMoviesVO item = null;
		// Example: with two stored results, offsets 0 and 1 return them and offset 2 returns null.
		if(listUpcomingMovies.size()-1 >= offset) {
			item = listUpcomingMovies.get(offset);
		}
		return item;
	}

	public void releaseProxy() {
		listUpcomingMovies.clear();
		currrentOffset = 0;
		// Unlike clearProxy, this also drops the listener.
		listener = null;
		Log.e("UpcomingMoviesProxy", "[releaseProxy] proxy released");
	}

	public void clearProxy() {
		listUpcomingMovies.clear();
		currrentOffset = 0;
	}

	public int getUpdatesCount() {
		return listUpcomingMovies.size();
	}

	public void cancelUpdate() {
		// Needs a prior startUpdate, since client is assigned only there.
		client.cancel(true);
	}

}
