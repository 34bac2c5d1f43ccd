/*
 * Stand-in for the map-balloons library's BalloonItemizedOverlay (android-mapviewballoons, for
 * Google Maps API v1), which no registry serves. It draws no balloon: a tap on an item goes
 * straight to onBalloonTap with that item's title.
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
    }

    protected boolean onBalloonTap(int index, String title) {
        return false;
    }

    @Override
    protected final boolean onTap(int index) {
        return onBalloonTap(index, getItem(index).getTitle());
    }
}
