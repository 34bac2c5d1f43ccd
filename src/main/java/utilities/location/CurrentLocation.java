/*
 * Obtains a device location in two ways: a synchronous lookup of the last known fix, and a
 * short-lived listener registration for a fresh one. getLocation picks GPS or network by which
 * provider is enabled and registers the matching listener. It then schedules a timer that
 * unregisters both listeners after five seconds, and reports any cached fix at once through the
 * LocationResult callback. Whichever listener fires first cancels the timer, delivers its fix and
 * unregisters both, so one call can run the callback twice. The LocationManager, callback, timer
 * and provider flags are fields these paths share.
 */
package utilities.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import utilities.log.Dlog;

public class CurrentLocation {
	
    /**
     * Timer that ends listening; it is replaced on every getLocation call and cancelled by
     * whichever of its own task or a listener finishes first.
     */
    Timer cancelUpdates;     
    LocationManager lm;
    LocationResult locationResult;
    /**
     * Provider flags set in getLocation and read by GetLastLocation; they keep their previous
     * values when the enabled check throws.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    
    /**
     * Minimum interval in milliseconds and distance in metres passed to requestLocationUpdates.
     */
    long MIN_UPDATE_TIME = 5000;
    int MIN_DISTANCE_METERS = 500;

    public boolean getLocation(Context context, LocationResult result)
    {
        locationResult=result;
        // The LocationManager is fetched once and reused, so removeLocationListeners must follow
        // at least one getLocation call.
        if(lm==null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try{
            gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        // Only one provider is registered, GPS taking precedence; with neither enabled, no
        // listener is registered and only the cached lookup below runs.
        if(gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME, MIN_DISTANCE_METERS, locationListenerGps);
        else if(network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_UPDATE_TIME, MIN_DISTANCE_METERS, locationListenerNetwork);
        
        // Cancelling the earlier timer first keeps repeated calls from leaving an older removal
        // task pending.
        if (cancelUpdates != null)
            cancelUpdates.cancel();
        cancelUpdates = new Timer();
        cancelUpdates.schedule(new TimerTask(){
            @Override
            public void run(){
            	// Removes both listeners whichever one was registered; an IllegalArgumentException
            	// from removeUpdates is swallowed.
            	try{
            	lm.removeUpdates(locationListenerGps);
                lm.removeUpdates(locationListenerNetwork);
            	}catch (IllegalArgumentException ex){
            		
            	}
            	// The task cancels its own timer after its single run, which ends the timer's
            	// thread.
            	cancelUpdates.cancel();
            }
        }, 5000);
        
        Location loc = null;
               
        // Reads the cached fix from the enabled provider first and falls back to the other; e.g.
        // GPS enabled with no cached GPS fix yields the network provider's cached fix, or null if
        // that is empty too.
        if (gps_enabled) {
        	loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if (loc == null) {
        		loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	}
        } else if (network_enabled) {
        	loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	if (loc == null) {
        		loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	}
        } else {
        	// With neither provider reported enabled, GPS is still tried before network.
        	loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if (loc == null) {
        		loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	}
        }
        
        Dlog.d("Location", "GotLastLocation");
        Dlog.d("Location", "Location :" + loc);
        
        // The cached fix is delivered synchronously on the caller's thread, before any listener
        // update; the return value tells whether that happened.
        if(loc!=null)
            locationResult.gotLocation(loc);
		return loc != null;
    }
    
    /**
     * Stops both listeners and the timer, relying on lm and cancelUpdates having been set by an
     * earlier getLocation call.
     */
    public void removeLocationListeners() {
    	lm.removeUpdates(locationListenerGps);
        lm.removeUpdates(locationListenerNetwork);
        cancelUpdates.cancel();
    }
    
    /**
     * Receives GPS fixes; the first one cancels the pending timer, goes to the callback, and both
     * registrations are removed so no further fixes arrive.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            cancelUpdates.cancel();
            locationResult.gotLocation(location);
            Dlog.d("Location", "GotGPSLocation");
            try{
            	lm.removeUpdates(this);    	    
            	lm.removeUpdates(locationListenerNetwork);
            }catch (IllegalArgumentException ex){
            	
            }
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Network counterpart of the GPS listener, which also unregisters the GPS listener on its
     * first fix.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            cancelUpdates.cancel();
            locationResult.gotLocation(location);
            Dlog.d("Location", "GotNetworkLocation");
            try{
            	lm.removeUpdates(this);
            	lm.removeUpdates(locationListenerGps);
            }catch (IllegalArgumentException ex){
            }
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Callback receiving a fix; from getLocation it gets only non-null fixes, while
     * GetLastLocation can pass null.
     */
    public static abstract class LocationResult{
        public abstract void gotLocation(Location loc);
    }
    
    /**
     * Stateless form of the cached lookup in getLocation: the same provider order, no listeners or
     * timers, and null when neither provider has a cached fix.
     */
    public static Location getLastKnownLocation(Context ctx) {
    	Context context = ctx;
    	boolean gps_enabled = false;
    	boolean network_enabled = false;
    	
    	LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	try{
    	    gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	    network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	}catch(Exception ex){}
        
        Location loc = null;
               
        if (gps_enabled) {
        	loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if (loc == null) {
        		loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	}
        } else if (network_enabled) {
        	loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	if (loc == null) {
        		loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	}
        } else {
        	loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if (loc == null) {
        		loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        	}
        }
        
        return loc;
	}
    
    /**
     * Timer task that schedules listener removal after five seconds and reports the fresher of the
     * two providers' cached fixes, or null when neither has one.
     */
    class GetLastLocation extends TimerTask {
        @Override
         public void run() {
             cancelUpdates = new Timer();
             cancelUpdates.schedule(new TimerTask(){
                 @Override
                 public void run(){
                 	try{
                 	lm.removeUpdates(locationListenerGps);
                     lm.removeUpdates(locationListenerNetwork);
                 	}catch (IllegalArgumentException ex){
                 	}
                 }
             }, 5000);
             
             // Only providers flagged enabled by an earlier getLocation call are queried.
             Location net_loc = null, gps_loc = null;
             if(gps_enabled)
                 gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
             if(network_enabled)
                 net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
              
             //if there are both values use the latest one
             if(gps_loc!=null && net_loc!=null){
                 // The later timestamp wins, and equal times pick the network fix because the
                 // comparison is strict; e.g. GPS at 1000 ms and network at 4000 ms delivers the
                 // network fix.
                 if(gps_loc.getTime()>net_loc.getTime())
                     locationResult.gotLocation(gps_loc);
                 else
                     locationResult.gotLocation(net_loc);
                 return;
             }

             if(gps_loc!=null){
                 locationResult.gotLocation(gps_loc);
                 return;
             }
             if(net_loc!=null){
                 locationResult.gotLocation(net_loc);
                 return;
             }
             locationResult.gotLocation(null);
         }
     }

}
