/*
 * Stand-in for Google Maps API v1 (the Google APIs add-on) MapActivity, which no registry serves:
 * a plain Activity that asks its subclass whether a route is shown.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
