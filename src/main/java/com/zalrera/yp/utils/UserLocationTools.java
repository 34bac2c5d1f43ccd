/*
 * Turns location data into URL text: a directions query between two UserLocations, and a parameter
 * string from a UserLocation's address and coordinate fields. getCurrentLocationParamString
 * appends each non-empty field through getStringParam or getDoubleParam. Those helpers check the
 * shared static FIRST_PARAM flag to decide whether to prefix "&", and the flag is reset once the
 * whole string is built. Because that flag is static, one build must finish before another starts.
 */
package com.zalrera.yp.utils;

import android.location.Location;
import android.text.TextUtils;

import java.net.URLEncoder;

import utilities.log.Dlog;

public class UserLocationTools {

   // Codes for building param string
   public static String PARAM_WHERE = "where=";
   /**
    * Each label already ends in "=", so the value is appended directly after it.
    */
   private static final String PARAM_LONGITUDE = "longitude=";
   private static final String PARAM_LATITUDE = "latitude=";
   private static final String PARAM_ADDRESS_1 = "address_1=";
   private static final String PARAM_ADDRESS_2 = "address_2=";
   private static final String PARAM_POSTAL_CODE = "postal_code=";
   private static final String PARAM_COUNTRY = "country=";
   private static final String PARAM_COUNTRY_CODE = "country_code=";
   private static final String PARAM_LOCALITY = "locality=";
   private static final String PARAM_SUB_LOCALITY = "sub_locality=";
   private static final String PARAM_ADMINISTRATIVE_AREA = "administrative_area=";
   private static final String PARAM_ADMINISTRATIVE_AREA_CODE = "administrative_area_code=";
   public static String PARAM_IP = "ip=";
   private static final String PARAM_THOROUGHFARE = "thoroughfare=";
   private static final String PARAM_SUB_ADMINISTRATIVE_AREA = "sub_administrative_area=";

   /**
    * Stays true until the first parameter of a build is written. It is reset to true only at the
    * end of a getCurrentLocationParamString that completes its try block. An exception thrown
    * before that leaves it false, and the next string then starts with "&".
    */
   private static boolean FIRST_PARAM = true;

   /**
    * Get Google Maps URL with starting points and the ending point for getting directions
    */
   public static String getDirectionsUrl(UserLocation currentLocation, UserLocation spaceLocation) {

      // With either location null, only this base is returned. Example: start (1.5, 2.5) and end
      // (3.0, 4.0) append "&saddr=1.5,2.5&daddr=3.0,4.0".
      final StringBuilder url = new StringBuilder("http://maps.google.com/maps?f=d");

      if (currentLocation != null && spaceLocation != null) {
         double sLat = currentLocation.getLatitude();
         double sLng = currentLocation.getLongitude();
         double dLat = spaceLocation.getLatitude();
         double dLng = spaceLocation.getLongitude();

         String start = "&saddr=" + String.valueOf(sLat) + "," + String.valueOf(sLng);
         String end = "&daddr=" + String.valueOf(dLat) + "," + String.valueOf(dLng);

         url.append(start);
         url.append(end);
      }

      return url.toString();

   }

