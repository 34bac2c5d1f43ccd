/*
 * Stand-in for Google Maps Android API v2 (Google Play services) OnMapReadyCallback, which no
 * registry serves.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
