/*
 * Shows a search result's listings as map pins, with featured listings in purple and a marker at
 * the search origin. onResume sets analytics variables and posts a runnable on the main thread.
 * That runnable fetches the result from Store using the listingsId extra and then builds the
 * overlays in loadMapList. The listingsResult field must be filled before loadMapList runs, since
 * getBusinessListings reads it. Any failure while building the map shows a dialog that finishes
 * the activity.
 */
package com.zalrera.yp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.search.listings.ListingsResult;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class ListingsMap extends YpMapActivity {

	private static int myPosition = 0;
	private static final int PROFILE_OK = 225;

	@Inject Context context;
	/**
	 * Key into Store.listingsResults for the result this map displays.
	 */
	@InjectExtra("listingsId") String listingsId;
    @InjectView(R.id.mymap) MapView mapView;
    private ListingsResult listingsResult;
    /**
     * Created during activity construction, so its posted runnables run on the main thread.
     */
    private Handler mHandler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    		
		// Window features must be requested before setContentView, which follows below.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.listings_map);
    			
		LocalConfig.setAppBarTheme(this.getWindow().getDecorView());

        bindGlobalEvents();

    }
	
	/**
	 * Reads Store each time and returns null when the key is absent; a null result makes
	 * loadMapList throw, and the runnable reports that with its dialog.
	 */
	private ListingsResult getListingsResult() {
		ListingsResult listingsResult = Store.listingsResults.get(listingsId);
		return listingsResult;
	}
	
	/**
	 * Uses the cached field, so the runnable must set listingsResult before this is called.
	 */
	private List<BusinessListing> getBusinessListings() {
		return listingsResult.getAllListings();
	}
	
	private void loadMapList() throws Exception {
		
		
        mapView.setBuiltInZoomControls(true);
        
        // All three overlays get the same result so a balloon tap on any pin can look the listing
        // up by its title.
        ListingsMapItemizedOverlay itemizedoverlay = new ListingsMapItemizedOverlay(getApplicationContext().getResources().getDrawable(R.drawable.yp_icon), mapView, getListingsResult());
        ListingsMapItemizedOverlay itemizedoverlayPurple = new ListingsMapItemizedOverlay(getApplicationContext().getResources().getDrawable(R.drawable.purple_marker), mapView, getListingsResult());
		ListingsMapItemizedOverlay itemizedoverlayOrigin = new ListingsMapItemizedOverlay(getApplicationContext().getResources().getDrawable(R.drawable.yp_origin_map_marker), mapView, getListingsResult());
        
        // onResume reruns this load on every resume, which is why the existing overlays are
        // cleared before adding new ones.
        List<Overlay> mapOverlays = mapView.getOverlays();
        // Start empty to prevent duplicate markers
        mapOverlays.clear();
    	
        int counter = 0;

    	ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
    	
        for(BusinessListing business: getBusinessListings()) {
        
        	GeoPoint place = null;
        	OverlayItem overlayitem = null;
        	// Degrees are scaled by 1e6 and truncated to integer microdegrees; for example,
        	// latitude 40.7128 becomes 40712800.
        	if (business.getDetails().isFeatured()) {
        		place = new GeoPoint(
        				(int)(business.getPlacemark().getCoordinates().getLat() * 1e6), 
        				(int)(business.getPlacemark().getCoordinates().getLng() * 1e6));
    
    			geoPoints.add(place);
    			
    			// Add overlay item
        		overlayitem = new OverlayItem(place, business.getDetails().getBusinessName(), business.getPlacemark().getDistance());        		
        		itemizedoverlayPurple.addOverlay(overlayitem);
        	} else {
        		place = new GeoPoint(
        				(int)(business.getPlacemark().getCoordinates().getLat() * 1e6), 
        				(int)(business.getPlacemark().getCoordinates().getLng() * 1e6));
        		
        		geoPoints.add(place);
        		
        		// Add overlay item
        		overlayitem = new OverlayItem(place, business.getDetails().getBusinessName(), business.getPlacemark().getDistance());        		
        		itemizedoverlay.addOverlay(overlayitem);
        	}
        	
        	counter++;
        }
			        
		// The origin comes from query strings; a null or malformed value throws, and the
		// runnable's catch turns that into the error dialog.
		GeoPoint targetPoint = new GeoPoint(
				(int)(Double.parseDouble(getListingsResult().queryInfo.lat) * 1e6), 
				(int)(Double.parseDouble(getListingsResult().queryInfo.lon) * 1e6));		
		
		OverlayItem targetPointOverlayitem = new OverlayItem(targetPoint, "Search Origin", "");
		
		itemizedoverlayOrigin.addOverlay(targetPointOverlayitem);		
		
		// Overlays draw in list order, so the origin marker goes first and listing pins draw over
		// it.
		mapOverlays.add(itemizedoverlayOrigin);
		mapOverlays.add(itemizedoverlay);	        	
		// The purple overlay is added only when at least one featured listing exists.
		if (itemizedoverlayPurple.size() > 0) {
			mapOverlays.add(itemizedoverlayPurple);
		}
		
        // Zoom and centre use only the regular overlay's items, so featured pins and the origin
        // play no part in framing.
        mapView.getController().zoomToSpan(itemizedoverlay.getLatSpanE6(), itemizedoverlay.getLonSpanE6());
        mapView.getController().animateTo(itemizedoverlay.getCenter());
	        
	}
	
	private Runnable loadThisActivity = new Runnable() {
		public void run() {

			listingsResult = getListingsResult();

			try {
				loadMapList();
			} catch (Exception e) {
				// The error dialog uses the injected context. Choosing OK sets RESULT_OK and
				// closes the map.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
	    			.setTitle("Oops!")
	    			.setMessage(
	    			"Could not load the map. Please try again.")
	    			.setPositiveButton(
	    			"OK",
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,
    					int which) {
    						setResult(RESULT_OK);
    						finish();
	    				}
	    			});
					alertDialog.show();
	
			}
           
        }
    };

	   
	@Override
	protected void onResume() {
		
		 // Analytics variables are set before the page view so the "/Results Map" hit carries
		 // them.
		 googleTracker.setCustomVar(1,
                 LocalConfig.getApplicationName(),
                 LocalConfig.getApplicationVersion(),
                 1);
         googleTracker.setCustomVar(2,
                 PhoneStats.getModel(),
                 android.os.Build.VERSION.RELEASE,
                 1);
         googleTracker.trackPageView("/Results Map");
         
        // Removing any pending load first keeps a quick pause and resume from queuing the map
        // build twice.
        mHandler.removeCallbacks(loadThisActivity);
        mHandler.post(loadThisActivity);
    	super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