   /**
    * A null location returns "". Fields are written in this fixed order, and empty ones are
    * skipped. Example: a locality of "Old Town", latitude 42.5 and longitude 0 give
    * "locality=Old+Town&latitude=42.5".
    */
   public static String getCurrentLocationParamString(UserLocation userLocation) {

      StringBuilder paramBuilder = new StringBuilder();

      // Ensure user location isn't null
      if (userLocation != null) {
         try {
            if (!TextUtils.isEmpty(userLocation.getAddress1())) {
               paramBuilder.append(getStringParam(PARAM_ADDRESS_1, userLocation.getAddress1()));
            }

            if (!TextUtils.isEmpty(userLocation.getAddress2())) {
               paramBuilder.append(getStringParam(PARAM_ADDRESS_2, userLocation.getAddress2()));
            }

            if (!TextUtils.isEmpty(userLocation.getThoroughfare())) {
               paramBuilder.append(getStringParam(PARAM_THOROUGHFARE, userLocation.getThoroughfare()));
            }

            if (!TextUtils.isEmpty(userLocation.getLocality())) {
               paramBuilder.append(getStringParam(PARAM_LOCALITY, userLocation.getLocality()));
            }

            if (!TextUtils.isEmpty(userLocation.getSubLocality())) {
               paramBuilder.append(getStringParam(PARAM_SUB_LOCALITY, userLocation.getSubLocality()));
            }

            if (!TextUtils.isEmpty(userLocation.getPostalCode())) {
               paramBuilder.append(getStringParam(PARAM_POSTAL_CODE, userLocation.getPostalCode()));
            }

            if (!TextUtils.isEmpty(userLocation.getSubAdministrativeArea())) {
               paramBuilder.append(getStringParam(PARAM_SUB_ADMINISTRATIVE_AREA, userLocation.getSubAdministrativeArea()));
            }

            if (!TextUtils.isEmpty(userLocation.getAdministrativeArea())) {
               paramBuilder.append(getStringParam(PARAM_ADMINISTRATIVE_AREA, userLocation.getAdministrativeArea()));
            }

            if (!TextUtils.isEmpty(userLocation.getAdministrativeAreaCode())) {
               paramBuilder.append(getStringParam(PARAM_ADMINISTRATIVE_AREA_CODE, userLocation.getAdministrativeAreaCode()));
            }

            if (!TextUtils.isEmpty(userLocation.getCountry())) {
               paramBuilder.append(getStringParam(PARAM_COUNTRY, userLocation.getCountry()));
            }

            if (!TextUtils.isEmpty(userLocation.getCountryCode())) {
               paramBuilder.append(getStringParam(PARAM_COUNTRY_CODE, userLocation.getCountryCode()));
            }

            if (!TextUtils.isEmpty(userLocation.getWhere())) {
               paramBuilder.append(getStringParam(PARAM_WHERE, userLocation.getWhere()));
            }

            // A latitude or longitude exactly equal to 0 or 0.001 is left out. The comparison is
            // exact on doubles.
            if ((userLocation.getLatitude() != 0) && (userLocation.getLatitude() != 0.001)) {
               paramBuilder.append(getDoubleParam(PARAM_LATITUDE, userLocation.getLatitude()));
            }
            if ((userLocation.getLongitude() != 0) && (userLocation.getLongitude() != 0.001)) {
               paramBuilder.append(getDoubleParam(PARAM_LONGITUDE, userLocation.getLongitude()));
            }

            FIRST_PARAM = true;
            Dlog.d("UserLocationTools.getCurrentLocationParamString()", "PARAM STRING: " + paramBuilder.toString(), false);
         } catch (final Exception e) {
            e.printStackTrace();
         }

      }

      return paramBuilder.toString();

   }

   /**
    * Get String param
    */
   private static String getStringParam(String pParamLabel, String pParam) {
      // Empty values return "" and leave FIRST_PARAM untouched, so a skipped field never takes the
      // first slot. Values are form-encoded in UTF-8, so a space becomes "+" and "&" becomes
      // "%26".
      String param = "";

      if (!TextUtils.isEmpty(pParam)) {
         if (FIRST_PARAM) {
            FIRST_PARAM = false;
         } else {
            param = "&";
         }
         String encodedParam = null;
         try {
            encodedParam = URLEncoder.encode(pParam, "UTF-8");
         } catch (final Exception e) {
            e.printStackTrace();
         }
         param += pParamLabel + encodedParam;
      }

      return param;
   }

   /**
    * Get double param
    */
   private static String getDoubleParam(String pParamLabel, double pParam) {
      // Zero returns "" without touching FIRST_PARAM. Values are written with String.valueOf, so
      // 42.5 stays "42.5", but a magnitude below 0.001 appears in exponent form, such as "1.0E-4".
      String param = "";

      if (pParam != 0) {
         if (FIRST_PARAM) {
            FIRST_PARAM = false;
         } else {
            param = "&";
         }
         param += pParamLabel + String.valueOf(pParam);
      }

      return param;
   }

   /**
    * Only latitude and longitude are passed on, and a null Location gives null.
    */
   public static UserLocation convertLocationToUserLocation(Location location) {
      return location != null ? new UserLocation(location.getLatitude(), location.getLongitude()) : null;
   }
}
