/*
 * Checks the map tab of search results, the tapping of its markers' info windows, and the path
 * from a profile's small map to the full map screen. Searches come from SearchTest's launch,
 * search and results helpers. map() digs the GoogleMap out of the SupportMapFragment nested in a
 * MapsFragment, titles() lists the markers' titles in the map's order, and mapTab() switches to
 * the results' map tab.
 */
package com.zalrera.yp.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.ui.listing.SearchTest;
import com.zalrera.yp.ui.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest extends StandInServerTest {

    /**
     * Reads the map handed to getMapAsync's callback right after the call, so it only works if the
     * callback has already run; otherwise it returns null.
     */
    private static GoogleMap map(MapsFragment maps) {
        // A lambda cannot assign a local variable, so a one-element array holds the map it
        // receives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Titles keep the order of getMarkers, and the tests compare them as ordered lists.
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Shows the results' map tab and returns its map once the two listings are marked. */
    private static GoogleMap mapTab(SERPActivity serp) {
        ((ViewPager) serp.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map((MapsFragment) serp.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1"));
        // The wait is on exactly two markers, so mapTab only suits searches whose results give two
        // markers.
        waitFor(() -> map.getMarkers().size() == 2);
        return map;
    }

    @Test
    public void mapTabMarksTheListingsAndAMarkersWindowOpensThatListing() {
        SERPActivity serp = SearchTest.results(SearchTest.search(SearchTest.launch(), 0, "pizza", "Buffalo, NY")).get();
        GoogleMap map = mapTab(serp);
        assertEquals(Arrays.asList("Maple Ridge Pizza", "Hertel Hearth Pizzeria"), titles(map));

        // Marker 1 and list row 1 must be the same listing; the check is the listingId extra
        // against that row's id.
        map.clickInfoWindow(map.getMarkers().get(1));
        Intent profile = shadowOf(serp).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        BusinessListing hertel = (BusinessListing) ((ListView) serp.findViewById(android.R.id.list)).getAdapter().getItem(1);
        assertEquals(hertel.getId(), profile.getStringExtra("listingId"));
    }

    @Test
    public void aMarkerOfTwoListingsInOneBuildingOpensOneProfile() {
        SERPActivity serp = SearchTest.results(SearchTest.search(SearchTest.launch(), 0, "bars", "Buffalo, NY")).get();
        GoogleMap map = mapTab(serp);
        // For "bars" the two listings share one building, so this single marker stands for both of
        // them.
        map.clickInfoWindow(map.getMarkers().get(0));
        assertEquals(ProfileActivity.class.getName(), shadowOf(serp).getNextStartedActivity().getComponent().getClassName());
        // A second pop returning null proves that the shared marker started exactly one profile.
        assertNull(shadowOf(serp).getNextStartedActivity());
    }

    @Test
    public void smallProfileMapOpensTheFullMapOfThatListing() {
        SERPActivity serp = SearchTest.results(SearchTest.search(SearchTest.launch(), 0, "pizza", "Buffalo, NY")).get();
        // Row 1 is the listing later expected as the only marker on the full map.
        shadowOf((ListView) serp.findViewById(android.R.id.list)).performItemClick(1);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(serp).getNextStartedActivity()).setup().get();
        // The profile adds its map fragment to profile_map_frame after setup, so the code waits
        // for it before map() looks inside it.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentById(R.id.profile_map_frame) != null);
        GoogleMap small = map((MapsFragment) profile.getSupportFragmentManager().findFragmentById(R.id.profile_map_frame));
        waitFor(() -> !small.getMarkers().isEmpty());

        // Clicking the map at the marker's own position exercises the small map's click handler,
        // which opens the full map screen.
        small.clickMap(small.getMarkers().get(0).getPosition());
        Intent full = shadowOf(profile).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), full.getComponent().getClassName());
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, full).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map((MapsFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.default_frame));
        // The full map shows only the listing whose profile opened it, not the whole result list.
        assertEquals(Arrays.asList("Hertel Hearth Pizzeria"), titles(map));
    }
}
