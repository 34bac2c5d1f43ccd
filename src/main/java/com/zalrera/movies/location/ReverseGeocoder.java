/*
 * Turns a device fix into a saved Placemark and reports the outcome on an Otto bus as a
 * ReverseGeocoderResponse. CurrentLocation calls the LocationResult from getLocationResult, and a
 * null fix posts a failure. Otherwise the coordinates are saved first, and then the platform
 * Geocoder fills in the address fields. If that throws and a data connection exists, a
 * ZalreraGeocoreTask runs, and its onPostExecute copies the API placemark into the saved one.
 * Without a connection, a failure is posted.
 */
package com.zalrera.movies.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.squareup.otto.Bus;

import java.util.List;
import java.util.Locale;

import utilities.Utils;
import utilities.location.ZalreraGeocoreTask;
import utilities.location.CurrentLocation;
import utilities.location.DeviceLocation;
import utilities.location.LatLng;
import utilities.location.Placemark;
import utilities.location.ReverseGeocoderResponse;

public class ReverseGeocoder {

    private Context mCtx;
    private Bus mEventBus;

    public ReverseGeocoder(Context ctx, Bus bus) {
        mCtx = ctx;
        mEventBus = bus;
    }

    /**
     * One callback instance, returned by every call to getLocationResult; it uses this geocoder's
     * mCtx and mEventBus.
     */
    private CurrentLocation.LocationResult locResult = new CurrentLocation.LocationResult() {

        @Override
        public void gotLocation(Location location) {

            // cannot get location
            if (location == null) {
                // send error event
                mEventBus.post(ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED);
            }
            else {

                // location gotten, mark as updated and clear custom locality
                DeviceLocation.updated(mCtx);

                // The custom-locality flag is saved and cleared while the fix is written. It is
                // restored only after a successful platform geocode, so on the empty-list and
                // fallback paths it stays false.
                boolean currentSettings = DeviceLocation.isCustomLocality();
                DeviceLocation.setCustomLocality(false);
                Placemark p = DeviceLocation.getPlacemark(mCtx);
                p.setCoordinates(new LatLng(location.getLatitude(), location
                        .getLongitude()));
                // Coordinates are saved before geocoding, so they persist even if the address
                // lookup fails.
                DeviceLocation.savePlacemark(mCtx, p);

                Geocoder geo = new Geocoder(mCtx, Locale.getDefault());
                try {
                    // Asks for at most one address for the fix.
                    List<Address> addresses = geo.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // With an empty list, no event is posted and the saved placemark holds only
                    // the new coordinates.
                    if (!addresses.isEmpty()) {
                        Address address = addresses.get(0);

                        p.setAdministrativeArea(address
                                .getAdminArea());
                        p.setCountry(address.getCountryName());
                        p.setCountryCode(address.getCountryCode());
                        p.setLocality(address.getLocality());
                        p.setPostalCode(address.getPostalCode());
                        p.setSubAdimistrativeArea(address
                                .getSubAdminArea());

                        p.setSubLocality(address.getSubLocality());
                        // Example: locality Springfield, admin area IL and postal code 62701 give
                        // "Springfield, IL 62701"; with no postal code, the text ends with a space
                        // after IL.
                        p.setWhere(address.getLocality()
                                + ", "
                                + address
                                .getAdminArea()
                                + " "
                                + (TextUtils.isEmpty(address.getPostalCode()) ? ""
                                : address.getPostalCode()));

                        DeviceLocation.savePlacemark(mCtx, p);

                        // reset
                        DeviceLocation
                        .setCustomLocality(currentSettings);

                        // send success event
                        mEventBus
                        .post(ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_PHONE);
                    }
                }
                catch (Exception e) {
                    // Reached by any exception from the platform lookup or the field copies above.
                    e.printStackTrace();
                    // fall back to the API geocoder
                    if (Utils.getDataConnection(mCtx)) {
                        try {
                            ZalreraGeocoreTask avageo = new ZalreraGeocoreTask() {

                                @Override
                                protected void onPostExecute(
                                        Placemark result) {
                                    try {
                                        // The placemark is reread from storage, so the API fields
                                        // are merged into the saved one that already holds the new
                                        // coordinates. A null result throws here and leads to a
                                        // failure event.
                                        Placemark p = DeviceLocation.getPlacemark(mCtx);
                                        // copy the API result into the saved placemark
                                        p.setAdministrativeArea(result.getAdministrativeArea());
                                        p.setAaCode(result.getAaCode());
                                        p.setCountry(result.getCountry());
                                        p.setCountryCode(result.getCountryCode());
                                        p.setLocality(result.getLocality());
                                        p.setPostalCode(result.getPostalCode());
                                        p.setSubAdimistrativeArea(result
                                                .getSubAdimistrativeArea());
                                        p.setSubLocality(result.getSubLocality());
                                        p.setWhere(result.getWhere());
                                        DeviceLocation.savePlacemark(mCtx, p);

                                        // send success event
                                        mEventBus
                                                .post(ReverseGeocoderResponse.REVERSE_GEOCODED_FROM_API);
                                    }
                                    catch (Exception e) {
                                        // send error event
                                        mEventBus
                                                .post(ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED);
                                    }

                                }

                            };

                            // RUN IT
                            try {
                                // Latitude and longitude are passed as the task's two arguments,
                                // and the answer is handled in onPostExecute above.
                                avageo.execute(
                                        location.getLatitude(),
                                        location.getLongitude());
                            }
                            catch (NumberFormatException e1) {
                                mEventBus
                                .post(ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED);
                            }
                        }
                        catch (Exception ex) {
                            // Other exceptions while building or starting the task are only
                            // printed, and no event is posted.
                            ex.printStackTrace();

                        }
                    }
                    else {
                        // Without a data connection there is no API fallback, so a failure is
                        // posted.
                        mEventBus
                        .post(ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED);
                    }
                }

            }

        }
    };

    /**
     * Here so can be passed to current location
     *
     * @return
     */
    public CurrentLocation.LocationResult getLocationResult() {
        // Returns the same callback every time, so repeated lookups through one geocoder share it.
        return locResult;
    }

}
