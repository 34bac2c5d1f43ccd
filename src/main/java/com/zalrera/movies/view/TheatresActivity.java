/*
 * Shows movie showtimes grouped by theatre in an expandable list, fed by the shared
 * MovieListingsProxy held in Model. onCreate registers that proxy, asks it to update, and builds
 * the list from the proxy item at the current offset. When an update finishes, the proxy calls
 * proxyListener, which rebuilds the list. onResume refreshes the stored location and asks for a
 * new update if SplashActivity set updateAgain or if the current offset has moved past the proxy's
 * updates. A true result from the Location screen forces an update, and a favourites change
 * re-sorts the theatres.
 */
package com.zalrera.movies.view;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalrera.movies.ActivityLauncher;
import com.zalrera.movies.adapters.TheatresAdapter;
import com.zalrera.movies.controller.HeaderController;
import com.zalrera.movies.interfaces.OnFavouritesListener;
import com.zalrera.movies.interfaces.OnProxyUpdatesListener;
import com.zalrera.movies.model.Model;
import com.zalrera.movies.model.MovieListingsProxy;
import com.zalrera.movies.model.factory.vo.MovieProxyItemVO;
import com.zalrera.movies.model.factory.vo.MovieVO;
import com.zalrera.movies.model.factory.vo.TheatreListVO;
import com.zalrera.movies.model.utils.CurrentLocation;
import com.zalrera.movies.model.utils.TheatresHelper;
import com.zalrera.movies.utils.DataStore;
import com.zalrera.wny.R;
import com.zalrera.yp.location.DeviceLocation;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TheatresActivity extends ExpandableListActivity
{
	public static final String TAG = TheatresActivity.class.getName();
	
	/**
	 * SplashActivity sets this static flag when it is resumed after its first run. onResume reads
	 * it once, clears it, and then clears and reloads the proxy.
	 */
	public static boolean updateAgain = false;

	private CurrentLocation currLocation;

	/**
	 * This is an instance field, so every new instance registers a fresh proxy in initModel during
	 * its onCreate.
	 */
	private boolean firstRun = true;

	private MovieListingsProxy proxy;

	private List<TheatreListVO> listTheatres;
	private List<List<MovieVO>> listMovies;

	private TheatresAdapter adapter;

	/**
	 * Offset of the proxy item now on screen. The favourites listener uses it to rebuild the same
	 * item, and onResume compares it with the proxy's update count.
	 */
	private int currentOffset;

	private TheatresActivity theatresActivity = this;

	/**
	 * The proxy calls this after an update finishes, passing the offset that was loaded.
	 */
	OnProxyUpdatesListener proxyListener = new OnProxyUpdatesListener()
	{
		@Override
		public void onProxyUpdated(List results, int offset, boolean isSuccess)
		{
            // The intent's theatre id is expanded; without one, the first group is expanded.
            initTheaters(offset, TheatresActivity.this.getIntent().getStringExtra("theater_id"));
		}
	};

    private HeaderController controller;

    OnFavouritesListener onFavouritesListener = new OnFavouritesListener()
    {
        @Override
        public void onTheatreFavsChange()
        {
            // "-1" is not empty, so the first-group fallback in initTheaters is skipped. Unless a
            // theatre id equals "-1", the re-sorted list then shows with every group collapsed.
            theatresActivity.initTheaters(currentOffset, "-1");
        }
    };

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d("showtimes", "resume");

		// The location callback only saves the coordinates; it never reloads the listings.
		currLocation = new CurrentLocation();
		currLocation.getLocation(this,locResult);

		// a refresh was requested while this activity was open.
		if(updateAgain) {

			updateAgain = false;

			// The proxy is cleared first, so the rebuild that proxyListener triggers uses only the
			// new data.
			proxy.clearProxy();
			proxy.updateProxy(this, 0, false, true);
			proxy.setProxyListener(proxyListener);

		}
		// the current offset is past the proxy's available updates.
		else if(currentOffset > proxy.getUpdatesCount()-1 && proxy.getUpdatesCount() > 0) {
			proxy.updateProxy(this, 0, false, true);
			proxy.setProxyListener(proxyListener);
            if(controller != null)
                controller.resumeDate();
		}
	}

	private CurrentLocation.LocationResult locResult = new CurrentLocation.LocationResult()
	{
		@Override
		public void gotLocation(Location location)
		{
			// A missing fix is replaced with fixed coordinates, so a latitude and longitude are
			// always saved.
			if(location == null)
			{
				location = new Location("");
				location.setLatitude(-33);
				location.setLongitude(-15);
			}
			Log.d("showtimes", "location = "+ location.getLatitude() +", "+ location.getLongitude());

			DataStore.saveCurrentLatitude(TheatresActivity.this, String.valueOf(location.getLatitude()));
			DataStore.saveCurrentLongitude(TheatresActivity.this, String.valueOf(location.getLongitude()));
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.theatres_view);

		initModel();
		initWidgets();

		// If the intent has a theatre id, that theatre is expanded; otherwise the empty string
		// makes initTheaters expand group 0.
		if(getIntent().hasExtra("theater_id"))
			initTheaters(0, getIntent().getStringExtra("theater_id"));
		else
	    	initTheaters(0, "");


		DataStore ds = new DataStore(this);
        ds.saveWhereParam(ds.getDefaultWhereParam());
	}

	private void initModel()
	{
	    // add Models
	    if(firstRun == true)
	    {
	    	// The proxy must be registered here before the getProxy lookup by name further down.
	    	Model.instance().registerProxy(new MovieListingsProxy());

	    	File filesFolder = new File(getCacheDir().getAbsolutePath() +"/"+ "posters");
	    	filesFolder.mkdir();

	    	firstRun = false;

	    	// Any exception from DeviceLocation is ignored and setup continues without saving
	    	// coordinates.
	    	try {
	    		// get user's current location and save it to DataStore
	    		DataStore.saveCurrentLatitude(this, String.valueOf(DeviceLocation.getLatitude()));
	    		DataStore.saveCurrentLongitude(this, String.valueOf(DeviceLocation.getLongitude()));
	    	} catch(Exception e) {}
	    }

    	Log.d("showtimes", "init theaters and showtimes");


    	proxy = (MovieListingsProxy)Model.instance().getProxy("proxy.movie.listings");
    	// The list built by the initTheaters call in onCreate shows whatever the proxy already
    	// holds; the listener rebuilds it once this update returns.
    	proxy.updateProxy(this, 0, false, true);
        proxy.setProxyListener(proxyListener);
	}

	/**
	 * Does nothing if the proxy has no item at offset, so the previous adapter stays. Otherwise it
	 * sorts the theatres, builds one movie list per theatre from the sorted list, sorts each list
	 * by popularity, and installs a new adapter before expanding groups.
	 */
	private void initTheaters(int offset, String theaterToExpand)
	{
		currentOffset = offset;

		MovieProxyItemVO item = proxy.getProxyItem(offset);

		if( item != null)
		{
			listTheatres	= item.listTheatres;
	        Collections.sort(listTheatres, theaterComparator);

	        // Built after the theatre sort, so the movie groups are made from the theatres in
	        // their final order.
	        listMovies		= TheatresHelper.createTheatresList(listTheatres, item.mapTheaterMovies, item.mapMovies);

	        // sort each group of movies, order by popularity
	        for(int i=0; i<listMovies.size(); i++)
	        	Collections.sort(listMovies.get(i), movieComparator);

		    adapter = new TheatresAdapter(this, listMovies, listTheatres);

		    setListAdapter(adapter);


			// expand
		    if(TextUtils.isEmpty(theaterToExpand))
		    	getExpandableListView().expandGroup(0);
		    else {
		    	// Every theatre whose id matches is expanded and scrolled to, not just the first
		    	// one.
		    	for(int i=0; i<listTheatres.size(); i++)
		    	{
		    		if(listTheatres.get(i).id.equals(theaterToExpand)) {
		    			getExpandableListView().expandGroup(i);
		    			getExpandableListView().setSelectionFromTop(i, ExpandableListView.getPackedPositionChild(i));
		    		}
		    	}
		    }

            // The listener is attached again on each rebuild because each rebuild creates a new
            // adapter.
            adapter.setFavsListener(onFavouritesListener);
		}
	}

	/**
	 * Puts favourites first. Within the same favourite status, theatres with an empty distance go
	 * last and the rest are ordered nearest first. The number is parsed from the text before the
	 * first space, so "1.5 km" against "0.8 km" compares 1.5 > 0.8, returns 1, and puts the 0.8
	 * theatre first.
	 */
	private Comparator<TheatreListVO> theaterComparator = new Comparator<TheatreListVO>() {
		@Override
		public int compare(TheatreListVO lhs, TheatreListVO rhs) {

			boolean ss1 = lhs.isFavourite;
			boolean ss2 = rhs.isFavourite;

			if (ss1 && !ss2) // us fav, other is not...
				return -1;
			else if (ss2 && !ss1) // other is fav, us is not...
				return 1;
			else { // over here both are the same if fav or not

				// theatres without a distance go last
				if(lhs.distance.length() == 0)
					return rhs.distance.length() == 0 ? 0 : 1;

				if(rhs.distance.length() == 0)
					return -1;

				float v1 = Float.parseFloat(lhs.distance.substring(0, lhs.distance.indexOf(" ")));
				float v2 = Float.parseFloat(rhs.distance.substring(0, rhs.distance.indexOf(" ")));

				// sort nearest to farthest
				if( v1 > v2 )
					return 1;
				else if( v1 < v2 )
					return -1;
			}
			return 0;
		}
	};

	/**
	 * Sorts by descending popularity, using integer values. Popularity 120 against 80 returns -1,
	 * so the 120 movie comes first.
	 */
	private Comparator<MovieVO> movieComparator = new Comparator<MovieVO>() {
		@Override
		public int compare(MovieVO lhs, MovieVO rhs) {

			if(lhs.popularity.intValue() > rhs.popularity.intValue())
				return -1;
			else if(lhs.popularity.intValue() < rhs.popularity.intValue())
				return 1;

			return 0;
		}};

	private void initWidgets()
	{
        currentOffset = 0;
        // Negative bounds place the group indicator outside the visible row.
        getExpandableListView().setIndicatorBounds(-100, -100);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The group and child positions index listMovies, which has the same grouping that was
		// given to the adapter.
		MovieVO vo = listMovies.get(groupPosition).get(childPosition);

		Intent startIntent	= new Intent(this, MovieDetailsActivity.class);
		startIntent.putExtra("attr.details.screen.mode", 0);
		startIntent.putExtra("com.zalrera.movies.movie_profile", vo.profile);
		startActivity(startIntent);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
				// returned from Location screen
				case 1:
					// Only a result that carries the update flag set to true triggers a new
					// update; a missing or false flag leaves the list unchanged.
					if(data!=null && data.hasExtra("attr.should.update.proxy") && data.getBooleanExtra("attr.should.update.proxy", false)) {
						proxy.updateProxy(this, 0, true, true); // force an update.
						proxy.setProxyListener(proxyListener);
					} // else, not updating.
				break;

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem)
	{
		boolean result = true;
		Intent intent;

		switch(menuItem.getItemId())
		{
			case R.id.info:
					ActivityLauncher.launchActivity(this, InfoActivity.class);
				break;

			case R.id.location:
				intent = new Intent(this,LocationActivity.class);
				// Request code 1 is the one that onActivityResult checks for the Location screen.
				startActivityForResult(intent,1);
				break;

			default:
				result = super.onOptionsItemSelected(menuItem);
				break;
		}

		return result;
	}
}
