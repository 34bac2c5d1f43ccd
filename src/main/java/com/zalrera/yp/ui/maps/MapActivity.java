/*
 * Hosts a full-screen MapsFragment built from the business name and Placemark passed as intent
 * extras, and adds a menu action that lets the user pick an app to open a directions URL. The
 * fragment is added only on first creation; on recreation the fragment manager restores it. A
 * Flurry session runs from onStart to onStop. The navigate action reads the business listing from
 * Directory's store rather than from the intent extras.
 */
package com.zalrera.yp.ui.maps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;

import utilities.location.Placemark;

/**
 * This Activity wraps the {@link MapsFragment}.
 */

public class MapActivity extends ActionBarActivity {

    /**
     * Key for a Serializable Placemark. onCreate reads it through getExtras(), so the launching
     * intent must carry extras.
     */
    public final static String EXTRA_PLACEMARK = "placemark";

    public final static String EXTRA_BUSINESS_NAME = "name";

    private final String frag_tag = "map";

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_frame);
        YPUtils.setUpActionBar(getSupportActionBar());
        YPUtils.removePagerBackground(findViewById(R.id.default_frame));
        // Skipped on recreation, so a second MapsFragment is not stacked on top of the one the
        // fragment manager restores.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_BUSINESS_NAME);
            Placemark p = (Placemark) getIntent().getExtras().getSerializable(EXTRA_PLACEMARK);
            MapsFragment maps = new MapsFragment();
            maps.setBusinessName(name);
            maps.setPlacemark(p);
            getSupportFragmentManager().beginTransaction().add(R.id.default_frame, maps).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The home (up) button behaves like Back.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.menu_navigate) {

                // Nothing happens when the store has no listing. Otherwise directions run from the
                // user's current location to the stored listing's placemark, and a
                // profile-directions tracking hit is sent first when its URL is non-empty.
                if (Directory.getStore().getBusinessListing(getApplicationContext()) != null) {
                    BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
                    Placemark businessPlacemark = business.getPlacemark();
                    UserLocation ul = UserLocation.getCurrentLocation(getApplicationContext());
                    Uri directionsUrl = Uri.parse(UserLocationTools.getDirectionsUrl(ul, new UserLocation(businessPlacemark)));
                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, directionsUrl);
                    if (!TextUtils.isEmpty(business.getUrlGroup().getProfileDirectionsHit())) {
                        TrackerManager mTrackerManager = new TrackerManager();
                        mTrackerManager.initTrackEvent(business.getUrlGroup().getProfileDirectionsHit());
                    }
                    startActivity(Intent.createChooser(intent, "Directions:"));
                    try {
                        FlurryAgent.logEvent("Map Activity Navigation Clicked");
                    }catch(Exception ex){

                    }

                }

            }
        }catch(Exception ex){
            // Any exception while building or launching the directions intent is printed, and the
            // item still goes to the superclass.
            ex.printStackTrace();
        }

            // The superclass result is returned even when the item was already handled above.
            return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds a boolean under frag_tag to the saved state; onCreate only checks whether the
        // bundle is null.
        outState.putBoolean(frag_tag, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
