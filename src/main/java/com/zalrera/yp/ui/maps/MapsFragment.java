/*
 * Shows a Google Map in one of two modes, chosen by whether a Placemark was set before the
 * fragment resumes. With a placemark it draws one zoomed-in business marker, optionally as a small
 * non-interactive map that opens MapActivity when tapped. Without one it draws every listing
 * result and fits the camera around them. onResume registers on the event bus, binds the layout
 * and requests the map asynchronously; onMapReady stores the map and redraws. The map, the
 * small-map flag and the alert flag are static, so every instance shares them, and listing results
 * arrive either from the bus in onReceived or from a delayed replay of ListingsFinder's cached
 * result.
 */
package com.zalrera.yp.ui.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.profile.ProfileActivity;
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
import com.google.android.maps.GeoPoint;
import com.squareup.otto.Subscribe;

import utilities.location.Placemark;
import utilities.log.Dlog;

public class MapsFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener,OnMapReadyCallback {

    private static final boolean DEBUG_THIS = false;

    private static final boolean DEBUG_METHOD_CALLS = false;

    private static final String CLASS_NAME = MapsFragment.class.getName();

    /**
     * Makes the Play services error dialog appear at most once for as long as the class stays
     * loaded, across all instances.
     */
    private static boolean hasShownAlert = false;

    /**
     * Static, so a value set through one fragment applies to all of them. When true, initMap
     * leaves the my-location layer off and enableSmallMap locks gestures and installs the
     * tap-to-open handler.
     */
    private static boolean disableUI;

    /**
     * Map shared by all instances. bindView resets it to null and onMapReady sets it, and every
     * drawing method returns early or skips its work while it is null.
     */
    private static GoogleMap sGoogleMap = null;

    /**
     * Pixels left around the listing bounds when onReceived fits the camera.
     */
    private final int MAP_PADDING = 75;

    /**
     * Zoom level used when centring on a single business.
     */
    private final int MAP_ZOOM = 14;

    private View mMapView;

    private WebView mMapWebView;

    private Placemark placemark;

    private String hitUrl;

    private Activity mActivity;

