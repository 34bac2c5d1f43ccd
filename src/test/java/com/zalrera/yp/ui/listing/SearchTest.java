/*
 * Drives search flows end to end under Robolectric. launch boots the app through the splash
 * screen. tab and search type into a main-screen tab and press the search key. results opens the
 * results screen from the intent that search captured, and names reads that screen's listing names
 * back. Each helper idles the main looper after acting, because posted work only runs when the
 * test lets it. The helpers are public and static, so other tests can chain them in the same
 * launch, tab, search, results order.
 */
package com.zalrera.yp.ui.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.main.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Business, people and phone searches typed on the main screen's tabs, listed by SERPActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StandInServerTest {

    /** Starts the app from its launcher screen and returns the main screen that the splash opens. */
    public static MainActivity launch() {
        // setupActivity takes the splash through create, start and resume. Advancing the looper
        // clock by five seconds lets delayed work it posted run, so its start of the main screen
        // is recorded.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent main = shadowOf(splash).getNextStartedActivity();
        // The main screen is built from the intent the splash started, so it gets whatever extras
        // the splash put on it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Selects a tab (0 Business, 1 People, 2 Phone, 3 Showtimes) and returns its view. */
    public static View tab(MainActivity main, int tab) {
        // changeTab only requests the switch; the idle lets the pager attach the page before its
        // fragment is looked up.
        main.getMainTabbedFragment().changeTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the pager adapter's "android:switcher:<pager id>:<position>" naming,
        // which is how the page fragment for a position is found.
        return main.getMainTabbedFragment().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    /**
     * On the tab, types the place (when given) into its place box, then the term into its search
     * box, and presses the keyboard's search key. Returns the screen started, if any.
     */
    public static Intent search(MainActivity main, int tab, String what, String where) {
        View view = tab(main, tab);
        EditText whatBox = (EditText) view.findViewById(R.id.et_search_box_text);
        // A null place leaves the place box untouched, which callers use for the Phone tab.
        if (where != null) {
            EditText whereBox = (EditText) view.findViewById(R.id.et_location_box_text);
            // Each box is focused before its text is set, as a tap by the user would do.
            whereBox.requestFocus();
            whereBox.setText(where);
        }
        whatBox.requestFocus();
        whatBox.setText(what);
        // Firing IME_ACTION_SEARCH on the box runs the same editor-action listener as the
        // keyboard's search key.
        whatBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null when the search started nothing, so callers can
        // detect a search that opened no screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the results screen of a search and waits for its first page. */
    public static ActivityController<SERPActivity> results(Intent intent) {
        // A null intent fails here with a NullPointerException rather than an assertion message.
        assertEquals(SERPActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SERPActivity> serp = Robolectric.buildActivity(SERPActivity.class, intent).setup();
        ListView list = (ListView) serp.get().findViewById(android.R.id.list);
        // The wait needs at least one business listing, so results suits only searches with
        // matches. The empty-result test builds its screen itself.
        waitFor(() -> list.getAdapter() != null && !names(serp.get()).isEmpty());
        return serp;
    }

    /** The names of the listings that the results list shows, in order. */
    public static List<String> names(SERPActivity serp) {
        ListView list = (ListView) serp.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // Only BusinessListing rows are kept and rows of any other type are skipped, so the list
        // can be shorter than the adapter's count. The adapter must already be set, which results
        // waits for.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof BusinessListing) {
                names.add(((BusinessListing) row).getDetails().getBusinessName());
            }
        }
        return names;
    }

    @Test
    public void businessSearchListsTheServersMatchesForEachTermAndPlace() {
        MainActivity main = launch();

        ActivityController<SERPActivity> serp = results(search(main, 0, "pizza", "Buffalo, NY"));
        assertEquals(Arrays.asList("Maple Ridge Pizza", "Hertel Hearth Pizzeria"), names(serp.get()));
        // Back only asks the screen to finish, and Robolectric does not end it by itself. The
        // controller then drives pause, stop and destroy before the second search from the same
        // main screen.
        serp.get().onBackPressed();
        serp.pause().stop().destroy();

        // Same tab with a new term and place: the list must hold only the new search's single
        // match, none of the first search's two.
        serp = results(search(main, 0, "coffee", "Rochester, NY"));
        assertEquals(Arrays.asList("Corn Hill Coffee House"), names(serp.get()));
    }

    @Test
    public void peopleSearchListsThePeopleOfThatNameNearThePlace() {
        ActivityController<SERPActivity> serp = results(search(launch(), 1, "Nowak", "Amherst, NY"));
        assertEquals(Arrays.asList("Teresa Nowak", "Walter Nowak"), names(serp.get()));
    }

    @Test
    public void lastNameWithACommaDropsTheFirstNameOfTheSearchBefore() {
        MainActivity main = launch();
        // The full-name search narrows the list to one person. The next search runs on the same
        // main screen after this results screen is torn down, and it checks that the trailing
        // comma brings both back.
        ActivityController<SERPActivity> serp = results(search(main, 1, "Teresa Nowak", "Amherst, NY"));
        assertEquals(Arrays.asList("Teresa Nowak"), names(serp.get()));
        serp.get().onBackPressed();
        serp.pause().stop().destroy();

        serp = results(search(main, 1, "Nowak,", "Amherst, NY"));
        assertEquals(Arrays.asList("Teresa Nowak", "Walter Nowak"), names(serp.get()));
    }

    @Test
    public void phoneLookupListsTheNumbersOwnerWhomTheRowDials() {
        MainActivity main = launch();
        // The Phone tab has no place box: the place is the one set on another tab.
        EditText place = (EditText) tab(main, 0).findViewById(R.id.et_location_box_text);
        place.requestFocus();
        place.setText("Buffalo, NY");
        // DONE on the place box sets the place before the Phone tab is opened; the phone search
        // below passes no place of its own.
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);

        ActivityController<SERPActivity> serp = results(search(main, 2, "(716) 555-0153", null));
        assertEquals(Arrays.asList("Marcus Delgado"), names(serp.get()));

        // The row's phone button dials the number.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Main");
        // A default-category ACTION_DIAL filter on a registered activity lets the dial intent
        // resolve in the test's package manager.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(serp.get().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(serp.get().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        ((ListView) serp.get().findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.ivListCall).performClick();
        // The intent recorded is the one started by the click on the call icon of the first
        // visible row.
        Intent call = shadowOf(serp.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:(716) 555-0153", call.getDataString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        ActivityController<SERPActivity> serp = results(search(launch(), 1, "Szymanski", "Buffalo, NY"));
        // The first page carries fifteen names.
        assertEquals(15, names(serp.get()).size());

        ListView list = (ListView) serp.get().findViewById(android.R.id.list);
        // Twenty scrolls of half the list's height each move well past the fifteen rows, to the
        // end of the list where the next load is expected.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // The next page adds exactly one listing, which lands at index 15.
        waitFor(() -> names(serp.get()).size() == 16);
        assertEquals("Stanley Szymanski", names(serp.get()).get(15));
    }

    @Test
    public void sideMenuSortsTheOrganicListingsAroundTheFeatured() {
        ActivityController<SERPActivity> serp = results(search(launch(), 0, "restaurants", "Buffalo, NY"));
        // The first listing is the featured one; the other two are the organic listings in their
        // default order.
        assertEquals(Arrays.asList("Lakeview Wing House", "Hertel Hearth Pizzeria", "Maple Ridge Pizza"), names(serp.get()));

        // The menu is measured two seconds after the list opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The three-second idle above passes that two-second mark before the sort control is
        // tapped. Each one-second idle after a tap lets the menu and the re-sort finish.
        serp.get().findViewById(R.id.tv_listing_sort).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        serp.get().findViewById(R.id.rb_reverse_alphabetic).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reverse alphabetic swaps the two organic listings, and the featured one stays first.
        assertEquals(Arrays.asList("Lakeview Wing House", "Maple Ridge Pizza", "Hertel Hearth Pizzeria"), names(serp.get()));

        // Back while the menu is out only closes it, and the results can still be sorted.
        serp.get().findViewById(R.id.tv_listing_sort).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        serp.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen is not finishing, so the back press went to the menu and not to the activity.
        assertFalse(serp.get().isFinishing());
        serp.get().findViewById(R.id.tv_listing_sort).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        serp.get().findViewById(R.id.rb_alphabetic).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Alphabetic order puts the two organic listings back in their first order.
        assertEquals(Arrays.asList("Lakeview Wing House", "Hertel Hearth Pizzeria", "Maple Ridge Pizza"), names(serp.get()));
    }

    @Test
    public void searchThatMatchesNothingShowsTheServersMessage() {
        // The screen is built directly instead of through results, whose wait for a non-empty list
        // would never end here.
        SERPActivity serp = Robolectric.buildActivity(SERPActivity.class, search(launch(), 0, "zebra", "Buffalo, NY")).setup().get();
        TextView none = (TextView) serp.findViewById(R.id.listings_no_results);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // The expected text holds the term in quotes and a place longer than the "Buffalo, NY"
        // that was typed.
        assertEquals("No results found for \"zebra\" near Buffalo, NY 14202", none.getText().toString());
    }
}
