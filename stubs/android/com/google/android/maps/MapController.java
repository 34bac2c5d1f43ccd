/*
 * Stand-in for Google Maps API v1 (the Google APIs add-on) MapController, which no registry
 * serves. It moves nothing on screen: it keeps the centre and span it was last sent.
 */
package com.google.android.maps;

public class MapController {

    private GeoPoint center;
    private int latSpanE6;
    private int lonSpanE6;

    public void animateTo(GeoPoint point) {
        center = point;
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        this.latSpanE6 = latSpanE6;
        this.lonSpanE6 = lonSpanE6;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public int getLatSpanE6() {
        return latSpanE6;
    }

    public int getLonSpanE6() {
        return lonSpanE6;
    }
}
