/*
 * Supplies the grid's tile cells from an ordered list of search terms that is kept in private
 * SharedPreferences, falling back to a built-in default list. Each cell shows the icon mapped to
 * its term, or a default icon, and gets a corner-shaped background chosen by its position and the
 * column count worked out from the screen width. Mosaic edits tileNames directly and calls
 * saveTileNames to store the changes.
 */
package com.zalrera.yp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MosaicImageAdapter extends BaseAdapter {
	
	private final String TILE_NAMES_KEY = "mosaicTileNames";
	/**
	 * Separator used to join names into one stored string; loading splits on it again.
	 */
	private final String TILE_FILE_SEPARATOR = "<<>>";
	private final String ADD_NEW = "Add New";
    private final String[] defaultTileNames = { "Restaurants","Hotel","Dentist","Plumber","Airport","Pizza","Hospital",
                                                "Insurance","Attorney","Florist","Auto Mechanic","Auto Dealer",
                                                "Salon","Taxi","Banks" };
	
    private Context mContext;
    private Map<String, Integer> tileResources;
    public Map<String, Integer> getTileResources() {
		return tileResources;
	}
    /**
     * Public and changed directly by Mosaic; getCount and getView read it on every redraw.
     */
    public List<String> tileNames;

    public MosaicImageAdapter(Context c) {
        mContext = c;
        // Names must be loaded before any cell is requested.
        loadTileNames();
        tileResources = setupTileResources();
    }

    public int getCount() {
        return tileNames.size();
    }

    public Object getItem(int position) {
        // Returns the icon resource for the term, or null for a term with no mapped icon.
        return tileResources.get(tileNames.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	GridView gridView = (GridView)parent;
        FrameLayout mosaic;

	    // Recycled cells keep their original background in the tag set below, so the non-WP branch
	    // can restore it after a corner shape replaced it.
	    if (convertView != null) {
	        mosaic = (FrameLayout) convertView;
	    } else {
	        mosaic = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.mosaic_box, parent, false);
	        mosaic.setTag(R.id.mosaicButtonImage, mosaic.getBackground());
	    }

        if(LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP) {
        	mosaic.setBackgroundResource(R.drawable.mosaic_bg_gradient_wp);
        } else {
        	mosaic.setBackgroundDrawable((Drawable) mosaic.getTag(R.id.mosaicButtonImage));
        }
	    ImageView imageView = (ImageView)mosaic.findViewById(R.id.mosaicButtonImage);
	    // Terms with no mapped icon, including blank padding tiles and user-added terms, fall back
	    // to the hotel icon.
	    imageView.setBackgroundResource(tileResources.get(tileNames.get(position))!=null ? tileResources.get(tileNames.get(position)) : R.drawable.hotel_icon);
	    
	    int count = tileNames.size();
	    int width = ((Mosaic)mContext).getWindowManager().getDefaultDisplay().getWidth();
	    int height = ((Mosaic)mContext).getWindowManager().getDefaultDisplay().getHeight();
	  	
	    float scale = mContext.getResources().getDisplayMetrics().density;
		int pixelsPadding = (int) (30 * scale + 0.5f); 
	    int pixelWidth = width - pixelsPadding; 
	    int pixelTileWidth = (int) ( 86 * scale + 0.5f );	
	    // wider tiles for these exact screen sizes
	    if((width == 600 && height == 1024) || (width ==1024 && height == 600) || 
	    		(width == 800 && height == 1280) || (width == 1280 && height == 800) ) {
	    	pixelTileWidth = (int) ( 111 * scale + 0.5f );	
	    }
	    
	    //how many columns one row contains
        double mod = (pixelWidth / pixelTileWidth);
	    
		// The first matching test wins; with 3 columns and 18 tiles, position 0 gets top-left, 2
		// top-right, 17 bottom-left and 15 bottom-right, and all other cells keep the background
		// set above.
		if( position == 0 ) {
			//top left
			mosaic.setBackgroundResource( LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP ?
					R.drawable.shape_top_left_wp : R.drawable.shape_top_left );
		} else if ( position == mod-1 ) { 
			//get number of columns, last in row -> top right
			mosaic.setBackgroundResource( LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP ?
					R.drawable.shape_top_right_wp : R.drawable.shape_top_right );
		} else if( position == (count-1) ) {
			//last tile -> bottom left-> 
			mosaic.setBackgroundResource( LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP ?
					R.drawable.shape_bottom_left_wp : R.drawable.shape_bottom_left );
		} else if( position == (count - mod) ) {
			//bottom right
			mosaic.setBackgroundResource(R.drawable.shape_bottom_right);
			mosaic.setBackgroundResource( LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP ?
					R.drawable.shape_bottom_right_wp : R.drawable.shape_bottom_right );
		}
		
		int result = 0;
		if( count % (int)Math.floor(mod) != 0 ) {
			result = (int)Math.floor(mod) - (count % (int)Math.floor(mod));
		}
		return mosaic;
    }
    
    private Map<String, Integer> setupTileResources() {
        Map<String, Integer> tr = new HashMap<String, Integer>();
        
        tr.put("Restaurants", R.drawable.restaurant_icon);
        tr.put("Hotels", R.drawable.hotel_icon);
        tr.put("Dentist", R.drawable.dentist_icon);
        tr.put("Plumber", R.drawable.plumbing_icon);
        tr.put("Airport", R.drawable.airport_icon);
        tr.put("Pizza", R.drawable.pizza_icon);
        tr.put("Hospital", R.drawable.hospital_icon);
        tr.put("Insurance", R.drawable.insurance_icon);
        tr.put("Attorney", R.drawable.lawyers_icon);
        tr.put("Florist", R.drawable.florist_icon);
        tr.put("Auto Mechanic", R.drawable.mechanic_icon);
        tr.put("Auto Dealer", R.drawable.autodealer_icon);
        tr.put("Salon", R.drawable.beautysalon_icon);
        tr.put("Taxi", R.drawable.taxi_icon);
        tr.put("Banks", R.drawable.bank_icon);
        
        return tr;
    }
    
    public void restoreDefaultTiles() {
    	// Builds a new list object, so any earlier reference to tileNames keeps the old contents.
    	tileNames = new ArrayList<String>();
		for( String s:defaultTileNames ) {
			tileNames.add(s);
		}
		
		saveTileNames();
    }
    
    private void loadTileNames() {
		// Mode 0 is private to the app; load and save use the same file and key.
		SharedPreferences settings = mContext.getSharedPreferences("avMosaicTiles", 0);
    	String fromFile = settings.getString(TILE_NAMES_KEY, null);
		
		if( fromFile != null ) {
			tileNames = new ArrayList<String>();
			// Empty pieces are dropped, so blank padding tiles are not restored on load, and a
			// stored empty string loads as an empty list.
			for( String s:fromFile.split(TILE_FILE_SEPARATOR) ) {
				if( !s.equals("") )
					tileNames.add(s);
			}
		} else {
			tileNames = new ArrayList<String>();
			for( String s:defaultTileNames ) {
				tileNames.add(s);
			}
		}
    }
    
    public boolean saveTileNames() {
		SharedPreferences settings = mContext.getSharedPreferences("avMosaicTiles", 0);
		SharedPreferences.Editor editor = settings.edit();
    	StringBuffer sb = new StringBuffer();
    	// Joins the names with the separator and no trailing separator, e.g. "Pizza<<>>Taxi".
    	for( int i=0; i<tileNames.size(); i++ ) {
    		if( i > 0 )
    			sb.append(TILE_FILE_SEPARATOR);
    		sb.append(tileNames.get(i));
    	}
    	editor.putString(TILE_NAMES_KEY, sb.toString());
    	// commit writes synchronously and returns whether the write succeeded.
    	return editor.commit();
    }

}
