package com.zalrera.yp.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.ui.listing.SearchTest;
import com.zalrera.yp.ui.main.MainActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLocationTest extends StandInServerTest {

    /**
     * The app keeps in statics, which outlive a test here but not a real start of the app, the
     * place known, the location service of an earlier test's application and whether a lookup is
     * still out.
     */
    @Before
    public void freshStart() throws Exception {
        Directory.CURRENT_LOCATION_WHERE = null;
        Directory.CURRENT_LOCATION = null;
        for (String name : new String[] {"lm", "locationListenerEnabled", "currentlySearching"}) {
            Field field = UserLocation.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("lm") ? null : Boolean.FALSE);
        }
    }

    @Test
    public void deviceLocationFillsThePlaceWithTheServersPlacemark() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.09);
        fix.setLongitude(-79.05);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity main = SearchTest.launch();
        EditText place = (EditText) SearchTest.tab(main, 0).findViewById(R.id.et_location_box_text);
        waitFor(() -> place.getText().toString().equals("Niagara Falls, NY 14301"));
    }
}
