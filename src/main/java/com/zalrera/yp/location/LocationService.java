package com.zalrera.yp.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public class LocationService extends Service implements ReverseGeocoderCallback {

	public LocationUpdateCallback callback;
	private final float   MINIMUM_DISTANCE_BETWEEN_CHECKS = 500; //meters
	private final int     MINIMUM_TIME_BETWEEN_CHECKS     = 60000;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location lastLocation;
	private int tries = 0;
	private final int MAX_TRIES = 5;
	
	private final IBinder mBinder = new LocationBinder();
	
	public class LocationBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}
	
	@Override
	public void onCreate() {
		tries = 0;
		locationListener = new LocationListener()
		{
		    
			public void onLocationChanged(Location location)
		    {
		    	lastLocation = location;
		    	compareLocations(location);	    		
		    }

			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			 
		};
		
		locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stop();
		callback = null;
		super.onDestroy();
	}
	
	public boolean start() {
		tries = 0;
		if(callback == null) {
			return false;
		}
		else {
			if(locationManager != null) {
				try {
					locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_CHECKS, MINIMUM_DISTANCE_BETWEEN_CHECKS, locationListener);
				} catch (IllegalArgumentException e) {
					
				}
				try {
					locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_CHECKS, MINIMUM_DISTANCE_BETWEEN_CHECKS, locationListener);
				} catch (IllegalArgumentException e) {
					
				}
			}
			return true;
		}
	}
	
	public void stop() {
		if(locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	    
	private void compareLocations(Location location)
	{
		
		Location currentGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	Location currentNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	Location currentBest;
    	
    	if( isBetterLocation(currentGPS, currentNet) ) {
    		currentBest = currentGPS;
    	}
    	else {
    		currentBest = currentNet;
    	}
    	
    	if( isBetterLocation(location, currentBest) ) {
    		
    		ReverseGeocoder rg = new ReverseGeocoder(this, this);
    		rg.execute(location);
    	}
    	else {

    		ReverseGeocoder rg = new ReverseGeocoder(this, this);
    		rg.execute(location);
    	}
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }

	    if (location == null) {
	    	// No new location to compare
	    	return false;
	    }
	    
	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > MINIMUM_TIME_BETWEEN_CHECKS;
	    boolean isSignificantlyOlder = timeDelta < -MINIMUM_TIME_BETWEEN_CHECKS;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than a minute since the last location update, we need to take it
	    if (isSignificantlyNewer) {
	        return true;
	    // If the new location update is significantly older, reject it
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	    
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
	    
	    // Determine location quality using a combination of timeliness and accuracy
	    if(isMoreAccurate) {
	    	return true;
	    }
	    else if(isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}
	
	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

	@Override
	public void onReverseGeocoderResponse(ReverseGeocoderResponse response) {
		++tries;
		if(response == ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED_WITH_ERROR) {
			if(tries <= MAX_TRIES) {
				//location was detected but reverse geocoding failed, so try again
				ReverseGeocoder rg = new ReverseGeocoder(this, this);
				rg.execute(lastLocation);
			}
		} else if(DeviceLocation.getCurrentLocation() == null && tries <= MAX_TRIES) {
			//no locality could be resolved, try again
			ReverseGeocoder rg = new ReverseGeocoder(this, this);
    		rg.execute(lastLocation);
		} else if(DeviceLocation.getCurrentLocation() != null) {
			tries = 0;
		}
		
		if(callback != null)
			callback.onLocationUpdate(response);
	}
	
	/**
	 * When binding to the service, we return a binder that gives
	 * access to this service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;	
	}
	
	public static boolean areLocationProvidersOn(Context  context) {
	  	final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
	  	boolean isOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	  	return isOn;
  	}
	
}
