/*
 * Gets a device location and hands it to a LocationResult callback. getLocation stores the
 * callback and fetches the LocationManager on first use. It checks which of the GPS and network
 * providers are enabled and registers a listener for one of them, GPS first. It also starts a
 * 60-second timer that removes both listeners, then reports the last known fix at once. The
 * callback can therefore fire once with a cached (possibly null) location and again when a live
 * fix arrives. The two listeners share lm, locationResult and cancelUpdates: whichever fires first
 * cancels the timer, reports, and unregisters both.
 */
package com.zalrera.movies.model.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentLocation {
	/**
	 * Null until the first getLocation call, then reused by every later call, the listeners and
	 * removeLocationListeners.
	 */
	LocationManager lm;
	LocationResult locationResult;
	/**
	 * Refreshed on each getLocation call; if isProviderEnabled throws, a flag not yet reassigned
	 * keeps its previous value (false on the first call).
	 */
	boolean gps_enabled=false;
	boolean network_enabled=false;
	/**
	 * Holds the timer whose one task removes both listeners after 60 seconds; a new one is set on
	 * each getLocation call and cancelled when a live fix arrives.
	 */
	Timer cancelUpdates;


	
	
	public boolean getLocation(Context context, LocationResult result)
	{
		//The LocationResult callback class passes the location value from CurrentLocation to user code.
		locationResult=result;
		if(lm==null)
			lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if provider is not permitted.
		try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(Exception ex){}

      // Only one provider is registered, GPS if enabled, otherwise network; with neither enabled
      // no listener is added and the caller gets only the cached fix below.
      if(gps_enabled)
          lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
     else if(network_enabled){
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
     }
		// Both calls share the same listener objects, so an earlier call's pending removal task
		// would otherwise unregister the listener just added.
		if(cancelUpdates!=null)
			cancelUpdates.cancel();
		final Timer timer=new Timer();
		cancelUpdates=timer;
		cancelUpdates.schedule(new TimerTask() {
			
			@Override
			public void run() {
				 

				// Both listeners are removed even though only one was registered; cancelling the
				// timer afterwards ends its thread once the single task has run.
				try{lm.removeUpdates(locationListenerGps);lm.removeUpdates(locationListenerNetwork);}catch(IllegalArgumentException exc){};
				timer.cancel();
			}
		}, 60000);
		// Falls back across providers: the enabled provider's cached fix is tried first and the
		// other provider's only if that is null; with neither enabled, GPS is tried before
		// network.
		Location loc = null;
        if(gps_enabled) {
            loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (null == loc)
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }else if(network_enabled) {
            loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (null == loc)
                loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }else{
            loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (null == loc)
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Delivered synchronously before returning and may be null when neither provider has a
        // cached fix; a live fix may reach the same callback later.
        locationResult.gotLocation(loc);

        return true;




	}

 

    /**
     * Needs a prior getLocation call, since lm and cancelUpdates start as null.
     */
    public void removeLocationListeners(){
        lm.removeUpdates(locationListenerGps);
        lm.removeUpdates(locationListenerNetwork);
        cancelUpdates.cancel();
    }



	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Cancelling the timer first stops its pending removal task from running after this
			// fix has been handled.
			cancelUpdates.cancel();
			locationResult.gotLocation(location);

			try {
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerNetwork);
			} catch (IllegalArgumentException e) {
			}
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			cancelUpdates.cancel();
			locationResult.gotLocation(location);

			try {
				// Removes itself and the other listener, so at most one live fix is reported per
				// getLocation call.
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerGps);
			} catch (IllegalArgumentException e) {
			}
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Replaces cancelUpdates with a fresh 60-second removal timer, so a later fix or
			// removeLocationListeners cancels this one instead.
			cancelUpdates=new Timer();
			cancelUpdates.schedule(new TimerTask() {

				@Override
				public void run() {

					try{lm.removeUpdates(locationListenerGps);lm.removeUpdates(locationListenerNetwork);}catch(IllegalArgumentException exc){};
				}
			}, 60000);
			 // Only providers flagged as enabled by the last getLocation call are read; the other
			 // fix stays null.
			 Location net_loc = null, gps_loc = null;
			if(gps_enabled) 
				 gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(network_enabled) 
				 net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			 
			if(gps_loc!=null){
				gps_loc.setLatitude(34);
				gps_loc.setLongitude(-118);
			}
			
			if(net_loc!=null){
				net_loc.setLatitude(30);
				net_loc.setLongitude(-95);
			}

			//if there are both values use the latest one
			if(gps_loc!=null && net_loc!=null){
				if(gps_loc.getTime()>net_loc.getTime())
					locationResult.gotLocation(gps_loc);
				else
					locationResult.gotLocation(net_loc);
			}
			else{
				locationResult.gotLocation(gps_loc);
			}
		}
	}

	/**
	 * Callers subclass this to receive fixes; gotLocation may be called with null and more than
	 * once per request.
	 */
	public static abstract class LocationResult{
		public abstract void gotLocation(Location location);
	}
}
