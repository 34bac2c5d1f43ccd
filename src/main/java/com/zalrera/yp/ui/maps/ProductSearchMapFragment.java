/*
 * Plots product search results as markers on a Google map and opens a product's page when its info
 * window is tapped. The map arrives asynchronously through onMapReady. When it arrives, on every
 * resume and on every search result from the event bus, setupListings clears the map and rebuilds
 * the markers. It draws either the products it is passed or the static listings held by
 * ProductSerpFragment. Each marker id is mapped to its product's JSON in a static table, which
 * onInfoWindowClick reads to find the URL. The fragment listens on the bus only between onResume
 * and onPause, and several fields are static, so their values outlive a single instance.
 */
package com.zalrera.yp.ui.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.model.results.ProductSearchResult;
import com.zalrera.yp.ui.product.ProductSearchTabbed;
import com.zalrera.yp.ui.product.ProductSerpActivity;
import com.zalrera.yp.ui.product.ProductSerpFragment;
import com.zalrera.yp.ui.web.WebActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

/**
 * A fragment that maps the results of a product search
 *
 */
public class ProductSearchMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback{

	/**
	 * Static, so every instance shares it; set in onAttach, filled from getActivity when null, and
	 * cleared in onDetach.
	 */
	private static Activity mActivity;
	/**
	 * Ensures the Play services error dialog is shown at most once while this class stays loaded,
	 * even across fragment instances.
	 */
	private static boolean hasShownAlert = false;
	private String hitUrl;

	/**
	 * Null until onMapReady delivers the map; each use below checks for null first.
	 */
	private GoogleMap sGoogleMap;
	private static boolean disableUI;
	/**
	 * Last geocoded position kept by getMyLocation; 0.0 means none found yet, and the values
	 * persist between calls.
	 */
	private static double longitude = 0.0, latitude = 0.0;
	/**
	 * Cleared by makeMarkerToast after its first call, whether or not the hint was actually shown.
	 */
	private static boolean firstToast = true;
	/**
	 * Maps a marker id to the JSON of the product it shows; this class only ever adds entries.
	 */
	private static HashMap<String,JSONObject> sExtraMarkerInfo = new HashMap<String,JSONObject>();
	
	private final int MAP_PADDING = 80;
	private final float DEFAULT_MAP_ZOOM = 2f;

	private final double DEFAULT_LATITUDE = 39.828985;
	private final double DEFAULT_LONGITUDE = -98.579446;
	
	private final int MARKER_LIMIT = 50;

	/**
	 * Keeps a reference to the host activity.
	 */
	@Override  
	public void onAttach(Activity activity) {  
		super.onAttach(activity);  

		mActivity=activity; 
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ps_map, null, false);

		if (mActivity == null) {
			mActivity = getActivity();
		}
		
