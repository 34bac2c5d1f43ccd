/*
 * Shows one movie's details, taken either from a profile URL or from the upcoming-movies proxy, as
 * chosen by the mode extra. In normal mode, LoadMovieAsync downloads the profile JSON on a
 * background thread, and parseMovieProfile turns it into a MovieVO. onPostExecute then stores that
 * in movie and calls initWidgets. In upcoming mode the proxy supplies movie, and initWidgets runs
 * at once. initWidgets fills the text views, wires the trailer and review buttons, and shows a
 * cached poster or downloads one through ImageLoader.
 */
package com.zalrera.movies.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrera.movies.model.Model;
import com.zalrera.movies.model.UpcomingMoviesProxy;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.tasks.ImageLoader;
import com.zalrera.movies.utils.UIHelper;
import com.zalrera.movies.utils.UIUtils;
import com.zalrera.movies.utils.Utils;
import com.zalrera.wny.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsActivity extends Activity {
	
	/**
	 * Values of the attr.details.screen.mode extra, which initModel uses to choose where the movie
	 * comes from.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_UPCOMING = 1;
	
	private Context context;
	String profileURL;
	private MovieVO movie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (Context) this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.movie_details);
		
		initModel();
	} 
	
	private void initModel() {
		Intent data = getIntent();
		// A missing mode extra means MODE_NORMAL. Any other value leaves the screen unfilled, even
		// the back button, because initWidgets is never called.
		int mode = data.getIntExtra("attr.details.screen.mode", MODE_NORMAL);
		
		switch (mode) {
		case MODE_NORMAL:
			// An empty or missing profile URL makes LoadMovieAsync return null, so initWidgets is
			// not called.
			profileURL = data.getExtras().getString("com.zalrera.movies.movie_profile");
			new LoadMovieAsync().execute();
			break;
		case MODE_UPCOMING:
			UpcomingMoviesProxy upcProxy = (UpcomingMoviesProxy)Model.instance().getProxy("proxy.upcoming.movies");
			// If the proxy yields null for this id, initWidgets wires only the back button.
			movie = upcProxy.getUpcomingMovieById(data.getStringExtra("attr.details.movie.id"));
			
			initWidgets();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Expects results.movie to hold info and urls objects, and urls to hold posters, links and
	 * reviews objects. optString gives an empty string for an absent text field. Any exception is
	 * logged, and the partly filled MovieVO is still returned, never null, so fields after the
	 * failing step keep what MovieVO starts with.
	 */
	public MovieVO parseMovieProfile(String json) {
		MovieVO movie = new MovieVO();
		try {
			JSONObject mainObj = new JSONObject(json).getJSONObject("results").getJSONObject("movie");
			JSONObject info = mainObj.getJSONObject("info");
			movie.id = info.optString("id");
			movie.length = info.optString("length");
			movie.name = info.optString("name");
			movie.rating = info.optString("rating");
			movie.genres = info.optString("genres");
			movie.releaseDate = info.optString("releaseDate");
			movie.director = info.optString("director");
			movie.cast = info.optString("cast");
			movie.tagline = info.optString("tagline");
			movie.plot = info.optString("plot");
			JSONObject urls = mainObj.getJSONObject("urls");
			movie.trailer = urls.optString("trailer");
			JSONObject posterObj = urls.getJSONObject("posters");
			movie.posters = posterObj.optString("small");
			movie.posters = posterObj.optString("medium");
			movie.posters = posterObj.optString("large");
			movie.imdb = urls.getJSONObject("links").optString("imdb");
			movie.metaCritic = urls.getJSONObject("reviews").optString("metaCritic");
		} catch (JSONException e) {
			Log.e("showtimes", "JSON exception");
		} catch (Exception e) {
			Log.e("showtimes", "Exception");
		}
		return movie;
	}
	
	private void initWidgets() {
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (movie != null) {
			// Set movie data
			UIHelper.setTextToView(findViewById(R.id.text_movie_title), movie.name);
			UIHelper.setTextToView(findViewById(R.id.text_movie_rating), movie.rating);
			UIHelper.setTextToView(findViewById(R.id.text_release_date), movie.releaseDate);
			
			// Appends a unit when one is missing: "120" becomes "120 min", "120 min" stays as it
			// is, and an empty string stays empty.
			String length = movie.length;
			if (!length.contains("min") && length.length() > 0) {
				length += " min";
			}
			UIHelper.setTextToView(findViewById(R.id.text_run_time), length);
			UIHelper.setTextToView(findViewById(R.id.text_genre), movie.genres);
			UIHelper.setTextToView(findViewById(R.id.text_cast), movie.cast);
			UIHelper.setTextToView(findViewById(R.id.text_description), movie.plot);
			
			// Watch movie
			final String trailerUrl = movie.trailer;
			// Without a trailer URL the play button gets no listener and behaves as the layout
			// defines it.
			if (trailerUrl.length() > 0) {
				UIUtils.setActionToView(findViewById(R.id.button_play_trailer), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent viewIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( trailerUrl ) );
						context.startActivity( viewIntent );
					}
				});
			}
			
			// View reviews
			Button buttonReview = (Button) findViewById(R.id.button_reviews);
			final String reviews = movie.metaCritic;
			// The review button appears only when a metaCritic URL exists; ReviewActivity loads
			// that address from the attr.reviews.url extra.
			if (reviews.length() > 0) {
				buttonReview.setVisibility(View.VISIBLE);
				buttonReview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MovieDetailsActivity.this, ReviewActivity.class);
						intent.putExtra("attr.reviews.url", reviews);
						startActivity(intent);
					}
				});
			} else {
				buttonReview.setVisibility(View.GONE);
			}
			
			
			// Set poster
			final String url = movie.posters;
			// A cached poster is looked up under the file name Utils derives from the URL, inside
			// the image directory under the app cache dir.
			final String filename = Utils.getFileName(url);
			File cacheDir = getCacheDir();
			final ImageView imagePoster = (ImageView) findViewById(R.id.image_details_poster);
			
			if (url.length() > 0) {
				if (Utils.isFileExists(Utils.getPathToSaveImages(cacheDir), filename)) {
					Drawable drawable = Drawable.createFromPath(Utils.getPathToSaveImages(cacheDir) + "/" + filename);
					imagePoster.setImageDrawable(drawable);
				} else {
					// The placeholder shows until ImageLoader finishes. Its onPostExecute runs on
					// the UI thread and builds the drawable from the file path the task returns.
					imagePoster.setImageResource(R.drawable.movieplaceholder2x);
					ImageLoader loader = new ImageLoader() {
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							Drawable drawable = Drawable.createFromPath(result);
							imagePoster.setImageDrawable(drawable);
						}
					};
					// The arguments are the poster URL and the directory to save it in.
					loader.execute(new String[] { url, Utils.getPathToSaveImages(cacheDir) });
				}
			} else {
				imagePoster.setImageResource(R.drawable.movieplaceholder2x);
			}
		}
	}
	
	/**
	 * Shows a cancelable progress dialog, downloads and parses the profile off the UI thread, then
	 * fills the screen. Cancelling the dialog only hides it; the task keeps running.
	 */
	class LoadMovieAsync extends AsyncTask<Void, Void, MovieVO> {
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				// onCreate sets context before initModel starts this task, so the dialog is shown
				// whenever the task is started from there.
				dialog = ProgressDialog.show(MovieDetailsActivity.this.context, "", "Loading movie details... Please wait...");
				dialog.setCancelable(true);
			}
		}
		
		@Override
		protected MovieVO doInBackground(Void... arg0) {
			String response = "";
			MovieVO movieVO = null;
			// On every null return, onPostExecute leaves the screen unfilled but still dismisses
			// the dialog.
			if (TextUtils.isEmpty(profileURL)) {
				return movieVO;
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(profileURL);		
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
				HttpEntity entity = httpResponse.getEntity();
				InputStream inStream = entity.getContent();
				response = Utils.convertStreamToString(inStream);
			} catch (ClientProtocolException e) {
				Log.e("showtimes", "ClientProtocolException", e);
				return movieVO;
			} catch (IOException e) {
				Log.e("showtimes", "IOException", e);
				return movieVO;
			} finally {
				// This runs on success and failure alike, and releases the client's connections
				// after the body has been read into a string.
				httpClient.getConnectionManager().shutdown();
			}
			
			Log.d("showtimes", "response: " + response);
			movieVO = parseMovieProfile(response);
			return movieVO;
		}
		
		@Override
		protected void onPostExecute(MovieVO _movie) {
			if (_movie != null) {
				movie = _movie;
				initWidgets();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onPostExecute(_movie);
		}
	}
}
