/*
 * Drives the business profile screen through the app's own search and list screens. openListing
 * runs YPSearchManager.performSearch, builds the results screen from the intent the application
 * started, taps a row, builds ProfileActivity from the intent that tap started, and waits until
 * the listing held in Directory's store reports a profile hit. The tests then check the shown
 * details, reviews and deals, the featured and claim areas, the call, website and share intents,
 * the favourites menu toggle, and the photo gallery. addActivity registers another app's activity
 * with an intent filter in the shadow package manager, so implicit intents have something to
 * resolve to.
 */
package com.zalrera.yp.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.ui.photos.BusinessImageFragment;
import com.zalrera.yp.ui.photos.ViewPhotosFragment;
import com.zalrera.yp.ui.web.WebActivity;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInServerTest {

    /**
     * Uses the "wings" search, whose rows 0 and 1 the tests below depend on.
     */
    private ProfileActivity openListing(int row) {
        return openListing("wings", row);
    }

    /** Searches in Buffalo through the app, taps a row and waits for the profile. */
    private ProfileActivity openListing(String what, int row) {
        Application app = RuntimeEnvironment.getApplication();
        // performSearch is given the Application, so the results screen's intent is popped from
        // the application's shadow rather than an activity's.
        YPSearchManager.performSearch(app, what, "Buffalo, NY", null, null, SearchType.BUSINESS, true);
        SERPActivity serp = Robolectric.buildActivity(SERPActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) serp.findViewById(android.R.id.list);
        // Results arrive asynchronously; clicking before the adapter has rows would click nothing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(row);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(serp).getNextStartedActivity()).setup().get();
        // The profile reads its listing from Directory's store, and the wait ends when that
        // listing is marked as a profile hit. The clock is then moved ahead one second so delayed
        // UI work runs before the test reads views.
        waitFor(() -> Directory.getStore().getBusinessListing(profile).isProfileHit());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return profile;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void addActivity(String pkg, IntentFilter filter) {
        // The activity's name is the package plus ".Main"; only the package name is checked later,
        // in the share test.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        // Adds the filter to that component, so an intent matching it resolves to this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void profileShowsTheServersDetailsReviewsAndDeals() {
        ProfileActivity profile = openListing(0);

        View root = profile.getWindow().getDecorView();
        // The name view's text is trimmed before the comparison.
        assertEquals("Lakeview Wing House", text(root, R.id.business_name).trim());
        assertEquals("(716) 555-0101", text(root, R.id.business_phone_number));
        assertEquals("Mon-Thu 11am-11pm; Fri-Sat 11am-1am; Sun 12pm-10pm", text(root, R.id.profile_hours_text));

        // One child in the frame means the profile's map fragment has been attached to it.
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.profile_map_frame)).getChildCount());
        View reviews = profile.findViewById(R.id.profile_review_frame);
        assertEquals(View.VISIBLE, reviews.getVisibility());
        assertEquals(1, ((ViewGroup) reviews).getChildCount());
        ViewGroup reviewList = (ViewGroup) reviews.findViewById(R.id.review_list);
        assertTrue(text(reviewList.getChildAt(0), R.id.review_text).contains("garlic parm"));
        // Child 2 of the review list is checked alongside child 0, so at least three review rows
        // must be shown.
        assertTrue(text(reviewList.getChildAt(2), R.id.review_text).contains("blue cheese"));

        // The deals table is read only after the deals area is clicked.
        profile.findViewById(R.id.profile_deals_area).performClick();
        ViewGroup deals = (ViewGroup) profile.findViewById(R.id.profile_deals_table);
        assertEquals("Wing Wednesday: 20 wings for $12", text(deals.getChildAt(1), R.id.list_profile_deal_text));
    }

    @Test
    public void featuredRowAfterTheListingShownOpensItsOwnProfile() {
        ProfileActivity profile = openListing("bars", 0);
        assertEquals("Lakeview Wing House", Directory.getStore().getBusinessListing(profile).getDetails().getBusinessName());

        ((ViewGroup) profile.findViewById(R.id.profile_featured_list)).getChildAt(0).performClick();
        assertEquals("Elmwood Taproom", Directory.getStore().getBusinessListing(profile).getDetails().getBusinessName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void claimAreaShowsOnAListingNotFeatured() {
        // Row 1 of the "wings" results is a listing that is not featured, which is the case in
        // which the claim area shows.
        ProfileActivity profile = openListing(1);

        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_claim_area).getVisibility());
    }

    @Test
    public void callDialsTheNumber() {
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        // Implicit startActivity adds CATEGORY_DEFAULT to the intent, so a filter without it would
        // not match the dial intent.
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity("com.example.dialer", dial);
        ProfileActivity profile = openListing(0);

        profile.findViewById(R.id.profile_button_call).performClick();

        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The data is the dial number's digits only, without the formatting shown on screen.
        assertEquals("tel:7165550101", call.getDataString());
    }

    @Test
    public void websiteOpensInWebActivity() {
        ProfileActivity profile = openListing(0);

        profile.findViewById(R.id.profile_button_website).performClick();

        Intent web = shadowOf(profile).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        // The web screen loads the exact URL that the profile put on the intent's data.
        assertEquals(web.getDataString(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void favouritesAddThenRemove() {
        ProfileActivity profile = openListing(0);
        String add = profile.getString(R.string.menu_add_to_favorites);
        String remove = profile.getString(R.string.menu_remove_to_favorites);

        // A new RoboMenu is built each time because onCreateOptionsMenu picks the item's title
        // from the current favourite state; refilling one menu would add a second item.
        RoboMenu menu = new RoboMenu(profile);
        profile.onCreateOptionsMenu(menu);
        assertEquals(add, menu.getItem(0).getTitle().toString());
        profile.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Added to Favorites!", ShadowToast.getTextOfLatestToast());

        menu = new RoboMenu(profile);
        profile.onCreateOptionsMenu(menu);
        assertEquals(remove, menu.getItem(0).getTitle().toString());
        profile.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Removed from Favorites!", ShadowToast.getTextOfLatestToast());

        menu = new RoboMenu(profile);
        profile.onCreateOptionsMenu(menu);
        assertEquals(add, menu.getItem(0).getTitle().toString());
    }

    @Test
    public void shareStartsAShareIntent() {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        try {
            // addDataType declares a checked exception, so the exception is rethrown as an
            // AssertionError to fail the test.
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        addActivity("com.example.messages", send);
        ProfileActivity profile = openListing(0);

        shadowOf(profile).clickMenuItem(R.id.menu_share_listing);
        // Share opens a chooser dialog whose grid lists the apps whose filters match; idling lets
        // the grid create its children before child 0 is clicked.
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.resolver_grid);
        shadowOf(Looper.getMainLooper()).idle();
        apps.performItemClick(apps.getChildAt(0), 0, 0);

        Intent share = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chosen component comes from the package registered above, which shows that the
        // grid's only choice was used.
        assertEquals("com.example.messages", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Lakeview Wing House"));
    }

    @Test
    public void galleryShowsPhotosVotesAndFlags() {
        ProfileActivity profile = openListing(0);

        profile.findViewById(R.id.business_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gallery fragment is added with the tag "Photos" when the business image is clicked.
        ViewPhotosFragment photos = (ViewPhotosFragment) profile.getSupportFragmentManager().findFragmentByTag("Photos");
        ViewPager pager = (ViewPager) photos.getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // After switching pages the wanted fragment is found by its image id, "P1011", not by
        // position; if no such fragment exists, first stays null and the next line throws.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        BusinessImageFragment first = null;
        for (android.support.v4.app.Fragment f : photos.getChildFragmentManager().getFragments()) {
            if (f instanceof BusinessImageFragment && "P1011".equals(((BusinessImageFragment) f).getImage().getId())) {
                first = (BusinessImageFragment) f;
            }
        }
        View page = first.getView();
        assertEquals("Twenty wings, extra crispy", text(page, R.id.business_image_text));

        page.findViewById(R.id.business_image_flag_button).performClick();
        // Flagging and voting each end in a toast, so each wait is on that toast's text.
        waitFor(() -> "Photo has been flagged.".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.business_image_up).performClick();
        waitFor(() -> "Vote counted".equals(ShadowToast.getTextOfLatestToast()));
    }
}
