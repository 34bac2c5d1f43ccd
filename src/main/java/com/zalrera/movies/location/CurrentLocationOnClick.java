/*
 * Click handler that starts a location lookup and reports each outcome on an Otto bus. When
 * location providers are off, it posts a GPS-not-on response and does nothing else. Otherwise it
 * asks DeviceLocation whether an update is allowed and, if asked to, posts a LocationFiredEvent.
 * It then either hands a ReverseGeocoder's result callback to CurrentLocation or posts a
 * last-known-location response. The CurrentLocation and ReverseGeocoder are created on the first
 * click that needs them and reused on later clicks.
 */
package com.zalrera.movies.location;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.zalrera.movies.Utilities;
import com.zalrera.movies.events.LocationFiredEvent;
import com.squareup.otto.Bus;

import utilities.location.CurrentLocation;
import utilities.location.DeviceLocation;
import utilities.location.ReverseGeocoderResponse;
import utilities.log.Dlog;

public class CurrentLocationOnClick implements View.OnClickListener {

    private Bus mBus;
    private Context mCtx;
    private ToggleButton mButton;
    private CurrentLocation currentLoc;
    private ReverseGeocoder geocoder;
    /**
     * Set once in the constructor; when true, each click that passes the provider check also posts
     * a LocationFiredEvent.
     */
    private boolean fireOffLocationFiredEvent;

    public CurrentLocationOnClick(Bus bus, Context ctx, ToggleButton button,
            boolean wantsLocationFiredEvent) {
        mBus = bus;
        mCtx = ctx;
        mButton = button;
        fireOffLocationFiredEvent = wantsLocationFiredEvent;

    }

    @Override
    public void onClick(View v) {
        Dlog.d("currentOnClick", "CALLED");

        // if gps isnt on push an event to let the subscriber know
        if (!Utilities.areLocationProvidersOn(mCtx)) {
            // send error event
            Dlog.d("currentOnClick",
                    "REVERSE_GEOCODED_FAILED_GPS_NOT_ON");
            sendCallback(ReverseGeocoderResponse.REVERSE_GEOCODED_FAILED_GPS_NOT_ON);
        } else {

            // check if can update
            boolean runGPS;
            // If canUpdate throws, the lookup still runs rather than falling back to the last
            // known location.
            try {
                runGPS = DeviceLocation.canUpdate(mCtx);
            } catch (Exception e) {
                runGPS = true;
            }

            Dlog.d("currentOnClick", "temp = "
                    + fireOffLocationFiredEvent);
            // Posted before the update decision, so subscribers hear of the click whether or not a
            // fresh lookup follows.
            if (fireOffLocationFiredEvent) {
                mBus.post(new LocationFiredEvent());
            }

            if (runGPS) {
                // set initial location to device location
                if (currentLoc == null) {
                    currentLoc = new CurrentLocation();
                }

                if (geocoder == null) {
                    geocoder = new ReverseGeocoder(mCtx, mBus);
                }

                // The result arrives later through the geocoder's callback, which posts its own
                // response on the bus.
                currentLoc.getLocation(mCtx, geocoder.getLocationResult());
            } else {
                // No new lookup is started; subscribers are told to use the last known location.
                sendCallback(ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_LAST_KNOW_LOCATION);
            }
        }
    }

    private void sendCallback(ReverseGeocoderResponse response) {
        mBus.post(response);
    }

}
