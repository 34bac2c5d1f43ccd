/*
 * Assembles an ACTION_SEND email intent. Its body text comes from the package manager, the static
 * location fields of Directory and Directory.getStats.
 */
package com.zalrera.yp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrera.yp.Directory;

public class IntentBuilder {

   /**
    * Create a support e-mail intent prefilled with app, device and location details
    */
   public static Intent buildEmailIntent(Context pContext, String pEmailAddress) {
      Intent sendIntent = new Intent();

      PackageManager pm = pContext.getPackageManager();
      // This fallback appears in the body only when the package lookup below throws.
      String appVer = "5.8";
      try {
         PackageInfo pinfo = pm.getPackageInfo(pContext.getPackageName(), 0);
         appVer = pinfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
      }

      String where = Directory.CURRENT_LOCATION_WHERE;

      if (Directory.IS_CUSTOM_LOCATION) {
      }

      // Example: where "Main St" with coordinates 1.5, 2.5 yields "Where: Main St\nLatitude:
      // 1.5\nLongitude: 2.5". An empty where gives just "Where:\n" before any coordinates.
      if (TextUtils.isEmpty(where)) {
         where = "Where:\n";
      } else {
         where = "Where: " + where + "\n";
      }
      if(Directory.CURRENT_COORDINATES != null) {
         where += "Latitude: " + String.valueOf(Directory.CURRENT_COORDINATES.getLat() + "\n");
         where += "Longitude: " + String.valueOf(Directory.CURRENT_COORDINATES.getLng());
      }

      ApplicationInfo ai = null;
      try {
         ai = pm.getApplicationInfo(pContext.getPackageName(), 0);
      } catch (final PackageManager.NameNotFoundException e) {
      }
      // "(unknown)" replaces the label when the application info lookup failed.
      final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("message/rfc822");
      // A null or empty address falls back to the fixed support address.
      if (pEmailAddress != null && pEmailAddress.length() > 0) {
         sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{pEmailAddress});
      } else {
         sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"androidsupport@helpdesk.example"});
      }

      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Directory Support Request");

      // The three leading newlines leave blank lines at the top of the body, ahead of the app,
      // device and location lines.
      sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\nApp: " + applicationName + "\nVersion: " + appVer + "\nDevice: " + Directory
              .getStats(pContext).getModel() + "\nOS Version: " + Directory.getStats(pContext).getOSVersion() + "\n" + where);
      return sendIntent;
   }
}