    private String businessName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dlog.d(CLASS_NAME + ".onCreateView()", "CALLED");
        View view = null;
        try {

            super.onCreateView(inflater, container, savedInstanceState);
            view = inflater.inflate(R.layout.fragment_map, container, false);
            // Retaining the instance keeps placemark, businessName and hitUrl across configuration
            // changes, since these values arrive only through setters.
            setRetainInstance(true);

            // Below API 16, every SurfaceView inside the inflated layout gets a transparent
            // background.
            if (Build.VERSION.SDK_INT < 16) { // Jelly Bean
                setMapTransparent((ViewGroup) view);
            }
        } catch(NullPointerException ex ) {
            Log.d(CLASS_NAME + ".onCreateView()", "Mapview is not working propely");
            ex.printStackTrace();
        } catch (Exception e) {
            Log.d(CLASS_NAME + ".onCreateView()", "Mapview is not working propely Exception");
            e.printStackTrace();
        }
        // view is null here if inflation threw; bindView ignores a null view.
        return view;
    }

    private void setMapTransparent(ViewGroup group) {

        Dlog.d(CLASS_NAME + ".setMapTransparent()", "CALLED", DEBUG_METHOD_CALLS);

        // Depth-first walk: nested groups are searched recursively and only SurfaceView leaves are
        // changed.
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

    private void bindView(View view) {
        Dlog.d(CLASS_NAME + ".bindView()", "CALLED", DEBUG_METHOD_CALLS);

        if (view != null) {
            try {
                SupportMapFragment smf = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
                mMapWebView = (WebView) view.findViewById(R.id.webmap);
                mMapView = view.findViewById(R.id.map);
                // Cleared so that no drawing uses a map from an earlier binding until onMapReady
                // supplies the current one.
                sGoogleMap = null;

                if (smf != null) {
                    Dlog.d(CLASS_NAME + ".bindView()", "SUPPORT MAP FRAGMENT NOT NULL", DEBUG_METHOD_CALLS);
                    // The map is requested only when Play services report success; otherwise
                    // sGoogleMap stays null and the fragment draws nothing.
                    if (checkIfMapsIsOkWithErrorDialog(mActivity)) {
                        smf.getMapAsync(this);
                    }
                } else {
                    Dlog.d(CLASS_NAME + ".bindView()", "SUPPORT MAP FRAGMENT NULL", DEBUG_METHOD_CALLS);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status shows the Play services
     * error dialog the first time, and any exception yields false.
     */
    private static boolean checkIfMapsIsOkWithErrorDialog(Activity context) {
        Dlog.d(CLASS_NAME + ".checkIfMapsIsOkWithErrorDialog()", "CALLED", DEBUG_METHOD_CALLS);
        boolean status = false;
        int checkGooglePlayServices = 0;

        try {
            checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

            /* * * * * * * MAPS NOT OK * * * * * * */
            if (checkGooglePlayServices != ConnectionResult.SUCCESS) {

                if (!hasShownAlert) {
                    GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, context, 1122).show();
                    hasShownAlert = true;
                }
            }

            /* * * * * * * MAPS OK * * * * * * */
            else {
                status = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return status;
    }

    /**
     * Runs the same status check without a dialog; exceptions here are not caught and reach the
     * caller.
     */
    private static boolean checkIfMapsIsOk(Activity context) {
        Dlog.d(CLASS_NAME + ".checkIfMapsIsOk()", "CALLED", DEBUG_METHOD_CALLS);

        Boolean status = false;

        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        /* * * * * * * MAPS NOT OK * * * * * * */
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            status = false;
        }

        /* * * * * * * MAPS OK * * * * * * */
        else {
            status = true;
        }

        return status;
    }

    /**
     * Acts only when Play services are available, disableUI is true and the map exists. It turns
     * off scrolling and zoom controls. A tap then opens MapActivity with the name and placemark,
     * but only when both are present.
     */
    public void enableSmallMap() {
        Dlog.d(CLASS_NAME + ".enableSmallMap()", "CALLED", DEBUG_METHOD_CALLS);

        if (checkIfMapsIsOk(mActivity) && disableUI && sGoogleMap != null) {

            sGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
            sGoogleMap.getUiSettings().setZoomControlsEnabled(false);

            sGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng position) {
                    try {

                        if (placemark != null && !TextUtils.isEmpty(businessName)) {
                            Intent i = new Intent(mActivity, MapActivity.class);
                            i.putExtra(MapActivity.EXTRA_BUSINESS_NAME, businessName);
                            i.putExtra(MapActivity.EXTRA_PLACEMARK, placemark);
                            // Clears the shared static flag before launching, so the fragment in
                            // the new MapActivity gets the full interactive map with the
                            // my-location layer.
                            setDisableUI(false);
                            getActivity().startActivity(i);
                            if (!TextUtils.isEmpty(hitUrl)) {
                                // Tracking hit when clicking on the map.
                                TrackerManager tm = new TrackerManager();
                                tm.initTrackEvent(hitUrl);
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Called back from the getMapAsync request made in bindView. The info-window listener is
     * attached before initMap, so the markers drawn there respond to taps.
     */
    @Override
    public void onMapReady(GoogleMap map ){
        Dlog.d(CLASS_NAME + ".onMapReady()", "CALLED", DEBUG_METHOD_CALLS);
        sGoogleMap = map;
        if(sGoogleMap != null ){
            sGoogleMap.setOnInfoWindowClickListener(this);
        }
        initMap();
    }

    /**
     * Draws the single-business view. Returns at once while sGoogleMap is null, which is why
     * onMapReady calls it again once the map exists. The map is cleared first, so any listing
     * markers drawn by onReceived are removed when a valid placemark is set.
     */
    private void initMap(){
        Dlog.d(CLASS_NAME + ".initMap()", "CALLED", DEBUG_METHOD_CALLS);
        if(sGoogleMap != null ) {
            sGoogleMap.clear();
            if (placemark != null && placemark.isValidLocation()
                    && checkIfMapsIsOk(mActivity)) {
                mMapView.setVisibility(View.VISIBLE);
                mMapWebView.setVisibility(View.GONE);

                GeoPoint businessLocation = null;
                // The GeoPoint only gates the marker: if building it throws any Error or
                // Exception, nothing is drawn. Its truncated integer values (40.73 becomes 40) are
                // not used; the marker uses the double coordinates.
                try {
                    businessLocation = new GeoPoint((int) placemark.getCoordinates().getLat(), (int) placemark.getCoordinates().getLng());
                }catch(Error error ) {
                    error.printStackTrace();
                }catch(Exception ex ) {
                    ex.printStackTrace();
                }
                if (businessLocation != null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(businessName);
                    LatLng pos = new LatLng(placemark.getCoordinates().getLat(), placemark.getCoordinates().getLng());
                    markerOptions.position(pos);
                    markerOptions.icon(getMarkerIconResource());
                    // Anchors the icon's bottom centre on the position, so the pin's lower edge
                    // marks the business.
                    markerOptions.anchor(.5f, 1);

                    sGoogleMap.addMarker(markerOptions);

                    LatLngBounds.Builder llb = LatLngBounds.builder();
                    llb.include(pos);

                    if (!disableUI) {
                        sGoogleMap.setMyLocationEnabled(true);
                    }

                    // Centres on the business at MAP_ZOOM without animation. enableSmallMap then
                    // applies the small-map restrictions if disableUI is set.
                    sGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, MAP_ZOOM));

                    enableSmallMap();
                }
            }
        }

    }
    @Override
    public void onResume() {
        Dlog.d(CLASS_NAME + ".onResume()", "CALLED", DEBUG_METHOD_CALLS);
        super.onResume();
        // Order matters: bindView starts the asynchronous map request, then initMap and
        // setupListings run with whatever map is current. An exception in any step is logged and
        // the remaining steps are skipped.
        try {
            Directory.getEventBus().register(this);
            bindView(getView());
            initMap();
            setupListings();
        }catch(Exception ex){
            Dlog.d(CLASS_NAME + ".onResume()", "Exception Occurs");
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Dlog.d(CLASS_NAME + ".onPause()", "CALLED", DEBUG_METHOD_CALLS);
        super.onPause();
        // Undoes the bus registration made in onResume, so results are delivered only while the
        // fragment is resumed.
        Directory.getEventBus().unregister(this);
    }

    /**
     * Works only in listings mode (no placemark). After 1000 ms the cached ListingsFinder result
     * is relabelled ROTATION so that onReceived accepts it, which redraws listings found before
     * this fragment resumed. onReceived skips when sGoogleMap is still null, so the replay draws
     * only if the map arrived within the delay.
     */
    private void setupListings() {
        Dlog.d(CLASS_NAME + ".setupListings()", "CALLED", DEBUG_METHOD_CALLS);

        if (checkIfMapsIsOk(mActivity) && placemark == null) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ListingsResult lr = null;
                    lr = ListingsFinder.getListingResult();

                    if(lr != null) {
                        lr.setResponseType(ResponseType.ROTATION);
                        onReceived(lr);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Scans ListingsFinder's cached result for the listing whose coordinates equal the marker's
     * position. position counts every listing scanned, including those without a valid location,
     * so it equals the listing's index; a match on the third listing gives position 2. With no
     * cached result, only the toast is shown.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Dlog.d(CLASS_NAME + ".onInfoWindowClick()", "CALLED", DEBUG_METHOD_CALLS);
        Toast.makeText(getActivity(), marker.getTitle(), Toast.LENGTH_SHORT).show();
        LatLng pos = marker.getPosition();
        int position = 0;

        if (ListingsFinder.getListingResult() != null) {

            for (BusinessListing business : ListingsFinder.getListingResult().getListings()) {
                LatLng businessPos = new LatLng(business.getPlacemark().getCoordinates().getLat(), business.getPlacemark().getCoordinates().getLng());

                if (businessPos.equals(pos)) {
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    if (business.getDetails().isFeatured()) {
                        profileIntent.putExtra("featured", "Featured");
                    }

                    //Try to put it in the store mechanism that way can get staged. (In case you don't get and update from server)
                    Directory.getStore().saveBusinessListing(mActivity, business);
                    profileIntent.putExtra("listingId", String.valueOf(business.getId()));
                    // freshClick is sent only the first time an index is opened. Opening listing 2
                    // twice sends it once, because 2 is stored after the first click.
                    if(!ListingsFinder.getClickedListings().contains(position)){
                        profileIntent.putExtra("freshClick", true);
                        //Store the position of the business clicked if not already clicked before.
                        ListingsFinder.getClickedListings().add(position);
                    }
                    getActivity().startActivity(profileIntent);
                    try {
                        FlurryAgent.logEvent("Profile Profile Viewed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the first listing at these coordinates is opened.
                    break;
                }
                position++;
            }
        }
    }

    /**
     * Accepts only GOOD_TO_GO or ROTATION results, and only in listings mode with a map present;
     * anything else leaves the map unchanged.
     */
    @Subscribe
    public void onReceived(ListingsResult result) {
        Dlog.d(CLASS_NAME + ".onReceived()", "CALLED", DEBUG_METHOD_CALLS);

        if (result != null
                && placemark == null
                && (result.getResponseType() == ResponseType.GOOD_TO_GO || result.getResponseType() == ResponseType.ROTATION)
                && sGoogleMap != null) {

            sGoogleMap.clear();

            if (checkIfMapsIsOk(mActivity)) {
                LatLngBounds.Builder llb = LatLngBounds.builder();
                for (BusinessListing business : result.getListings()) {
                    if (business.getPlacemark().isValidLocation()) {

                        MarkerOptions markerOptions = new MarkerOptions();
                        LatLng pos = new LatLng(business.getPlacemark().getCoordinates().getLat(), business.getPlacemark().getCoordinates().getLng());
                        markerOptions.position(pos);
                        markerOptions.title(business.getDetails().getBusinessName());
                        markerOptions.snippet(business.getDetails().getPrettyPhone());
                        markerOptions.icon(getMarkerIconResource());
                        markerOptions.anchor(.5f, 1);
                        // Featured listings still get markers but are left out of the camera
                        // bounds, so the camera fits only the non-featured ones.
                        if (!business.getDetails().isFeatured()) {
                            llb.include(pos);
                        }
                        sGoogleMap.addMarker(markerOptions);
                    }
                }
                sGoogleMap.setMyLocationEnabled(true);
                try {
                    // build() throws when no position was included, for example when every valid
                    // listing is featured. newLatLngBounds without a size also throws if the map
                    // has not been laid out. In either case the exception is printed and the
                    // camera stays where it was.
                    sGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb.build(), MAP_PADDING), 1000, null);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * WP gets its own marker; every other application type uses the YP marker.
     */
    private BitmapDescriptor getMarkerIconResource(){
        BitmapDescriptor icon;
        if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_wny_map_marker);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_yp_map_marker);
        }
        return icon;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the VM to collect garbage; no fragment state is released.
        System.gc();
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    /**
     * Sets the mode: set a placemark before the fragment resumes to draw one business, or leave it
     * null to show listing results.
     */
    public void setPlacemark(Placemark placemark) {
        this.placemark = placemark;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public boolean isDisableUI() {
        return disableUI;
    }

    /**
     * Writes the static flag, so it changes the behaviour of every MapsFragment, not just this
     * one.
     */
    public void setDisableUI(boolean disabled) {
        disableUI = disabled;
    }

    public String getHitUrl() {
        return hitUrl;
    }

    /**
     * URL sent to TrackerManager when the small map is tapped; ignored when empty.
     */
    public void setHitUrl(String hitUrl) {
        this.hitUrl = hitUrl;
    }

}
