package com.zalrera.movies.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrera.movies.interfaces.OnProxyUpdatesListener;
import com.zalrera.movies.model.Model;
import com.zalrera.movies.model.MovieListingsProxy;
import com.zalrera.movies.model.UpcomingMoviesProxy;
import com.zalrera.movies.model.utils.CurrentLocation;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.wny.R;

import java.util.List;

/**
 * Splash screen that waits for a location fix, starts the movie listings and upcoming movies
 * updates, and opens TheatresActivity once both report success.
 */
public class SplashActivity extends Activity 
{

	/**
	 * Static, so the flags outlive this instance. firstRun makes doStartMainActivity start the two
	 * updates only once per resume.
	 */
	private static boolean firstRun = true;
	/**
	 * Set by whichever proxy listener succeeds first. The second listener to succeed sees it set,
	 * clears it and opens TheatresActivity.
	 */
	private static boolean updated = false;

	private CurrentLocation currLocation;
	private MovieListingsProxy		theaterProxy;
	private UpcomingMoviesProxy 	upcomingProxy;


	private CurrentLocation.LocationResult locResult = new CurrentLocation.LocationResult()
	{
		@Override
		public void gotLocation(Location location)
		{
			// With no location available, a fixed fallback coordinate is stored so the flow still
			// reaches doStartMainActivity.
			if(location == null)
			{
				location = new Location("");
				location.setLatitude(-33);
				location.setLongitude(-15);
			}
			Log.d("showtimes", "location = "+ location.getLatitude() +", "+ location.getLongitude());

			DataStore.saveCurrentLatitude(SplashActivity.this, String.valueOf(location.getLatitude()));
			DataStore.saveCurrentLongitude(SplashActivity.this, String.valueOf(location.getLongitude()));

			// The proxy updates start only after the coordinates are saved.
			doStartMainActivity();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		Log.d("showtimes", "create");

    	super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_movie);

        // setup image to look pretty until we have updated the list.
        doLoadImage();

        DataStore ds = new DataStore(this);
        ds.saveWhereParam(ds.getDefaultWhereParam());
    }

    private void doLoadImage()
    {
        ImageView spalshImage = (ImageView)findViewById(R.id.image_splash);
        spalshImage.setImageResource(R.drawable.splash);
    }

    private void doStartMainActivity()
    {
    	// when app is first opened we update the theaterlistings and upcomingmovies proxy automatically.
    	if(firstRun) {

			// Cleared before the updates start, so a later location callback in the same resume
			// does not start them again.
			firstRun=false;

	    	Log.d("showtimes", "init theaters and showtimes");

	    	// movie listings
	    	theaterProxy = (MovieListingsProxy)Model.instance().getProxy("proxy.movie.listings");
	    	theaterProxy.updateProxy(this, 0, false, false);
	        theaterProxy.setProxyListener(theaterListener);

	        // upcoming movies
	        upcomingProxy = (UpcomingMoviesProxy)Model.instance().getProxy("proxy.upcoming.movies");
	        upcomingProxy.updateProxy(this, 0, false);
	        upcomingProxy.setProxyListener(upcomingListener);
    	} else {
    		// A repeat location callback does not reload here. It only asks TheatresActivity to
    		// reload when it next resumes.
    		TheatresActivity.updateAgain = true;
    	}
	}

    /**
     * Both listeners share the same logic, so either proxy may finish first.
     */
    OnProxyUpdatesListener theaterListener = new OnProxyUpdatesListener()
	{
		@Override
		public void onProxyUpdated(List results, int offset, boolean isSuccess)
		{
	        // The listener detaches itself, so each proxy reports to this screen at most once.
	        theaterProxy.setProxyListener(null);

	        if(isSuccess) {
		        // if both updates return true and we are here for a second time, we show the theatres view
		        if(updated) {
	            	Log.d("showtimes", "updated theaters");
	            	updated = false;
		        	Intent startIntent = new Intent(SplashActivity.this, TheatresActivity.class);
		        	// Request code 0 lets onActivityResult finish the splash when TheatresActivity
		        	// returns.
		        	startActivityForResult(startIntent, 0);
		        }

		        // otherwise we wait for the second update to return successfully. "updated" flag is setup to true when that occurs.
		        else // waiting for upcomingProxy update to return
		        	updated = true;
	        }
	        else { // if one of the two proxies returns error, we remove both listeners
	        	// On failure the other listener is removed as well, so TheatresActivity is not
	        	// opened from this update.
	        	upcomingProxy.setProxyListener(null);
	        	updated = false;
	        }
		}
	};

	OnProxyUpdatesListener upcomingListener = new OnProxyUpdatesListener()
	{
		@Override
		public void onProxyUpdated(List results, int offset, boolean isSuccess)
		{
			upcomingProxy.setProxyListener(null);

	        if(isSuccess) {
		        // if both updates return true and we are here for a second time, we show the theatres view
		        if(updated) {
	            	Log.d("showtimes", "updated theaters");
	            	updated = false;
		        	Intent startIntent = new Intent(SplashActivity.this, TheatresActivity.class);
		        	startActivityForResult(startIntent, 0);
		        }

		        // otherwise we wait for the second update to return successfully. "updated" flag is setup to true when that occurs.
		        else // waiting for theaterProxy update to return
		        	updated = true;
	        }
	        else { // if one of the two proxies returns error, we remove both listeners
	        	theaterProxy.setProxyListener(null);
	        	updated = false;
	        }
		}
	};


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
       super.onActivityResult(requestCode, resultCode, intent);

       // Any return from TheatresActivity, cancelled or with request code 0, finishes the splash.
       if(resultCode == RESULT_CANCELED)
	   {
    	   finish();
	   }
       else
       {
           switch (requestCode)
           {
           	case 0:
           		finish();
           	break;
           }
       }
    }

    @Override
    protected void onDestroy()
    {
    	// Reset so the next instance starts the updates again.
    	firstRun = true;

    	Log.d("showtimes", "destroy");

		if(currLocation != null) currLocation.removeLocationListeners();

		if(theaterProxy != null) theaterProxy.cancelUpdate();
		if(upcomingProxy != null) upcomingProxy.cancelUpdate();


		// release the model proxies
    	MovieListingsProxy movProxy = (MovieListingsProxy)Model.instance().getProxy("proxy.movie.listings");
		movProxy.releaseProxy();

		UpcomingMoviesProxy upcomingProxy = (UpcomingMoviesProxy)Model.instance().getProxy("proxy.upcoming.movies");
		upcomingProxy.releaseProxy();


		super.onDestroy();
    }

    @Override
	protected void onResume() {
		super.onResume();

		Log.d("showtimes", "resume");

		// Reset on every resume, so the next location callback starts fresh updates.
		firstRun = true;

		// A new location request is made on every resume. Its listeners are removed in onDestroy.
		currLocation = new CurrentLocation();
		currLocation.getLocation(this, locResult);
	}
}