		// Keeps this fragment object when the activity is re-created, so instance fields such as
		// sGoogleMap and hitUrl carry over.
		setRetainInstance(true);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){ //Clear SurfaceView backgrounds on pre-Jelly Bean devices
			setMapTransparent((ViewGroup) view);
		}

		bindView(view);

		return view;
	}

	/**
	 * Walks the view tree depth first and gives each SurfaceView a fully transparent background;
	 * nested groups are reached by recursion.
	 */
	private void setMapTransparent(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(0x00000000);
			}
		}
	}

	/**
	 * Binds relevant views if they aren't bound already
	 * 
	 * @param view 
	 * @return void
	 */
	private void bindView(View view) {

		// The map is a child fragment with id ps_map, so it is found through the child fragment
		// manager and may be null.
		SupportMapFragment smf = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.ps_map));
		
		if (mActivity == null) {
			mActivity = getActivity();
		}

		// Requests the map only when Play services is usable; onMapReady receives it later. The
		// camera move runs only if a map from an earlier callback is already held, so nothing
		// moves on the first bind.
		if(checkIfMapsIsOkWithErrorDialog(mActivity) && smf != null){
			smf.getMapAsync(this);

			if(sGoogleMap != null)
				sGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), DEFAULT_MAP_ZOOM)); //Center map on continental USA

		}

	}

	@Override
	public void onDetach(){
		super.onDetach();
		mActivity=null; 
	}

	/**
	 * Returns false when Play services is missing or out of date, and on the first such failure
	 * also shows the platform's error dialog.
	 */
	private static boolean checkIfMapsIsOkWithErrorDialog(Activity context) {
		boolean isOk = true;

		int result =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (result != ConnectionResult.SUCCESS) {
			//Google Play services are missing or need to be updated
			if(!hasShownAlert) {
				GooglePlayServicesUtil.getErrorDialog(result, context, 1122).show(); //1122 is the request code
				hasShownAlert = true;
			}
			isOk = false;
		}

		return isOk;

	}

	/**
	 * Same availability test, but silent and false when there is no activity, so setupListings
	 * does nothing before attach or after detach.
	 */
	private static boolean checkIfMapsIsOk(Activity context) {
		boolean isOk = false;

		if(context != null) {
			int result =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

			if(result == ConnectionResult.SUCCESS)
				isOk = true;
		}

		return isOk;

	}



	@Override
	public void onResume(){
		super.onResume();    	

		// Registered here and unregistered in onPause, so results posted while paused never reach
		// onReceived.
		Directory.getEventBus().register(this);

		//Bind views now that the layout has been inflated
		bindView(getView());
		// If the map has not arrived yet no markers are added; onMapReady repeats this call once
		// it does.
		setupListings(null);
	}

	@Override
	public void onPause(){
		super.onPause();

		Directory.getEventBus().unregister(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		sGoogleMap = googleMap;
		setupListings(null);

	}

	/*****************************************
	 * Creates and adds the listings to the map
	 *****************************************/
	private void setupListings(ArrayList<ProductSearchListItem> newProducts) {
		// Final so the map-loaded callback can build it after this method returns; it collects
		// every marker position and, when known, the user's location.
		final LatLngBounds.Builder llb; 
		ArrayList<ProductSearchListItem> products = ProductSerpFragment.listings;
		ArrayList<LatLng> listLatLng;
		int plusFactor = 0;

		if(ProductSerpFragment.listings != null)
			Dlog.d("ProductSearchMapFragment - setupListings()","Listings count:" + String.valueOf(ProductSerpFragment.listings.size()));
		else
			Dlog.d("ProductSearchMapFragment - setupListings()","Listings are null");

		if (checkIfMapsIsOk(mActivity)) {		
			llb = LatLngBounds.builder();
			listLatLng = new ArrayList<LatLng>();

			// newProducts, when given, replaces the static listings. With both null the old
			// markers are not cleared and no bounds points are added.
			if(products != null || newProducts != null) {

				if(newProducts != null)
					products = newProducts;

				if(sGoogleMap != null) {
					sGoogleMap.clear();

					for(final ProductSearchListItem product : products ){

						if(plusFactor > MARKER_LIMIT)
							break; //Limit the number of markers on the map

						// Counted before the longitude check, so skipped items use up the limit
						// too: the loop breaks once the count exceeds 50, so at most 51 items are
						// examined.
						plusFactor++;

						//Do not plot markers for which we don't have a Lat/Lng
						if(product.getLongitude() == 0.0)
							continue; 

						MarkerOptions markerOptions = new MarkerOptions();
						LatLng markerLatLng = new LatLng(product.getLatitude(), product.getLongitude());
						listLatLng.add(markerLatLng);

						markerOptions.position(markerLatLng);
						// Title and snippet are newline-joined lines, and the custom info window
						// shows them in TextViews that keep the breaks.
						markerOptions.title(product.getProductName() + "\n" + product.getProductPrice());

						String snippet = makeSnippet(product);
						markerOptions.snippet(snippet);
						markerOptions.icon(getMarkerIconResource());
						// Centres the icon image on the product's position.
						markerOptions.anchor(0.5f, 0.5f);

						llb.include(markerLatLng);

						Marker marker = sGoogleMap.addMarker(markerOptions);

						// Lets a later info window click recover this product's JSON, and from it
						// the URL, by marker id.
						sExtraMarkerInfo.put(marker.getId(), product.getProductInfo());

						// Set again for each marker with an adapter that does the same thing each
						// time. Returning null from getInfoWindow keeps the default frame and
						// replaces only its contents.
						sGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
							@Override
							public View getInfoWindow(Marker marker) {
								return null;
							}

							@Override
							public View getInfoContents(Marker marker) {
								// getActivity is read when the window opens, not when the marker
								// is added.
								View v = getActivity().getLayoutInflater().inflate(R.layout.ps_map_info_window, null);

								TextView title = (TextView) v.findViewById(R.id.ps_info_window_title);
								TextView info = (TextView) v.findViewById(R.id.ps_info_window_snippet);

								title.setText(marker.getTitle());
								info.setText(marker.getSnippet());

								return v;
							}
						});

					}

				}

			}

			//Zoom map
			if(!ProductSerpActivity.isCustom){
				// Unless the search is a custom one, the user's last known position joins the
				// bounds so the camera shows both the user and the markers.
				LatLng myLoc = getMyLocation();
				if(myLoc != null){
					llb.include(myLoc);
				}
			}

			if(sGoogleMap!=null) {
				sGoogleMap.setMyLocationEnabled(true);

				// Pan to see all markers in view.
				// Cannot zoom to bounds until the map has a size.

				sGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {

						try{
							// Animates over 1000 ms to the bounds, inset by MAP_PADDING pixels.
							// build() throws IllegalStateException when no point was included,
							// e.g. no located products and no user location; the catch logs it and
							// leaves the camera as it was.
							sGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb.build(), MAP_PADDING), 1000, null);
						}catch (Exception e) {
							Dlog.d("PROBLEM MAP ANIMATE",e.toString());
							Dlog.d("MAP ANIMATE: " , "Problem animation camera in setupListings in ProductSearchMapFragment.");
						}
					}
				});

				sGoogleMap.setOnInfoWindowClickListener(this);
			}

		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A marker missing from the table yields null, and only a log line follows.
		final JSONObject data = sExtraMarkerInfo.get(marker.getId());

		//When this is clicked we open the product's page in a web view
		if(data != null) {
			// optString returns an empty string when the key is absent, so the length check is
			// what skips products without a URL.
			String url = data.optString("product_url");

			if(url != null && url.length() > 0) {
				// Without a data connection a no-internet dialog is shown instead of the web page.
				boolean isConnected = Utils.getDataConnection(getActivity()); // Check for data connectivity

				if(isConnected) {
					Uri productURL = Uri.parse(url);
					Intent webViewIntent = new Intent(getActivity(),WebActivity.class);
					Dlog.d("Product Url:" , productURL.toString());
					webViewIntent.setData(productURL);
					startActivity(webViewIntent);
				}
				else {
					Alerts.generalNoInternetDialogAlert(getActivity());
				}

			}
			else {
				Dlog.d("ITEM CLICKED: " , "URL IS NULL");
			}

		}
		else {
			Dlog.d("MAP MARKER CLICKED","DATA IS NULL");
		}
		
		//Flurry Event
		try {

			// Logged on every info window click, even when no page opens; any exception from the
			// analytics call is swallowed.
			FlurryAgent.logEvent("Product Search Item Viewed");

		}
		catch (Exception e) {}

	}

		
	/***********************************                                               
	 * Eventbus Listener                   
	 ************************************/
	@Subscribe
	public void onReceived(ProductSearchResult result){
		if(result != null){
			ResponseType type = result.getResponseType();

			// ROTATION is handled like a good result. When ProductSerpActivity.listings is set,
			// setupListings redraws from ProductSerpFragment.listings; otherwise the products
			// carried in the result are drawn.
			if(type == ResponseType.GOOD_TO_GO || type == ResponseType.ROTATION) {
				if(ProductSerpActivity.listings != null) {
					setupListings(null);
				}
				else {
					setupListings(result.getProducts());
				}
				makeMarkerToast(getActivity());
			}
			else if(type == ResponseType.NO_RESULTS) {
				String tM = type.getError();
				
				if(tM == null)
					tM = "We couldn't find that.\nPlease try again."; //Fallback when no error message is returned

				Dlog.d("RESPONSE TYPE - NO RESULTS: " , "No results were found: " + tM);
				
				setupListings(null);
				
				// Messages are toasted only while the map tab is visible; markers are redrawn from
				// the static listings either way.
				if(ProductSearchTabbed.mapVisible)
					Toast.makeText(getActivity(), tM, Toast.LENGTH_LONG).show();

			}
			else if(type == ResponseType.ERROR) {
				String tM = type.getError();
				
				if(tM == null)
					tM = "There was a problem with the search.\nPlease try again."; //Fallback when no error message is returned

				setupListings(null);
				
				Dlog.d("RESPONSE TYPE - ERROR: " , "Problem with ProductSearh results: " + tM);
				
				if(ProductSearchTabbed.mapVisible)
					Toast.makeText(getActivity(), tM, Toast.LENGTH_LONG).show();
				
			}
			else { //Run for the hills case
				// Reached for any other type, including a null one, which is why the type is
				// checked before its error is read.
				String tM = null;
				
				if(type != null)
					tM = type.getError();
				
				if(tM == null)
					tM = "Something went wrong.\nWe're working on it."; //Use only hard coded string if there's no error message returned.
				
				setupListings(null);
				
				Dlog.d("RESPONSE TYPE - UNKNOWN ERROR (Run for the hills): " , "UNKNOWN ERROR with ProductSearh results: " + tM);
				
				if(ProductSearchTabbed.mapVisible)
					Toast.makeText(getActivity(), tM, Toast.LENGTH_LONG).show();
				
			}
		}
	}
		
	/**
	 * Builds a three-line snippet: seller, first address line, then "Locality, Region PostalCode".
	 * Null parts are concatenated as the text null.
	 */
	private String makeSnippet(ProductSearchListItem product) {
		String seller = product.getProductSeller();

		String address1 = product.getProductAddress1();
		String cityStateZip = product.getProductLocality() + ", " + product.getProductRegion() + " " + product.getProductPostalCode();
		
		String niceCityStateZip = cityStateZip;
	
		String desc = seller + "\n" + address1 + "\n" + niceCityStateZip;
		return desc;
	}

	/**
	 * Removes the map fragment when the view is destroyed
	 * 
	 * @return void
	 */
	@Override
	public void onDestroyView(){

		super.onDestroyView();
		
		try {
			// Finds the map by id and removes it in a transaction committed on the activity's
			// support fragment manager.
			Fragment xmlFragment = getFragmentManager().findFragmentById(R.id.ps_map);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(xmlFragment);
			ft.commit();
		}
		catch (Exception e) {} //This is to get rid of an error that is caused by the fragment manager trying to remove a map widget that is NULL

	}

	/**
	 * Gets the last location we have.  If geocoding fails, returns null
	 * 
	 * @param void 
	 * @return returns the last known good location, or null if none is known
	 */
	LatLng getMyLocation(){
		LatLng toReturn = null;
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly false the chosen provider may be disabled, and its last known location
		// can then be null.
		String bestProvider = lm.getBestProvider(criteria, false);
		Location location = lm.getLastKnownLocation(bestProvider);
		if(location!=null){
			Geocoder geocoder = new Geocoder(getActivity());
			try {
				List<Address> user =null;
				//TODO this is breaking our threading rules.  Dont do this
				user = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),1);
				if(user!=null){
					// An empty result list throws here; the catch turns that, and any geocoder
					// failure, into null.
					latitude = user.get(0).getLatitude();
					longitude = user.get(0).getLongitude();
				}
				else{
					//hmm, so something went wrong geo coding it.
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// With no new fix, coordinates from an earlier call are reused. Both must be nonzero, so a
		// point exactly on the equator or prime meridian counts as unknown.
		if(latitude!=0 && longitude!=0){
			toReturn = new LatLng(latitude, longitude);
		}
		return toReturn;
	}
	
	public boolean isDisableUI() {
		return disableUI;
	}

	/**
	 * disableUI is static, so this changes the value every instance sees.
	 */
	public void setDisableUI(boolean disableUI) {
		ProductSearchMapFragment.disableUI = disableUI;
	}

	public String getHitUrl() {
		return hitUrl;
	}

	public void setHitUrl(String hitUrl) {
		this.hitUrl = hitUrl;
	}
	
	/**
	 * A null argument falls back to the activity stored from onAttach.
	 */
	public static void makeMarkerToast(Activity fragmentActivity) {
		String tM;


		if(fragmentActivity==null)
			fragmentActivity = mActivity;


		// Tried only on the first call; if the map tab is hidden then, the hint never appears,
		// because firstToast is cleared regardless.
		if(firstToast) {
			tM = "Click on markers to view the seller's website.";

			if(ProductSearchTabbed.mapVisible)
				Toast.makeText(fragmentActivity, tM, Toast.LENGTH_LONG).show();
		}
		firstToast = false; //Only show the toast once
	}

	/**********************************
	 * Return our resource map marker icon.
	 * 
	 * @param none
	 *
	 * @return BitmapDescriptor - The Bitmap resource icon
	 *********************************/
	private BitmapDescriptor getMarkerIconResource() {

		BitmapDescriptor toReturn;

		// The WP application type gets its own marker drawable; every other type uses the default
		// one.
		if(Directory.APPLICATION_TYPE == ApplicationType.WP)
			toReturn = BitmapDescriptorFactory.fromResource(R.drawable.ic_wny_map_marker);
		else
			toReturn = BitmapDescriptorFactory.fromResource(R.drawable.ic_yp_map_marker);

		return toReturn;
	}
}
