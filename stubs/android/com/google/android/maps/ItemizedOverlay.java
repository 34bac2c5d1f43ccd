/*
 * Stand-in for Google Maps API v1 (the Google APIs add-on) ItemizedOverlay, which no registry
 * serves. It draws nothing: populate() reads the subclass's items, whose span and centre it then
 * reports; onTap(index) plays a user's tap on an item.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    /**
     * The default marker is only stored and never drawn, whereas the Maps add-on draws it for each
     * item that has no marker of its own.
     */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable balloon) {
        balloon.setBounds(-balloon.getIntrinsicWidth() / 2, -balloon.getIntrinsicHeight(),
                balloon.getIntrinsicWidth() / 2, 0);
        return balloon;
    }

    protected static Drawable boundCenter(Drawable balloon) {
        balloon.setBounds(-balloon.getIntrinsicWidth() / 2, -balloon.getIntrinsicHeight() / 2,
                balloon.getIntrinsicWidth() / 2, balloon.getIntrinsicHeight() / 2);
        return balloon;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    protected boolean onTap(int index) {
        return false;
    }

    public int getLatSpanE6() {
        if (items.isEmpty()) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Item item : items) {
            min = Math.min(min, item.getPoint().getLatitudeE6());
            max = Math.max(max, item.getPoint().getLatitudeE6());
        }
        return max - min;
    }

    public int getLonSpanE6() {
        if (items.isEmpty()) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Item item : items) {
            min = Math.min(min, item.getPoint().getLongitudeE6());
            max = Math.max(max, item.getPoint().getLongitudeE6());
        }
        return max - min;
    }

    public GeoPoint getCenter() {
        if (items.isEmpty()) {
            return new GeoPoint(0, 0);
        }
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE;
        int maxLon = Integer.MIN_VALUE;
        for (Item item : items) {
            minLat = Math.min(minLat, item.getPoint().getLatitudeE6());
            maxLat = Math.max(maxLat, item.getPoint().getLatitudeE6());
            minLon = Math.min(minLon, item.getPoint().getLongitudeE6());
            maxLon = Math.max(maxLon, item.getPoint().getLongitudeE6());
        }
        return new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2);
    }
}
