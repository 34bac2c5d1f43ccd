/*
 * Drives the favorites, history and categories screens through the UI. A search from the main
 * screen opens the results screen, rows are clicked to open profiles, and the drawer opens
 * FavHisCatActivity, whose list is checked. Robolectric only records the activities an activity
 * starts, so the static helpers build each screen from the intent its predecessor recorded.
 * waitFor idles the main looper until lists that fill asynchronously have rows. Saved listings,
 * stored places and the known place are kept in singletons and statics, so they are cleared before
 * or after each test.
 */
package com.zalrera.yp.ui.favhiscat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalrera.movies.modelcore.listModel.SearchListItem;
import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.storage.CurrentLocationDB;
import com.zalrera.yp.storage.ListingsDB;
import com.zalrera.yp.ui.adapters.ListingAdapter;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.profile.ProfileActivity;



import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavHisCatActivityTest extends StandInServerTest {

    /** ListingsDB keeps the database of the first application in this class loader, with earlier tests' rows. */
    @Before
    public void forgetSavedListings() {
        // Group types 0 and 1 are both cleared so that no saved rows carry over into this test.
        ListingsDB.getInstance(RuntimeEnvironment.getApplication()).removeListingsByGroupType(0);
        ListingsDB.getInstance(RuntimeEnvironment.getApplication()).removeListingsByGroupType(1);
    }

    /** The place known is a static, which the next test's application would find. */
    @After
    public void reset() {
        Directory.CURRENT_LOCATION_WHERE = null;
    }

    /** CurrentLocationDB keeps the database of an earlier test's application, with the places it stored. */
    private static void forgetStoredPlaces() throws Exception {
        // Clears the private static singleton by reflection, so the next access has to build it
        // again for the current application.
        Field instance = CurrentLocationDB.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the drawer item of the main screen and opens the screen it asks for. */
    static Activity fromDrawer(int item) {
        // A fresh main screen is built for every call; the drawer action runs on its menu, and the
        // started intent is read from its shadow.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The recorded intent is always built as FavHisCatActivity, since every drawer item used
        // here opens that screen.
        Activity screen = Robolectric.buildActivity(FavHisCatActivity.class, next).setup().get();
        return screen;
    }

    /** Searches as the Business tab does and returns the results screen once rows are in. */
    static ActivityController<SERPActivity> results(Activity from, String what, String where) {
        // performSearch only records a start of SERPActivity; that intent is replayed to build the
        // results screen.
        YPSearchManager.performSearch(from, what, where, null, null, SearchType.BUSINESS, true);
        Intent serp = shadowOf(from).getNextStartedActivity();
        ActivityController<SERPActivity> controller = Robolectric.buildActivity(SERPActivity.class, serp).setup();
        // The fragment and its adapter are reached through statics that can still be null, so all
        // three conditions are needed before rows are read.
        waitFor(() -> ListingFragment.getInstance() != null && ListingFragment.getListingAdapter() != null
                && ListingFragment.getListingAdapter().getCount() > 0);
        return controller;
    }

    static ListView serpList() {
        return ListingFragment.getInstance().getListView();
    }

    static void click(ListView list, int position) {
        ListAdapter a = list.getAdapter();
        // Passes a freshly built row view and the adapter's item id, as a tap does, then idles so
        // the click's main-thread work finishes.
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView listOf(Activity screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The adapter is set asynchronously; the wait ends once it is present and not empty.
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return list;
    }

    static String nameAt(ListView list, int position) {
        // Only valid for lists of BusinessListing; the categories list holds SearchListItem rows.
        return ((BusinessListing) list.getAdapter().getItem(position)).getDetails().getBusinessName();
    }

    @Test
    public void openedListingAppearsInHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SERPActivity serp = results(main, "pizza", "Buffalo, NY").get();
        String opened = nameAt(serpList(), 0);
        click(serpList(), 0);
        // The row click records a start of ProfileActivity; the profile is never built here, so
        // the listing reaches history from the click alone.
        Intent profile = shadowOf(serp).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        Activity history = fromDrawer(R.id.nav_history);
        ListView list = listOf(history);
        // Exactly one row, since forgetSavedListings emptied the saved lists before the test.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(opened, nameAt(list, 0));

        // The results' rows, bound again after the history list, keep the claim row of the last.
        ListingAdapter rows = ListingFragment.getListingAdapter();
        View last = rows.getView(rows.getCount() - 1, null, serpList());
        assertEquals(View.VISIBLE, last.findViewById(R.id.rlBusinessOwner).getVisibility());
    }

    @Test
    public void categoriesOpenedFromTheHistoryDrawerHaveNoClearItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        results(main, "pizza", "Buffalo, NY");
        click(serpList(), 0);
        Activity history = fromDrawer(R.id.nav_history);
        Menu bar = ((Toolbar) history.findViewById(R.id.toolbar)).getMenu();
        // The clear-history item shows while the history list is displayed.
        assertTrue(bar.findItem(R.id.menu_clear_history).isVisible());

        ((NavigationView) history.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After switching to categories within the same activity, the toolbar no longer has the
        // item at all, so findItem returns null.
        assertNull(bar.findItem(R.id.menu_clear_history));
    }

    @Test
    public void savedListingAppearsInFavorites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SERPActivity serp = results(main, "pizza", "Buffalo, NY").get();
        String saved = nameAt(serpList(), 0);
        click(serpList(), 0);
        Intent open = shadowOf(serp).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        // Adding to favorites from the profile's menu saves the listing opened from the first
        // result row.
        shadowOf(profile).clickMenuItem(R.id.menu_add_to_favorites);

        ListView list = listOf(fromDrawer(R.id.nav_favorites));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(saved, nameAt(list, 0));
    }

    @Test
    public void selectedRowsAreDeletedAndTheMenuClearsTheRest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<SERPActivity> serp = results(main, "restaurants", "Buffalo, NY");
        // Opens three rows; pausing and resuming the results screen between clicks brings it back
        // to the foreground, as returning from a profile does.
        for (int i = 0; i < 3; i++) {
            click(serpList(), i);
            serp.pause().resume();
        }
        Activity history = fromDrawer(R.id.nav_history);
        ListView list = listOf(history);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the one not selected below, so it must be the only row left after the delete.
        String kept = nameAt(list, 1);

        // A long press on row 0 and a tap on row 2 select them.
        View row = list.getAdapter().getView(0, null, list);
        // The listener is called directly with a built row, starting selection; the tap on row 2
        // then adds it to the selection instead of opening it.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        click(list, 2);
        // The delete action sits in the action-mode bar, not the toolbar menu, so it is found by
        // walking the decor view.
        clickActionItem(history.getWindow().getDecorView(), R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, so the test waits for the count to drop to 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(kept, nameAt(list, 0));

        shadowOf(history).clickMenuItem(R.id.menu_clear_history);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing may leave either no adapter or an empty one; both count as empty, and the empty
        // view must then show.
        waitFor(() -> list.getAdapter() == null || list.getAdapter().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void categoryStartsItsSearchWhereTheUserIs() throws Exception {
        Activity categories = fromDrawer(R.id.nav_categories);
        ListView list = listOf(categories);
        // Index 9 is expected to be the Restaurants row, which the next line checks before it is
        // clicked.
        int restaurants = 9;
        assertEquals("Restaurants", ((SearchListItem) list.getAdapter().getItem(restaurants)).getStr());

        // With no place known yet, the app asks for one instead of searching.
        Directory.CURRENT_LOCATION_WHERE = null;
        // CURRENT_LOCATION is cleared and the stored places are forgotten too, so no source of a
        // place remains.
        Directory.CURRENT_LOCATION = null;
        forgetStoredPlaces();
        click(list, restaurants);
        // No activity is started; a toast asks for a place instead.
        assertNull(shadowOf(categories).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We don't know where to search"));

        // With the static place set, the same click starts SERPActivity with the category as what
        // and that place as where.
        Directory.CURRENT_LOCATION_WHERE = "Buffalo, NY";
        click(list, restaurants);

        Intent search = shadowOf(categories).getNextStartedActivity();
        assertEquals(SERPActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Restaurants", search.getStringExtra(SERPActivity.EXTRA_WHAT));
        assertEquals("Buffalo, NY", search.getStringExtra(SERPActivity.EXTRA_WHERE));
    }

    /**
     * Depth-first walk of the view tree that clicks each action item view whose menu item has the
     * id, idling after each click; views that are neither item views nor groups are skipped.
     */
    static void clickActionItem(View v, int id) {
        if (v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == id) {
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickActionItem(((ViewGroup) v).getChildAt(i), id);
            }
        }
    }
}
