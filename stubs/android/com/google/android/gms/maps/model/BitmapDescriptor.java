/*
 * Stand-in for Google Maps Android API v2 (Google Play services) BitmapDescriptor, which no
 * registry serves: it only names the drawable resource of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
