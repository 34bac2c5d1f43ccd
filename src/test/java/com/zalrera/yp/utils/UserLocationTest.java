package com.zalrera.yp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.ui.listing.SearchTest;
import com.zalrera.yp.ui.main.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLocationTest extends StandInServerTest {

    /**
     * The app keeps in statics, which outlive a test here but not a real start of the app, the
     * place known, whether the business launch ran, the location service of an earlier test's
     * application and whether a lookup is still out: they are set as at a start.
     */
    @Before
    public void freshStart() throws Exception {
        Directory.CURRENT_LOCATION_WHERE = null;
        Directory.CURRENT_LOCATION = null;
        Directory.LAUNCHED_BUSINESS_SESSION = false;
        for (String name : new String[] {"lm", "locationListenerEnabled", "currentlySearching"}) {
            Field field = UserLocation.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("lm") ? null : Boolean.FALSE);
        }
    }

    @Test
    public void deviceLocationFillsThePlaceAndTheBusinessTabOffersThatPlacesPopularSearches() {
        deviceAt(43.09, -79.05);

        MainActivity main = SearchTest.launch();
        View business = SearchTest.tab(main, 0);
        EditText place = (EditText) business.findViewById(R.id.et_location_box_text);
        waitFor(() -> place.getText().toString().equals("Niagara Falls, NY 14301"));

        // The place's business launch config follows: the tab offers its popular searches.
        ExpandableListView terms = (ExpandableListView) business.findViewById(R.id.elv_business_search);
        waitFor(() -> popular(terms).contains("Chicken Wings"));
        View header = terms.getExpandableListAdapter().getGroupView(0, true, null, terms);
        assertEquals("Popular Searches", ((TextView) header.findViewById(R.id.tv_business_search_expandable_parent)).getText().toString());
        assertEquals(Arrays.asList("Restaurants", "Chicken Wings", "Pizza"), popular(terms).subList(0, 3));
    }

    /** The device's GPS fix, as the location service gives it. */
    public static void deviceAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static List<String> popular(ExpandableListView terms) {
        ExpandableListAdapter lists = terms.getExpandableListAdapter();
        List<String> popular = new ArrayList<>();
        for (int i = 0; i < lists.getChildrenCount(0); i++) {
            View child = lists.getChildView(0, i, false, null, terms);
            popular.add(((TextView) child.findViewById(R.id.tv_business_search_expandable_child_title)).getText().toString());
        }
        return popular;
    }
}
