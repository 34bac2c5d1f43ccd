/*
 * Shows a grid of search-term tiles with the current location above it, and starts a search when a
 * non-empty tile is tapped. Each resume rebuilds the adapter from the saved tile list, binds the
 * location service and refreshes the location text; each pause unbinds the service and closes the
 * new-tile dialog. The service calls back through onLocationUpdate once it is connected. Tiles
 * added in the new-tile dialog or removed in the context dialog change the adapter's shared
 * tileNames list, which is then saved and the grid redrawn.
 */
package com.zalrera.yp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.location.LocationService;
import com.zalrera.yp.location.LocationUpdateCallback;
import com.zalrera.yp.location.ReverseGeocoderResponse;
import com.zalrera.yp.search.SearchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class Mosaic extends YpActivity implements LocationUpdateCallback{
    @InjectView(R.id.mosaicGrid) GridView gridview;
	@InjectView(R.id.mosaic_location_status) TextView locationStatus;
	@InjectView(R.id.moreButtons) TableRow moreButtons;
	@InjectView(R.id.shortcutButtons) TableRow shortcutButtons;
	@InjectView(R.id.mosaicContainer) FrameLayout mosaicContainer;
	/**
	 * Dialog ids passed to onCreateDialog; the Activity builds each dialog once per id and reuses
	 * it.
	 */
	private final int CONTEXT_DIALOG = 100;
	private final int NEW_TILE_DIALOG = 200;
	/**
	 * Kept so the add and cancel buttons can close it, and so onPause can dismiss it.
	 */
	Dialog newTileDialog;
    private MosaicImageAdapter mosaicAdapter;
    private int currentlySelectedItemPosition;
    private static Map<String,Integer> gridFill;
    private static Drawable appBackground;
    private LocationService locationService;
    /**
     * True between bindService and unbindService, so unbinding happens at most once per bind even
     * though both onPause and onDestroy call doUnbindService.
     */
    private boolean mIsBound;
	
    public static Map<String,Integer> getGridFill() {
        return gridFill;
    }
    
    public LayoutInflater getLayoutInflater() {
    	try { int trigger = gridview.getWidth(); } catch (Exception e) {}
    	return super.getLayoutInflater();
    }

    public void onContentChanged() {
    	try { int trigger = gridview.getWidth(); } catch (Exception e) {}
    	super.onContentChanged();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mosaic);
        LocalConfig.setAppBarTheme(getWindow().getDecorView());
        setTheme();
        bindGlobalEvents();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	GridView gridView = (GridView) parent;
            	MosaicImageAdapter adapter = (MosaicImageAdapter) gridView.getAdapter();
            	// Padding tiles hold an empty name and are ignored below, so tapping one does
            	// nothing.
            	String searchTerm = adapter.tileNames.get(position);
            	
            	
                if(!searchTerm.equals("")) {
                	googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
                	googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
                	googleTracker.trackEvent("Search","Popular Grid",searchTerm,1);
                    // The final argument is 1 when the user has set a custom locality and 0 when
                    // the device location is used; all other arguments are the same.
                    if (DeviceLocation.isCustomLocality()) {
                    	SearchManager.performSearch(Mosaic.this, searchTerm, null, "", "", null, 1);
                    } else {
                    	SearchManager.performSearch(Mosaic.this, searchTerm, null, "", "", null, 0);
                    }
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
 		// Shows the last known place name, or the "finding location" text until one exists.
 		locationStatus.setText(DeviceLocation.getWhereString() != null ? DeviceLocation.getWhereString() :
			getString(R.string.finding_location));
                
        googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
    	googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
        googleTracker.trackPageView("/Popular Grid");
          
        // A custom locality replaces the detected place name; with no location provider enabled,
        // both are replaced by a fixed message.
        if (!DeviceLocation.isCustomLocality()) {
			locationStatus.setText(DeviceLocation.getWhereString() != null ? DeviceLocation.getWhereString() :
				getString(R.string.finding_location));
		}else{
			locationStatus.setText(DeviceLocation.getCustomLocality());
		}
        if(LocationService.areLocationProvidersOn(this) == false){
    		locationStatus.setText("No Location Found");    		
    	}
        // The service is bound again on every resume because onPause unbinds it.
        doBindService();
    	// A new adapter reloads the saved tile list, so changes saved while paused appear here.
    	mosaicAdapter = new MosaicImageAdapter(this);
        gridview.setAdapter(mosaicAdapter);
        shortcutButtons.setVisibility(View.GONE);
        moreButtons.setVisibility(View.VISIBLE);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        
        // Only these exact portrait and landscape sizes get 106dp columns; the adapter uses the
        // same four sizes to pick its wider tile width.
        if((width == 600 && height == 1024) || (width ==1024 && height == 600) || 
                (width == 800 && height == 1280) || (width == 1280 && height == 800) ) {
        	float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding, e.g. density 1.5 gives (int)(159 + 0.5) = 159
            // px.
            int newTilePixelWidth = (int) (106*scale + 0.5f);
            gridview.setColumnWidth(newTilePixelWidth);
        }

    	super.onResume();
    }
    
    @Override
    protected void onPause() {
        // Stops updates and unbinds whenever the screen leaves the foreground, so no callback
        // reaches a paused activity.
        doUnbindService();
    	if (newTileDialog != null) {
    		newTileDialog.dismiss();
    	}
    	super.onPause();
    }
    
	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
    
    private void setTheme() {
    	// Both branches apply one background drawable to the same layout; only the drawable chosen
    	// differs by application type.
    	if(LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP) {
        	LinearLayout appLayout = (LinearLayout)findViewById(R.id.yellowBackground);
        	// appBackground is static, so the drawable loaded first is reused by every later
        	// instance in the process.
        	if(appBackground == null) {
        		appBackground = getResources().getDrawable(R.drawable.wp_bg_port);
        	}
        	appLayout.setBackgroundDrawable(appBackground);
    	} else {
    		LinearLayout appLayout = (LinearLayout)findViewById(R.id.yellowBackground);
    		if(appBackground == null) {
        		appBackground = getResources().getDrawable(R.drawable.yp_bg_port);
        	}
        	appLayout.setBackgroundDrawable(appBackground);
    	}
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case CONTEXT_DIALOG:
            return getContextMenu();
        case NEW_TILE_DIALOG:
        	return getNewTileDialog();
        default:
            return super.onCreateDialog(id);
        }
    }
    
    private Dialog getNewTileDialog() {
		newTileDialog = new Dialog(this);
		newTileDialog.setContentView(R.layout.new_mosaic_tile);
		newTileDialog.setTitle(getString(R.string.new_mosaic_tile_title));
		Button cancelButton = (Button)newTileDialog.findViewById(R.id.cancel_new_tile_button);
		cancelButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				newTileDialog.dismiss();
				}
		});
		Button addButton = (Button)newTileDialog.findViewById(R.id.submit_new_tile_button);
		addButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				EditText newSearchTerm = ( EditText )newTileDialog.findViewById(R.id.tile_search_term );
				if( !"".equals(newSearchTerm.getText().toString()) ) {
					// A blank padding tile is filled first; only when none exists is a new entry
					// inserted.
					int count = mosaicAdapter.tileNames.size();//we get count before add new element
					boolean newTile = true;
					for( int i=0; i<count; i++ ) {
						if(mosaicAdapter.tileNames.get(i).equals("")) {
							mosaicAdapter.tileNames.set(i, newSearchTerm.getText().toString());
							newTile = false;
							break;
						}
					}
					if( newTile ) {
						//we have to insert new tile at column preceding last
						mosaicAdapter.tileNames
							.add(Math.max(0, mosaicAdapter.tileNames.size()-1), newSearchTerm.getText().toString() );
					}
					// Pads the list to a full row and saves it; setting the adapter again makes
					// the grid show the changed list.
					addEmtpyTiles();
					gridview.setAdapter( mosaicAdapter );
				}
				newTileDialog.dismiss();
			}
		});
		return newTileDialog;
    }
    
    /**
     * adding empty tiles at the end to fill gap between last tile and table edge
     */
    private void addEmtpyTiles() {
    	// Only the count is taken from this copy; the padding itself is added to the adapter's own
    	// list.
    	List<String> tempList = new ArrayList<String>(mosaicAdapter.tileNames);
		int count = tempList.size();
		//width of the phone
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// converting dp to px
		float scale = getResources().getDisplayMetrics().density;
		int pixelsPadding = (int) (30 * scale + 0.5f); 
		int pixelWidth = width - pixelsPadding; 
		int pixelTileWidth = (int) ( 86 * scale + 0.5f );	
		//how many columns one row contains
		double mod = (pixelWidth / pixelTileWidth);
		//calculate how many empty tiles we must add
		int result = 0;
		// With 3 columns and 16 tiles, 16 % 3 = 1, so 3 - 1 = 2 empty tiles are added; a count
		// that is already a multiple adds none.
		if( count % (int)Math.floor(mod) != 0 ) {
			result = (int)Math.floor(mod) - (count % (int)Math.floor(mod));
		}
		for( int i = 0; i < result; i++ ) {
			// Padding goes before the last element, so the last tile keeps its place at the end.
			mosaicAdapter.tileNames.add(mosaicAdapter.tileNames.size() - 1, "");
		}
		mosaicAdapter.saveTileNames();
    }
    
    
    private Dialog getContextMenu() {
	    final CharSequence[] items = {
	    		getString(R.string.mosaic_delete_this_item), 
	    		getString(R.string.mosaic_add_item), 
	    		"Cancel"};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select an option");
		// Only the delete entry does anything; the add and Cancel entries just close the dialog.
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if(items[item].equals(getString(R.string.mosaic_delete_this_item))) {
		    		// Removes, saves and redraws in that order; any exception, such as an index
		    		// outside the list, is discarded and the list stays as it was.
		    		try {
		    			mosaicAdapter.tileNames.remove(currentlySelectedItemPosition);
		    			mosaicAdapter.saveTileNames();
		    			gridview.invalidateViews();
		    		} catch (Exception e) {
		    			
		    		}
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		return alert;
    }
    
    /* MENU */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mosaicmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.menu_button_about:{
            Intent aboutIntent = new Intent(this,About.class);
            startActivity(aboutIntent);
            return true;
        }

        case R.id.menu_button_restore_mosaic:{
        	// Replaces the tile list with the defaults and saves it; invalidateViews redraws the
        	// cells from the new list.
        	mosaicAdapter.restoreDefaultTiles();
        	gridview.invalidateViews();
            return true;
        }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationUpdate(ReverseGeocoderResponse reverseGeocoderResponse) {
		// Updates from the service are shown only while no custom locality is set, so a
		// user-chosen place is never overwritten.
		if (!DeviceLocation.isCustomLocality()){
			locationStatus.setText(DeviceLocation.getWhereString() != null ? DeviceLocation.getWhereString() : 
				getString(R.string.finding_location));
		}
	}
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            locationService = ((LocationService.LocationBinder)service).getService();
            // Registers this activity to receive location updates and then starts the service;
            // onServiceDisconnected removes the callback again.
            locationService.callback = Mosaic.this;
            locationService.start();
    	}

    	public void onServiceDisconnected(ComponentName className) {
    		if(locationService != null) {
    			locationService.stop();
    			locationService.callback = null;
                locationService = null;
    		}
    	}
    };
    	
    void doBindService() {
    	// BIND_AUTO_CREATE creates the service if it is not already running; onServiceConnected
    	// runs later, not during this call.
    	bindService(new Intent(this, LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
    	mIsBound = true;
    }
        
    void doUnbindService() {
    	// Updates stop even if the connection is still pending, and the flag guard prevents a
    	// second unbindService, which would throw for a connection that is not bound.
    	if(locationService != null) {
    		locationService.stop();
    	}
    	if(mIsBound) {
    		unbindService(mConnection); mIsBound = false;
    	}
    }
}
