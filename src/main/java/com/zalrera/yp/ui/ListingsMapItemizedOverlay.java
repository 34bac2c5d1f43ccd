/*
 * Holds the markers for one group of map pins and opens a listing's profile when its balloon is
 * tapped. ListingsMap adds items through addOverlay, and each call repopulates the overlay. A tap
 * is handled only when the map's context is ListingsMap; the listing is found by matching the
 * balloon title to a business name in the shared ListingsResult.
 */
package com.zalrera.yp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.search.listings.ListingsResult;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;

public class ListingsMapItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	/**
	 * Backing list read by createItem and size; its order is the item index order used by the base
	 * class.
	 */
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
    private Context context;
    private ListingsResult listingsResult;
    @Inject
    protected static Provider<Store> storeProvider;
    
    protected Store store = storeProvider.get();
    

     /**
      * Anchors the marker's bottom centre at the point and does not set listingsResult.
      */
     public ListingsMapItemizedOverlay(Drawable defaultMarker, MapView mapView) {
          super(boundCenterBottom(defaultMarker), mapView);
          this.context = mapView.getContext();         
     }

     /**
      * Anchors the marker's centre at the point and keeps the result so mapResponse can find
      * listings by name.
      */
     public ListingsMapItemizedOverlay(Drawable defaultMarker, MapView mapView, ListingsResult results) {
         super(boundCenter(defaultMarker), mapView);
         this.context = mapView.getContext();
         listingsResult = results;
    }
     

    public void addOverlay(OverlayItem overlay) {
        m_overlays.add(overlay);
        // populate must follow each change to the items so the base class re-reads size and
        // createItem.
        populate();
    }
    
    @Override
    protected OverlayItem createItem(int i) {
      return m_overlays.get(i);
    }

    @Override
    public int size() {
      return m_overlays.size();
    }
     
    @Override
     protected boolean onBalloonTap(int index,String title) {
    	if (context.getClass() == ListingsMap.class) {
    		mapResponse(index, title);
    	}
         return true;
     }
     
	/**
	 * The origin marker's "Search Origin" title is skipped. Otherwise the first listing whose
	 * business name equals the title wins, so two listings with the same name both open the first
	 * one.
	 */
	public void mapResponse(int index, String title) {
		if (!title.equals("Search Origin"))
		{
			
			for (BusinessListing business : listingsResult.listings) {
				if (business.getDetails().getBusinessName().equals(title)) {
					// Same hand-off as the list rows: the listing goes into Store under its
					// hashCode string, and that string becomes the listingId extra.
					Store.addBusinessListing(
							String.valueOf(business.hashCode()),
							business);
					Intent profileIntent = new Intent(context, ProfileActivity.class);
					
					if (context.getClass() == History.class)
					{
						profileIntent.putExtra("event","History");
					} else if (context.getClass() == Favorites.class)
					{
						profileIntent.putExtra("event","Favorite");
					} else {
						if (business.getDetails().isFeatured()) {
							profileIntent.putExtra("event", "Featured");
						} else {
							profileIntent.putExtra("event", "Organic");
						}
					}
				
					profileIntent.putExtra("listingId", String.valueOf(business
							.hashCode()));
					((Activity) context).startActivity(profileIntent);
					// Stops at the first match so only one profile opens.
					return;
				}
			}
		} 
	}	

}
