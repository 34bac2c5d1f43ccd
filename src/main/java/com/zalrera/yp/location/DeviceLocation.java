/*
 * Keeps the device's last resolved position in static fields shared across the whole process. The
 * setters write coordinates and place names, and the readers turn them into a "locality, region"
 * string, a lat/lon map or a display string that falls back from one to the other. Latitude and
 * longitude are held as strings. The literal text "null" clears a coordinate but is ignored for a
 * place name. clear() wipes the position fields but keeps the custom-locality pair.
 */
package com.zalrera.yp.location;

import android.location.Location;

import java.util.HashMap;

/**
 * Holds the location of the device, provided by the LocationService.
 */
public class DeviceLocation {

    /**
     * The custom-locality text and its flag are set separately; nothing here reads one when the
     * other changes, and clear() leaves both in place.
     */
    private static String customLocality;
    private static boolean isCustomLocality;
    private static String latitude;
    private static String longitude;
    private static String administrativeArea;
    private static String locality;
    private static String postalCode;

    public static boolean isCustomLocality() {
        return isCustomLocality;
    }

    public static void setCustomLocality(boolean isCustomLocality) {
        DeviceLocation.isCustomLocality = isCustomLocality;
    }

    public static String getCustomLocality() {
        return customLocality;
    }

    /**
     * This overload takes a String and sets the text, not the flag; a boolean argument resolves to
     * the other overload.
     */
    public static void setCustomLocality(String customLocality) {
        DeviceLocation.customLocality = customLocality;
    }

    /**
     * Takes the text form of a coordinate, as from String.valueOf(double). "null" in any letter
     * case stores null. The argument itself must not be null, because equalsIgnoreCase is called
     * on it.
     */
    public static void setLatitude(String newLatitude) {
        if(!newLatitude.equalsIgnoreCase("null")) {
               latitude = newLatitude;
        } else {
            latitude = null;
        }
    }

    public static String getLatitude() {
        return latitude;
    }

    public static void setLongitude(String newLongitude) {
        if(!newLongitude.equalsIgnoreCase("null")) {
            longitude = newLongitude;
        } else {
            longitude = null;
        }
    }

    public static String getLongitude() {
        return longitude;
    }

    /**
     * A null or exactly "null" value keeps the previous region rather than clearing it, so only
     * clear() resets it; an empty string does replace it.
     */
    public static void setAdministrativeArea(String newRegion) {
        if(newRegion != null && !newRegion.equals("null")){
            administrativeArea = newRegion;
        }

    }

    public static String getAdministrativeArea() {
        return administrativeArea;
    }

    public static void setLocality(String newLocality) {
        if(newLocality != null && !newLocality.equals("null")){
            locality = newLocality;
        }
    }

    public static String getLocality() {
        return locality;
    }

    /**
     * Stored as given, null included, with no "null" filtering.
     */
    public static void setPostalCode(String postalCode) {
        DeviceLocation.postalCode = postalCode;
    }

    public static String getPostalCode() {
        return postalCode;
    }

    /**
     * Both parts must be non-null, non-empty and not "null". For example, "Springfield" and "IL"
     * give "Springfield, IL", while an empty region gives null.
     */
    public static String getCurrentLocation(){
        if(getLocality() != null && getAdministrativeArea() != null) {
            if (!getLocality().equals(("")) && !getAdministrativeArea().equals("") && !getLocality().equals(("null")) && !getAdministrativeArea().equals("null")) {
                return getLocality().concat(", ").concat(getAdministrativeArea());
            }
        }
          return null;
    }

    /**
     * Builds a new map on each call, with keys "lat" and "lon", or returns null when either
     * coordinate is missing, empty or "null".
     */
    public static HashMap<String,String> getCurrentLatLon(){

      HashMap<String,String> latLon;
      if(getLatitude() != null && getLongitude() != null){
          if(!getLongitude().equals("") && !getLatitude().equals("") && !getLongitude().equals("null") && !getLatitude().equals("null") ){
              latLon = new HashMap<String, String>();
              latLon.put("lat",getLatitude());
              latLon.put("lon",getLongitude());
              return latLon;
          }
      }
        return null;
    }

    public static void clear(){
        latitude = null;
        longitude = null;
        locality = null;
        administrativeArea = null;
        postalCode = null;
    }

    /**
     * Place names win. Otherwise it returns coordinates such as "40.5, -3.7". The map is rebuilt
     * for each get.
     */
    public static String getWhereString(){

        if(getCurrentLocation() != null){
            return getCurrentLocation();
        }else if (getCurrentLatLon() != null){
            return getCurrentLatLon().get("lat")+", "+getCurrentLatLon().get("lon");
        }
        return null;
    }

    /**
     * Sets only the coordinates; place names from an earlier fix stay.
     */
    public static void setToLastKnownLocation(Location location){
        setLatitude(String.valueOf(location.getLatitude()));
        setLongitude(String.valueOf(location.getLongitude()));
    }

}
