/*
 * Hosts the main tabs and forwards the launch intent's extras to the first tab's Directory. While
 * the activity is resumed it binds LocationService and registers itself as its callback. Location
 * updates are rebroadcast once a place name is known. doBindService and doUnbindService pair with
 * onResume and onPause, with mIsBound guarding against unbinding twice when onDestroy follows
 * onPause.
 */
package com.zalrera.yp.ui;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.zalrera.movies.view.TheatresActivity;
import com.zalrera.wny.R;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.location.LocationService;
import com.zalrera.yp.location.LocationUpdateCallback;
import com.zalrera.yp.location.ReverseGeocoderResponse;

public class MainTabbed extends TabActivity implements LocationUpdateCallback {

	/**
	 * True between bindService and unbindService; onPause and onDestroy both unbind, and this flag
	 * keeps the second call from unbinding again.
	 */
	private boolean mIsBound;
	private TabHost tabHost;
	private LocationService locationService;
	
	final public static String UPDATE_LOCATION = "com.zalrera.yp.ui.Directory";

	
	
   /**
    * The title-less window is requested before super.onCreate and setContentView, since features
    * must be set before content exists.
    */
   @Override    
   protected void onCreate(Bundle savedInstanceState) {        requestWindowFeature(Window.FEATURE_NO_TITLE);        super.onCreate(savedInstanceState);	                
   
    	checkLocationProvidersStatus();
    	
        setContentView(R.layout.main_tabbed_directory);      
        
        
        // The launch intent's "tab_index" extra is passed to createTabs, with 0 used when the
        // extra is absent.
        if (getIntent().hasExtra("tab_index")) {	        	
        	createTabs(getIntent().getIntExtra("tab_index", 0));
        } else {
        	createTabs(0);
        }
	}

	public void checkLocationProvidersStatus() {
		
		SharedPreferences settings = getSharedPreferences("avPrivateSettings", Context.MODE_PRIVATE);
		
		boolean didAsk = settings.getBoolean("didAskToEnableLocationProviders", false);
		
		
		if (!didAsk)
		{	
			
			LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if (!gpsEnabled) {

				lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		}
	} 
	
    @Override
	public void onLocationUpdate(ReverseGeocoderResponse placemark) {
    	// The broadcast goes out only once DeviceLocation has a place string to show.
    	if (DeviceLocation.getWhereString() != null)
    	{
    		Intent intent = new Intent("com.zalrera.us.UPDATE_LOCATION");
            sendBroadcast(intent);
    	}
    	DeviceLocation.getCurrentLocation();    	
	}
    
	private ServiceConnection mConnection = new ServiceConnection() {

        // Wires this activity as the callback before starting the service so no early update is
        // missed.
        public void onServiceConnected(ComponentName className, IBinder service) {
        	locationService = ((LocationService.LocationBinder)service).getService();
        	locationService.callback = MainTabbed.this;
        	locationService.start();
    }

        // Stops updates and drops both references so no callback reaches this activity after the
        // service is gone.
        public void onServiceDisconnected(ComponentName className) {
            if (locationService != null)
            {
            	locationService.stop();
                locationService.callback = null;
            	locationService = null;
            }
        }
    };
    
    void doBindService() {
    	bindService(new Intent(this, LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
    
    void doUnbindService() {
        // Updates are stopped even if the binding flag is already false.
        if (locationService != null) locationService.stop();
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
	
	/**
	 * Adds five tabs in a fixed order, Directory, Mosaic, Theatres, Favorites and More, giving
	 * them indexes 0 to 4.
	 */
	private void createTabs(int child) {
		
		tabHost = getTabHost();
		
		LayoutInflater ly = LayoutInflater.from(this);

		TabHost.TabSpec ts11 = tabHost.newTabSpec("Page1");

		
		View view = ly.inflate(R.layout.search_tab, null);
		ts11.setIndicator(view);
		
		// Only the first tab receives the launch extras; the other tabs start with bare intents.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			ts11.setContent(
					new Intent(this, Directory.class).putExtras(getIntent().getExtras())
					);			
		} else {
			ts11.setContent(
					new Intent(this, Directory.class));
		}

		tabHost.addTab(ts11);
	    
        TabHost.TabSpec ts = tabHost.newTabSpec("Page2");
        view = ly.inflate(R.layout.popular_tab, null);
        ts.setIndicator(view);
        ts.setContent(new Intent(this, Mosaic.class));

		tabHost.addTab(ts);
		
		TabHost.TabSpec ts5 = tabHost.newTabSpec("Page3");
		view = ly.inflate(R.layout.movies_tab, null);
		ts5.setIndicator(view);
		ts5.setContent(new Intent(this, TheatresActivity.class));
		
		tabHost.addTab(ts5);
	
		
		TabHost.TabSpec ts6 = tabHost.newTabSpec("Page4");
		view = ly.inflate(R.layout.favorites_tab, null);
		ts6.setIndicator(view);
		ts6.setContent(new Intent(this, Favorites.class));
		
		tabHost.addTab(ts6);
		
		TabHost.TabSpec ts7 = tabHost.newTabSpec("Page5");
		view = ly.inflate(R.layout.more_tab, null);
		ts7.setIndicator(view);
		ts7.setContent(new Intent(this, MoreList.class));
		
		tabHost.addTab(ts7);
	}
       
	
    /**
     * The index follows the creation order in createTabs, so 1 selects Mosaic.
     */
    public void changeParentTab(int tabIndex) {
    	tabHost.setCurrentTab(tabIndex);
    } 
        
    @Override
	protected void onResume() {    	
    	doBindService();
    	super.onResume();
	}
	
	@Override
	protected void onPause() {
		doUnbindService();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only an OK result with "selected_tab" equal to 1 switches tabs; any other value leaves
		// the current tab.
		if (resultCode == RESULT_OK) {
			if (data != null)
			{
				int selectedTab = data.getIntExtra("selected_tab", 0);
				 
				if (selectedTab == 1)
				{
					tabHost.setCurrentTab(1);
				}
			}
		}
		
	}
	
}
