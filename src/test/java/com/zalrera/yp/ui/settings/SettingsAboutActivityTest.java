/*
 * Tests the settings and about screens that the main screen's navigation drawer opens, driving
 * real activities under Robolectric. fromDrawer fires a drawer item, takes the intent the main
 * activity recorded and builds SettingsAboutActivity from it. clickRow then taps rows on that
 * screen. Both helpers idle the main looper so posted work, such as dialogs and started
 * activities, is in place before a test reads it. The tests cover clearing business search
 * history, the kilometre toggle checked against real search results, and the about rows' links in
 * their order.
 */
package com.zalrera.yp.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.ui.main.BusinessSearchFragment;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.web.WebActivity;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import utilities.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutActivityTest extends StandInServerTest {

    /** Opens the drawer item of the main screen and returns the list of the screen it starts. */
    static ListView fromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The shadow records the intent rather than launching it, so the screen is built from that
        // intent. The intent is all that tells apart the settings list and the about list, which
        // both come from the same activity class.
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsAboutActivity screen = Robolectric.buildActivity(SettingsAboutActivity.class, next).setup().get();
        // Without this idle, work that setup posts could still be pending when the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /**
     * Builds a fresh row view from the adapter and fires the list's item click with that row's
     * position and id. A listener set with setOnItemClickListener sees the same arguments as for a
     * real tap.
     */
    static void clickRow(ListView list, int position) {
        ListAdapter a = list.getAdapter();
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The group headers of the Business tab's suggestions, as shown. */
    static List<String> businessSuggestionHeaders() {
        // getInstance is static, so this reads whichever fragment the most recently set up main
        // screen holds. It must be called after MainActivity is set up.
        ExpandableListView list = (ExpandableListView) BusinessSearchFragment.getInstance().getView().findViewById(R.id.elv_business_search);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> headers = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Each header is built fresh, with no convertView to reuse, so its text reflects the
            // adapter's current data.
            View header = a.getGroupView(g, true, null, list);
            headers.add(((TextView) header.findViewById(R.id.tv_business_search_expandable_parent)).getText().toString());
        }
        return headers;
    }

    @Test
    public void clearingBusinessHistoryEmptiesTheBusinessTabSuggestions() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HistoryUtils.saveHistory(main.get(), "pizza", "businessHistory");
        // Pausing and resuming is what makes the main screen reload its suggestions after history
        // was saved behind its back; the test depends on that.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(businessSuggestionHeaders().contains("Recent Searches"));

        ListView settings = fromDrawer(main.get(), R.id.nav_settings);
        // Row 0 of the settings list must be the clear-history row, since clickRow below taps
        // position 0.
        assertEquals("Clear Business Search History", ((TextView) settings.getAdapter().getView(0, null, settings).findViewById(R.id.list_main)).getText().toString());
        clickRow(settings, 0);
        // Only the dialog's positive button clears the history; the row click alone just asks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A second pause and resume reloads the suggestions so the cleared history shows.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(businessSuggestionHeaders().contains("Recent Searches"));
    }

    @Test
    public void kilometersChangeTheDistancesShown() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView settings = fromDrawer(main.get(), R.id.nav_settings);
        // The kilometre toggle is the last row, so its index is count minus one; with 5 rows it is
        // 4.
        int kilos = settings.getAdapter().getCount() - 1;
        assertEquals("Use Kilometers", ((TextView) settings.getAdapter().getView(kilos, null, settings).findViewById(R.id.list_main)).getText().toString());
        // Unlike the item clicks elsewhere, this drives the row view's own click. The same view is
        // never reused: each call builds a new one.
        settings.getAdapter().getView(kilos, null, settings).performClick();

        YPSearchManager.performSearch(main.get(), "pizza", "Buffalo, NY", null, null, SearchType.BUSINESS, true);
        Robolectric.buildActivity(SERPActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // The results load asynchronously, so the test waits until the adapter exists and holds at
        // least one row.
        waitFor(() -> ListingFragment.getListingAdapter() != null && ListingFragment.getListingAdapter().getCount() > 0);
        ListView serp = ListingFragment.getInstance().getListView();
        int row = 0;
        // Skips featured listings. The results must hold at least one non-featured listing, or
        // getItem runs past the end.
        while (((BusinessListing) serp.getAdapter().getItem(row)).getDetails().isFeatured()) {
            row++;
        }
        // The listing's own distance is in miles, as a number followed by a space and a unit, so
        // splitting on the space leaves the number.
        String miles = ((BusinessListing) serp.getAdapter().getItem(row)).getPlacemark().getDistance();
        // Example: a listing distance of "2.5 mi" gives 2.5 × 1.609344 = 4.02336, formatted as
        // "4.0 km". Locale.US keeps the decimal point a dot whatever the JVM's default locale is.
        assertEquals(String.format(Locale.US, "%.1f km", Double.parseDouble(miles.split(" ")[0]) * 1.609344), distanceShown(serp, row));

        // A second tap goes back to miles.
        settings.getAdapter().getView(kilos, null, settings).performClick();
        // The toggle flips back, and the shown text must equal the listing's own miles string
        // exactly.
        assertEquals(miles, distanceShown(serp, row));
    }

    /**
     * Builds a new row view on every call, so the result follows the unit setting at the moment of
     * the call.
     */
    static String distanceShown(ListView serp, int row) {
        return ((TextView) serp.getAdapter().getView(row, null, serp).findViewById(R.id.coDistance)).getText().toString();
    }

    @Test
    public void aboutRowsOpenTheirLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView about = fromDrawer(main, R.id.nav_about);
        // The list's context is the activity itself; the cast lets its shadow report the intents
        // it starts.
        SettingsAboutActivity screen = (SettingsAboutActivity) about.getContext();
        // Row 0 shows the version in its subtitle, which is why the link rows below start at index
        // 1.
        assertEquals("5.8", ((TextView) about.getAdapter().getView(0, null, about).findViewById(R.id.list_sub)).getText().toString());

        String[] opens = {
                WebActivity.class.getName() + " http://publisher.example/whiteandyellowpages",
                Intent.ACTION_SEND + " support@company.example",
                WebActivity.class.getName() + " http://company.example/android/about.html",
                Intent.ACTION_VIEW + " market://details?id=com.zalrera.wny",
                WebActivity.class.getName() + " http://blog.company.example/",
                WebActivity.class.getName() + " https://www.facebook.com/ExampleApp",
                WebActivity.class.getName() + " https://twitter.com/ExampleApp",
                WebActivity.class.getName() + " http://company.example/license-agreement",
                WebActivity.class.getName() + " http://company.example/privacy-policy"};
        for (int i = 0; i < opens.length; i++) {
            clickRow(about, i + 1);
            Intent started = shadowOf(screen).getNextStartedActivity();
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            // For ACTION_SEND, the address is the first entry of the EXTRA_EMAIL array. Every
            // other intent is compared by its data URI, and String.valueOf turns a missing URI
            // into "null" instead of throwing.
            String link = Intent.ACTION_SEND.equals(started.getAction())
                    ? started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] : String.valueOf(started.getData());
            assertEquals(opens[i], target + " " + link);
        }
        // Rating from here, as from the prompt, stops the start screen asking again.
        assertTrue(PrefsManager.readPreferences(screen, "didRateApplication", false));
    }
}
